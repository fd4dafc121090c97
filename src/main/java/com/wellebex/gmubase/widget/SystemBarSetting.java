/*
 * Colors the status bar on Lollipop and later; it does nothing on older versions or when the
 * activity is null.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色：使状态栏颜色与导航栏背景色一致
 */
public class SystemBarSetting {

    /**
     * 设置状态栏颜色
     *
     * @param activity 当前页面
     * @param content  页面内容View（状态栏不透明，内容无需让出状态栏高度）
     * @param color    状态栏颜色
     */
    public static void setSystemBar(Activity activity, View content, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Translucent status must be cleared and system-bar background drawing enabled, otherwise
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
