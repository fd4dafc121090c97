/*
 * Tab group built on FragmentGroup that remembers the fragment of the checked tab and lets code
 * select a tab by index. Selection goes through performClick on the tab's button, so code and user
 * taps both reach onCheckedChanged the same way.
 */
package com.wellebex.hybrid.widget;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class TabBarGroup extends FragmentGroup {
    private Fragment currentFragment = null;

    public TabBarGroup(Context context) {
        super(context);
    }

    public TabBarGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBackPressed(Object userToken) {
        super.onBackPressed(userToken);
    }

    @Override
    public void onCreateFragment(Bundle bundle, Object userToken) {

    }

    public void onThemeChanged(Context context, String key) {

    }

    @Override
    protected void onCheckedChanged(Button lastButton, Button button) {
        super.onCheckedChanged(lastButton, button);

        // A button without a FragmentSpec leaves currentFragment pointing at the previous tab's
        // fragment.
        FragmentSpec spec = getSpec(button);
        if (spec != null) {
            currentFragment = spec.getFragment();
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setChecked(int index) {
        // Out-of-range indexes, negatives included, are ignored.
        if (index < this.getChildCount() && index > -1) {
            View rb = getRadioButtonAt(index);
            rb.performClick();
        }
    }

    /**
     * 切换到第index个tab
     *
     * @param index   目标tab序号
     * @param animIn  切换时的进入动画
     * @param animOut 切换时的退出动画
     */
    public void switchTab(int index, int animIn, int animOut) {
        // The animations are stored first, so they are already set when setChecked triggers the
        // switch.
        mAnimIn = animIn;
        mAnimOut = animOut;
        setChecked(index);
    }

    public int getStackSize() {
        // Always returns 0.
        return 0;
    }
}
