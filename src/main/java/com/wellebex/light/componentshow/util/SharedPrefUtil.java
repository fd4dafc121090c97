/*
 * Reads and writes typed values in one private SharedPreferences file, which each call opens by
 * name.
 */
package com.wellebex.light.componentshow.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的偏好设置, 所有数据存在同一个文件里
 */
public class SharedPrefUtil {
    private static final String PREF_NAME = "pinke_pref";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        // A missing key returns defValue; a key stored under another type throws
        // ClassCastException.
        return getPref(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit() writes to disk synchronously, so each put blocks the calling thread until the
        // write ends.
        getPref(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPref(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPref(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPref(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPref(context).edit().putLong(key, value).commit();
    }
}
