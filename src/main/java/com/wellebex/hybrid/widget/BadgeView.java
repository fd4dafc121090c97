/*
 * Shows a small rounded label, such as a count, on a corner or in the centre of a target view. The
 * badge is added once to the overlay of the target's parent, which never measures or lays it out.
 * place() therefore measures it at its natural size and calls layout() itself, using the target's
 * bounds in that parent. place() reruns on every show, position or margin change, text change and
 * target layout change, and does nothing while the badge is not visible.
 */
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
import android.widget.TextView;

/**
 * 角标（红点）：显示在目标View的某个角上。
 * 角标加在目标父布局的浮层（overlay）上，不改变父布局的子View；目标布局变化时随之摆放。
 */
public class BadgeView extends TextView implements View.OnLayoutChangeListener {

    /**
     * Position codes accepted by setBadgePosition; any other value falls to the top-right case in
     * place().
     */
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
    /**
     * Margins are kept in dip and converted to pixels each time place() runs.
     */
    private int mBadgeMarginV;
    private int mBadgeColor = DEFAULT_BADGE_COLOR;
    private final View mTarget;

    public BadgeView(Context context, View target) {
        super(context);
        mBadgeMarginH = DEFAULT_MARGIN_DIP;
        mBadgeMarginV = DEFAULT_MARGIN_DIP;
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(DEFAULT_TEXT_COLOR);
        setGravity(Gravity.CENTER);
        int padding = dipToPixels(4);
        setPadding(padding, 0, padding, 0);
        // Starts GONE, so place() is a no-op until show() is called.
        setVisibility(View.GONE);
        mTarget = target;
        if (target != null) {
            // Re-places the badge whenever the target moves or resizes.
            target.addOnLayoutChangeListener(this);
        }
    }

    /**
     * 显示角标
     */
    public void show() {
        if (getBackground() == null) {
            setBackgroundDrawable(createBackground());
        }
        // The parent check stops a second show() from adding the badge to the overlay twice; a
        // null target, or one whose parent is not a ViewGroup, leaves the badge unattached.
        if (getParent() == null && mTarget != null && mTarget.getParent() instanceof ViewGroup) {
            ((ViewGroup) mTarget.getParent()).getOverlay().add(this);
        }
        setVisibility(View.VISIBLE);
        // Runs after VISIBLE is set, because place() returns early for any other visibility.
        place();
    }

    /**
     * 浮层里的角标没有父布局链：角标可见且目标在显示时为显示
     */
    @Override
    public boolean isShown() {
        // An overlay child has no parent chain for the default check to walk, so visibility
        // follows the target's instead.
        return getVisibility() == View.VISIBLE && mTarget != null && mTarget.isShown();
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
        place();
    }

    /**
     * 设置角标与目标边缘的水平、垂直距离（dip）
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        mBadgeMarginH = horizontal;
        mBadgeMarginV = vertical;
        place();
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
        // All four corners get the same x and y radius of 8 dip.
        float[] outerR = new float[]{r, r, r, r, r, r, r, r};
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        drawable.getPaint().setColor(mBadgeColor);
        return drawable;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        place();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // New text changes the measured width, so the badge is measured and laid out again.
        place();
    }

    /**
     * 浮层不做布局：显示时按位置和边距，把角标摆在目标矩形（父布局坐标）的角上
     */
    private void place() {
        if (mTarget == null || getVisibility() != View.VISIBLE) {
            return;
        }
        // UNSPECIFIED on both axes gives the badge its natural size from text and padding.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        int w = getMeasuredWidth();
        int hgt = getMeasuredHeight();
        int marginH = dipToPixels(mBadgeMarginH);
        int marginV = dipToPixels(mBadgeMarginV);
        int x;
        int y;
        switch (mBadgePosition) {
            case POSITION_TOP_LEFT:
                x = mTarget.getLeft() + marginH;
                y = mTarget.getTop() + marginV;
                break;
            case POSITION_BOTTOM_LEFT:
                x = mTarget.getLeft() + marginH;
                y = mTarget.getBottom() - marginV - hgt;
                break;
            case POSITION_BOTTOM_RIGHT:
                // At density 2, with target right 300, margin 5 dip (10 px) and badge width 40: x
                // = 300 - 10 - 40 = 250, so the badge's right edge sits 10 px inside the target.
                x = mTarget.getRight() - marginH - w;
                y = mTarget.getBottom() - marginV - hgt;
                break;
            case POSITION_CENTER:
                // The centre position ignores both margins.
                x = (mTarget.getLeft() + mTarget.getRight() - w) / 2;
                y = (mTarget.getTop() + mTarget.getBottom() - hgt) / 2;
                break;
            case POSITION_TOP_RIGHT:
            default:
                x = mTarget.getRight() - marginH - w;
                y = mTarget.getTop() + marginV;
                break;
        }
        // These bounds are in the parent's coordinates, the same space as the target's getLeft and
        // getTop values.
        layout(x, y, x + w, y + hgt);
    }

    private int dipToPixels(int dip) {
        // The float result is truncated: 4 dip at density 1.5 gives 6 px, and 5 dip gives 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
