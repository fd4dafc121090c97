/*
 * Abstract hook for recording lifecycle, page and event data, with one process-wide implementation
 * installed through the static setter.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;

import java.util.Map;

public abstract class InformationCollection {
    public abstract void onResume(Context context);
    public abstract void onPause(Context context);
    public abstract void sendEvent(String res);
    public abstract void openPage(String pageId, Map value);
    public abstract void closePage(String pageId, Map value);
    public abstract void sendUserInfo();

    /**
     * Null until setInstance is called, so getInstance callers must handle null. A later
     * setInstance replaces the earlier implementation.
     */
    private static InformationCollection instance;

    public static void setInstance(InformationCollection informationCollection) {
        instance = informationCollection;
    }

    public static InformationCollection getInstance() {
        return instance;
    }
}
