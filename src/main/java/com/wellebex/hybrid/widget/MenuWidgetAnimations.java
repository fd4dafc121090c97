/*
 * Animates a menu container's children between its bottom-left corner and their laid-out
 * positions. startAnimationsIn shows each child and slides it out from the corner with an
 * overshoot. startAnimationsOut disables clicks, slides the children back to the corner in reverse
 * order and hides each one when its animation ends. Both methods read child positions and the
 * container height, so the container must already be laid out.
 */
package com.wellebex.hybrid.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * MenuWidget的展开/收起动画：子按钮从容器左下角（主按钮处）弹出到各自位置，收起时回到左下角后隐藏
 */
public class MenuWidgetAnimations {

    /** 相邻按钮的动画间隔（毫秒） */
    private static final int STAGGER = 50;

    /**
     * 展开：显示所有子按钮
     */
    public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
        int count = viewgroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewgroup.getChildAt(i);
            child.setVisibility(View.VISIBLE);
            child.setClickable(true);
            // Deltas are measured from the laid-out position. A child at left 120 and bottom 200,
            // in a container 300 high, starts offset by (-120, +100), which puts its bottom-left
            // at the container's bottom-left, and it ends at (0, 0).
            Animation animation = new TranslateAnimation(-child.getLeft(), 0,
                    viewgroup.getHeight() - child.getBottom(), 0);
            animation.setFillAfter(true);
            animation.setDuration(durationMillis);
            // Child i starts i × 50 ms later, so the buttons fan out one after another.
            animation.setStartOffset(i * STAGGER);
            animation.setInterpolator(new OvershootInterpolator(2f));
            child.startAnimation(animation);
        }
    }

    /**
     * 收起：子按钮回到左下角后隐藏
     */
    public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
        int count = viewgroup.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = viewgroup.getChildAt(i);
            // Made unclickable at once so a collapsing button cannot be tapped.
            child.setClickable(false);
            Animation animation = new TranslateAnimation(0, -child.getLeft(),
                    0, viewgroup.getHeight() - child.getBottom());
            animation.setFillAfter(true);
            animation.setDuration(durationMillis);
            // Reverse stagger: the last child leaves first.
            animation.setStartOffset((count - 1 - i) * STAGGER);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the fill-after animation drops the translated transform before the
                    // view is hidden.
                    child.clearAnimation();
                    child.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            child.startAnimation(animation);
        }
    }

    /**
     * 绕自身中心旋转的动画
     */
    public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
        // Pivots on the view's own centre; fill-after keeps the final angle.
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(durationMillis);
        rotate.setFillAfter(true);
        return rotate;
    }
}
