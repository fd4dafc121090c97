/*
 * A row layout whose last child is a delete area that can be shown or hidden.
 */
package com.wellebex.light.componentshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可显示删除区域的列表项：最后一个子View为删除区域
 */
public class SlideDeleteView extends LinearLayout {

	public SlideDeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示或隐藏删除区域
	 * @param isShow true：显示
	 */
	public void isShowDelete(boolean isShow) {
		// A single child is treated as content, not a delete area, so it is never hidden.
		if (getChildCount() > 1) {
			getChildAt(getChildCount() - 1).setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}
}
