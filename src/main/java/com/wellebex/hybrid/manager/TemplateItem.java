/*
 * Holds one page template: a fixed name, the page class, and a Bundle of init parameters that
 * callers fill through the same instance getBundle returns.
 */
package com.wellebex.hybrid.manager;

import android.os.Bundle;

/**
 * template.xml中的一个页面模板：名称、页面类和init-param参数
 */
public class TemplateItem {
    private final String mName;
    private Class<?> mClazz;
    private final Bundle mBundle = new Bundle();

    public TemplateItem(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setClazz(Class<?> clazz) {
        mClazz = clazz;
    }

    public Class<?> getClazz() {
        return mClazz;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
