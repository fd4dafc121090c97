/*
 * Wraps android.util.Log so that d, i, w and e expand printf-style arguments before logging. A
 * separate e overload passes a Throwable through to Log.e.
 */
package com.wellebex.gmubase.utils;

import android.util.Log;

/**
 * 日志工具: 消息可以是格式串, 带参数时用 String.format 展开
 */
public class LogUtils {

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        // With no arguments the message is logged verbatim, so text containing "%" is left
        // unchanged.
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            // A mismatched pattern, e.g. "%d" given a String argument, logs the raw message
            // instead of throwing.
            return msg;
        }
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    /**
     * Java picks this overload whenever the third argument is a single Throwable, so the message
     * here is never formatted.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
