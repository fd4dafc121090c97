/*
 * Expandable menu. After inflation it takes its ImageButton child as the toggle and its
 * FrameLayout child as the wrapper of the other buttons. Each tap on the toggle animates the
 * wrapper in or out while spinning the toggle. areButtonsShowing starts false and decides which
 * way the next tap goes.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class MenuWidget extends FrameLayout {
    ImageButton mMainMenuButton;
    /**
     * The layout that wraps the other buttons in the menu so we can animate all
     * of them together.
     */
    FrameLayout mMenuButtonsWrapper;
    boolean areButtonsShowing;

    public MenuWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuWidget(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 从布局的子View中取按钮容器和主按钮
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageButton) {
                mMainMenuButton = (ImageButton) child;
            } else if (child instanceof FrameLayout) {
                mMenuButtonsWrapper = (FrameLayout) child;
            }
        }
        if (mMenuButtonsWrapper != null && mMainMenuButton != null) {
            mMainMenuButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    menu_onclick();

                }
            });
        }
    }

    private void menu_onclick() {

        // Both branches use 300 ms. Opening rotates the toggle from 0 to -360 degrees and closing
        // from -360 back to 0, so it always ends at its starting angle.
        if (!areButtonsShowing) {
            // Show the menu buttons.
            MenuWidgetAnimations.startAnimationsIn(mMenuButtonsWrapper, 300);

            // Rotate the "+" button 360 degrees.
            mMainMenuButton.startAnimation(MenuWidgetAnimations.getRotateAnimation(0, -360, 300));
        } else {
            // Hide the menu buttons.
            MenuWidgetAnimations.startAnimationsOut(mMenuButtonsWrapper, 300);

            // Rotate the "+" button back.
            mMainMenuButton.startAnimation(MenuWidgetAnimations.getRotateAnimation(-360, 0, 300));
        }

        // The flag flips as soon as the animations are started, so a second tap during an
        // animation already starts the opposite one.
        areButtonsShowing = !areButtonsShowing;


    }


}
