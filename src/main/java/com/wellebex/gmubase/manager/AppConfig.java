/*
 * Gives access to app settings that live for two spans of time. Persistent string settings are
 * delegated to the HybridApplication preferences store. Two static in-memory maps hold runtime
 * values that last only for the process. Until HybridApplication.initHybridFramework has run,
 * persistent writes are silently skipped and reads return null. Derived values such as the device
 * id, login flag, user id and phone number are all read through getConfig.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.manager.HybridApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 应用配置：
 * getConfig/setConfig/deleteConfig 为本地持久配置（与HybridApplication共用同一存储）；
 * getRuntimeConfig/setRuntimeConfig(Ex) 为运行时内存配置，进程结束即失效。
 */
public class AppConfig {
    public static final String TAG = AppConfig.class.getSimpleName();

    /** 本地网页资源目录 */
    public static final String QII_LOCAL_PATH = "file:///android_asset/www/";

    /** 设备唯一标识的配置键 */
    private static final String KEY_DEVICE_UUID = "device_uuid";

    /**
     * Plain string runtime values; getRuntimeConfig reads a missing key back as "".
     */
    private static final Map<String, String> sRuntimeConfig = new HashMap<String, String>();
    /**
     * Runtime values of any type; unlike the string map, a missing key reads back as null.
     */
    private static final Map<String, Object> sRuntimeConfigEx = new HashMap<String, Object>();

    /** 读取本地配置，不存在时返回null */
    public static String getConfig(String key) {
        HybridApplication app = HybridApplication.getInstance();
        // Returns null both when the key is absent and when the framework is not yet initialized.
        return app == null ? null : app.readConfig(key);
    }

    public static void setConfig(String key, String value) {
        HybridApplication app = HybridApplication.getInstance();
        if (app != null) {
            app.writeConfig(key, value);
        }
    }

    public static void deleteConfig(String key) {
        HybridApplication app = HybridApplication.getInstance();
        if (app != null) {
            app.deleteConfig(key);
        }
    }

    /** 读取运行时配置，不存在时返回"" */
    public static String getRuntimeConfig(String key) {
        String value = sRuntimeConfig.get(key);
        return value == null ? "" : value;
    }

    public static void setRuntimeConfig(String key, String value) {
        sRuntimeConfig.put(key, value);
    }

    public static Object getRuntimeConfigEx(String key) {
        return sRuntimeConfigEx.get(key);
    }

    public static void setRuntimeConfigEx(String key, Object value) {
        sRuntimeConfigEx.put(key, value);
    }

    /** 设备唯一标识：首次生成后保存在本地配置中 */
    public static synchronized String getDeviceUUID() {
        // The method is synchronized on the class, so two first-time callers cannot each generate
        // and store a different id.
        String uuid = getConfig(KEY_DEVICE_UUID);
        if (uuid == null || uuid.length() == 0) {
            // A random UUID with its hyphens removed gives 32 hex characters. While the framework
            // is uninitialized, setConfig does nothing, so a new id is produced on every call
            // until it is initialized.
            uuid = UUID.randomUUID().toString().replace("-", "");
            setConfig(KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    /** 是否已登录 */
    public static boolean checkLoginAuth(Context context) {
        // Only the exact stored string "true" counts as logged in; an absent key or any other
        // value gives false.
        return "true".equals(getConfig("is_login"));
    }

    /** 应用ID（包名） */
    public static String getAppId() {
        HybridApplication app = HybridApplication.getInstance();
        // Returns "" rather than null before the framework is initialized.
        return app == null ? "" : app.getContext().getPackageName();
    }

    /** 登录用户的身份ID */
    public static String getHsid() {
        return getConfig("auth_id");
    }

    public static String getPhoneNo() {
        return getConfig("phone");
    }

    /** 系统版本 */
    public static String getSysVersionInfo() {
        return Build.VERSION.RELEASE;
    }

    /** 应用版本号(versionName) */
    public static String getAppVersionNumber(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getAppVersionNumber", e);
            // Returns "" when the package lookup fails.
            return "";
        }
    }
}
