/*
 * A ViewPager transformer that leaves pages unchanged; its shared INSTANCE is
 * BasePageTransformer's default base effect.
 */
package com.wellebex.light.componentshow.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 无切换效果
 */
public class NonPageTransformer implements ViewPager.PageTransformer {

    public static final ViewPager.PageTransformer INSTANCE = new NonPageTransformer();

    @Override
    public void transformPage(View page, float position) {
        // 不做任何变换
    }
}
