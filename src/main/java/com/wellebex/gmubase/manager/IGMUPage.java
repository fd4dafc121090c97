package com.wellebex.gmubase.manager;

/**
 * Page classes may also provide a static openGMU(Context, JSONObject, Bundle), which is found by
 * reflection.
 */
public interface IGMUPage {
    /** 关闭 GMU */
    public abstract void closeGmu();

    /** 隐藏 GMU */
    public abstract void hideGmu();
}
