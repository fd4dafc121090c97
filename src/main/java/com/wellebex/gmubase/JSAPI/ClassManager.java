/*
 * Loads a class by name, creates an instance through its no-argument constructor, and calls a
 * public method on it by reflection. Each step returns null instead of throwing and logs the
 * failure, so callers can chain getClass, newInstance and invoke and check only the final result.
 */
package com.wellebex.gmubase.JSAPI;

import com.wellebex.gmubase.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * 按类名加载JSAPI类并反射调用其方法。
 * 未打包进程序的模块的类找不到时返回null, 不抛异常。
 */
public class ClassManager {

    private static final String TAG = ClassManager.class.getSimpleName();

    /**
     * Catching Throwable rather than only ClassNotFoundException also covers linkage errors raised
     * while loading, so an absent module just yields null.
     */
    public static Class getClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            LogUtils.w(TAG, "class not found: %s", className);
            return null;
        }
    }

    public static Object newInstance(Class clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.newInstance();
        } catch (Throwable e) {
            LogUtils.e(TAG, "newInstance failed: " + clazz.getName(), e);
            return null;
        }
    }

    public static Object invoke(Object obj, String methodName, Object[] args, Class[] argTypes) {
        if (obj == null || methodName == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match argTypes exactly.
            Method method = obj.getClass().getMethod(methodName, argTypes);
            // A null result here can also mean the method returned null or is void.
            return method.invoke(obj, args);
        } catch (NoSuchMethodException e) {
            LogUtils.w(TAG, "%s has no method %s", obj.getClass().getName(), methodName);
        } catch (Throwable e) {
            LogUtils.e(TAG, "invoke " + methodName + " failed", e);
        }
        return null;
    }
}
