/*
 * Builds a JSON object from parallel key and value arrays.
 */
package com.wellebex.webgmu;

import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cookie 工具
 */
public class CookieUtils {

    private static final String TAG = CookieUtils.class.getSimpleName();

    /**
     * 将键值对组装成JSON对象, 作为cookie的值写入
     *
     * @param keys   键
     * @param values 与键一一对应的值
     */
    public static JSONObject setCookie(String[] keys, String[] values) {
        JSONObject cookie = new JSONObject();
        try {
            // Walks the keys by index, so values needs at least as many entries as keys. A later
            // duplicate key overwrites the earlier value.
            for (int i = 0; i < keys.length; i++) {
                cookie.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "setCookie", e);
        }
        return cookie;
    }
}
