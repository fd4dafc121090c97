package com.wellebex.hybrid.api;

import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.Button;

public interface ICustomNavBarLayout
{
    /**
     * Gets back button.
     *
     * @return the back button
     */
    Button getBackBtn();
    
    /**
     * Sets title.
     *
     * @param title the title
     */
    void setTitle(CharSequence title);
    
    /**
     * Sets color.
     *
     * @param color the color
     */
    void setTitleColor(@ColorInt int color);
    
    /**
     * Gets title.
     *
     * @return the title
     */
    CharSequence getTitle();

    /**
     * Sets second title.
     *
     * @param secondTitle the second title
     */
    void setSecondTitle(CharSequence secondTitle);
    
    /**
     * Gets second title.
     *
     * @return the second title
     */
    CharSequence getSecondTitle();

    /**
     * Sets color.
     *
     * @param color the color
     */
    void setButtonColor(@ColorInt int color);

    /**
     * Sets title view.
     *
     * @param view the view
     */
    void setTitleView(View view);
    
    /**
     * Gets title view.
     *
     * @return the title view
     */
    View getTitleView();
    
}
