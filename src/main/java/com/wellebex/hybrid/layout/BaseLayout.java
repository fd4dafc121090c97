/*
 * Stacks three children vertically: a NavBarLayout header, a content wrapper and a footer wrapper.
 * Each is exposed through a getter so pages can place their own views in it.
 */
package com.wellebex.hybrid.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 页面基础布局：纵向排列的标题栏、内容和脚部
 */
public class BaseLayout extends LinearLayout {
	private final NavBarLayout mHeader;// 标题栏
	private final LinearLayout mContent;// 内容包装
	private final LinearLayout mFooter;// 脚部包装

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);

		mHeader = new NavBarLayout(context);

		mContent = new LinearLayout(context);
		// MATCH_PARENT height with weight 1 lets the content take all the space the header and
		// footer leave.
		mContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		mContent.setOrientation(LinearLayout.VERTICAL);

		mFooter = new LinearLayout(context);
		// WRAP_CONTENT with weight 0 keeps the footer at its own height, at the bottom.
		mFooter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
		mFooter.setOrientation(LinearLayout.VERTICAL);

		// The add order fixes the stacking: header on top, then content, then footer.
		addView(mHeader);
		addView(mContent);
		addView(mFooter);
	}

	public NavBarLayout getHeader() {
		return mHeader;
	}

	public LinearLayout getContent() {
		return mContent;
	}

	public LinearLayout getFooter() {
		return mFooter;
	}
}
