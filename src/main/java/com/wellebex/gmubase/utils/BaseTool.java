/*
 * Exposes the app's versionName by delegating to AppConfig, which returns "" when the package
 * lookup fails.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;

import com.wellebex.gmubase.manager.AppConfig;

/**
 * 基础工具类
 */
public class BaseTool {

    /**
     * 获取应用版本号（versionName）
     */
    public static String getAppVersionNumber(Context context) {
        return AppConfig.getAppVersionNumber(context);
    }
}
