package com.wellebex.hybrid.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标（红点）：显示在目标View的某个角上。
 * 创建时把目标View放入一个FrameLayout容器（替换目标在父布局中的位置），角标叠加在容器中。
 */
public class BadgeView extends TextView {

    private static final int POSITION_TOP_LEFT = 1;
    private static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;
    private static final int POSITION_CENTER = 5;

    private static final int DEFAULT_MARGIN_DIP = 5;
    private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_BADGE_COLOR = Color.RED;

    private int mBadgePosition = POSITION_TOP_RIGHT;
    /** 水平、垂直边距（dip） */
    private int mBadgeMarginH;
    private int mBadgeMarginV;
    private int mBadgeColor = DEFAULT_BADGE_COLOR;

    public BadgeView(Context context, View target) {
        super(context);
        mBadgeMarginH = DEFAULT_MARGIN_DIP;
        mBadgeMarginV = DEFAULT_MARGIN_DIP;
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(DEFAULT_TEXT_COLOR);
        setGravity(Gravity.CENTER);
        int padding = dipToPixels(4);
        setPadding(padding, 0, padding, 0);
        setVisibility(View.GONE);
        if (target != null) {
            applyTo(target);
        }
    }

    /**
     * 把目标View放入FrameLayout容器，并把角标加入容器
     */
    private void applyTo(View target) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            group.removeView(target);
            group.addView(container, index, lp);
        }
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
        container.setVisibility(target.getVisibility());
    }

    /**
     * 显示角标
     */
    public void show() {
        if (getBackground() == null) {
            setBackgroundDrawable(createBackground());
        }
        applyLayoutParams();
        setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏角标
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * 设置角标位置：1左上 2右上 3左下 4右下 5居中
     */
    public void setBadgePosition(int position) {
        mBadgePosition = position;
        if (isShown()) {
            applyLayoutParams();
        }
    }

    /**
     * 设置角标与目标边缘的水平、垂直距离（dip）
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        mBadgeMarginH = horizontal;
        mBadgeMarginV = vertical;
        if (isShown()) {
            applyLayoutParams();
        }
    }

    /**
     * 设置角标背景色
     */
    public void setBadgeBackgroundColor(int color) {
        mBadgeColor = color;
        setBackgroundDrawable(createBackground());
    }

    private ShapeDrawable createBackground() {
        int r = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
        float[] outerR = new float[]{r, r, r, r, r, r, r, r};
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        drawable.getPaint().setColor(mBadgeColor);
        return drawable;
    }

    private void applyLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int h = dipToPixels(mBadgeMarginH);
        int v = dipToPixels(mBadgeMarginV);
        switch (mBadgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(h, v, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(h, 0, 0, v);
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, h, v);
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            case POSITION_TOP_RIGHT:
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, v, h, 0);
                break;
        }
        setLayoutParams(lp);
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
