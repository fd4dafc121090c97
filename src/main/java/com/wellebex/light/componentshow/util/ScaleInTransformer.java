/*
 * Shrinks and fades ViewPager pages as they move away from the centre position. Scale bottoms out
 * at the minimum, 0.7 by default, and alpha bottoms out at 0.5. Pivot X is moved toward the side
 * that faces the centre page, so shrunken neighbours stay against it. The constructors set the
 * minimum scale and a delegate transformer stored in the inherited mPageTransformer.
 */
package com.wellebex.light.componentshow.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleInTransformer extends BasePageTransformer {

    private static final float DEFAULT_MIN_SCALE = 0.7f;

    private float mMinScale = DEFAULT_MIN_SCALE;

    public ScaleInTransformer() {
    }

    public ScaleInTransformer(float minScale, ViewPager.PageTransformer pageTransformer) {
        mMinScale = minScale;
        mPageTransformer = pageTransformer;
    }

    public ScaleInTransformer(float minScale) {
        this(minScale, NonPageTransformer.INSTANCE);
    }

    public ScaleInTransformer(ViewPager.PageTransformer pageTransformer) {
        this(DEFAULT_MIN_SCALE, pageTransformer);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void pageTransform(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        view.setPivotY(pageHeight / 2);//设置默认锚点
        view.setPivotX(pageWidth / 2);//设置默认锚点
        //position < -1没有显示, position > 1 没有显示
        if (position < -1) {//Scale x==>mMinScale，中心在最右边，半透明
            view.setScaleX(mMinScale);
            view.setScaleY(mMinScale);
            view.setAlpha(0.5f);//把透明度设置回来
            view.setPivotX(pageWidth);//设置锚点在最右边，才不会缩放时露出
        } else if (position <= 1) {
            if (position <= -0.000001) {//Scale x 缩小，中心偏右，透明
                // Scale grows linearly from mMinScale at -1 to 1 at 0. For example, with 0.7 and
                // position -0.5 the scale is 0.7 + 0.5 * 0.3 = 0.85.
                float scale = mMinScale + (1.0f + position) * (1.0f - mMinScale);
                view.setScaleX(scale);
                view.setScaleY(scale);
                // Alpha falls from 1 to 0.5 at -0.5 and stays at 0.5 further out.
                if (position >= -0.5f) view.setAlpha(1.0f + position);//把透明度设置回来
                else view.setAlpha(0.5f);
                // The pivot slides from the right edge at -1 to the centre at 0; at -0.5 it sits
                // at 0.75 of the width.
                view.setPivotX(pageWidth * (-position * 0.5f + 0.5f));//设置锚点偏右，才不会缩放时露出
            } else if (position >= -0.000001 && position <= 0.000001) {//Scale x 缩小，锚点在中心位置，透明度1
                float scale = mMinScale + (1.0f + position) * (1.0f - mMinScale);
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setAlpha(1.0f);
                view.setPivotX(pageWidth * (-position * 0.5f + 0.5f));//锚点在中心位置
            } else {//Scale x 缩小，透明，锚点偏左
                // This mirrors the left side. At 0.5 the scale is again 0.85, and the pivot sits
                // at 0.25 of the width.
                float scale = mMinScale + (1.0f - position) * (1.0f - mMinScale);
                view.setScaleX(scale);
                view.setScaleY(scale);
                if (position <= 0.5f) view.setAlpha(1.0f - position);//透明度
                else view.setAlpha(0.5f);
                view.setPivotX(pageWidth * ((1.0f - position) * 0.5f));//锚点中心偏左，防止缩放到中心
            }
        } else {
            view.setPivotX(0);//锚点在左边，防止缩放露出
            view.setAlpha(0.5f);//半透明
            view.setScaleX(mMinScale);
            view.setScaleY(mMinScale);
        }
    }
}
