/*
 * Keeps strong references to registered objects for the process lifetime; null and
 * already-registered objects (compared with equals) are ignored.
 */
package com.wellebex.hybrid.app;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有单例强引用的Application，避免单例被回收
 */
public class SingletonManagerApplication extends Application {
    private final List<Object> mSingletons = new ArrayList<Object>();

    public void addSingleton(Object singleton) {
        if (singleton != null && !mSingletons.contains(singleton)) {
            mSingletons.add(singleton);
        }
    }
}
