/*
 * Runs the base effect, NonPageTransformer by default, and then the subclass's pageTransform on
 * each page, so the subclass's settings land last. Setting mPageTransformer to null skips the base
 * step.
 */
package com.wellebex.light.componentshow.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager页面切换效果的基类：先执行mPageTransformer，再执行子类的pageTransform
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    protected ViewPager.PageTransformer mPageTransformer = NonPageTransformer.INSTANCE;

    @Override
    public void transformPage(View view, float position) {
        if (mPageTransformer != null) {
            mPageTransformer.transformPage(view, position);
        }
        pageTransform(view, position);
    }

    protected abstract void pageTransform(View view, float position);
}
