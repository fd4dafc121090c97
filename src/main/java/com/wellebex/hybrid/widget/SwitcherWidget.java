/*
 * Page indicator bar without links. After inflation it takes its first child as a SwitchLayout and
 * adds a bar with one ImageView per page, placed by mRule and centred horizontally. When the
 * SwitchLayout reports a page change, the disabled state moves from the old page's indicator to
 * the new one, which marks the current page.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SwitcherWidget extends RelativeLayout {

	private SwitchLayout mSwitchLayout;
	private LinearLayout mIndicateBar;
	private Context mContext;
	private int mCurrentIndex;
	private int mRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
	private int mIndicateBarBottomMargin = 24;
	private int mIndicateBarTopMargin = 24;
	private ImageView[] mIndicates;

	public SwitcherWidget(Context context) {
		super(context);
		init(context);
	}

	public SwitcherWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitcherWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void removeSwitchBG() {
		mSwitchLayout.removeAllViews();
	}

	/**
	 * Both margin setters take effect only at the next addIndecator. Set them before inflation
	 * finishes, or follow them with setIndecatorLayoutRule.
	 */
	public void setIndicateBarBottomMargin(int indicateBarBottomMargin) {
		this.mIndicateBarBottomMargin = indicateBarBottomMargin;
	}

	public void setIndicateBarTopMargin(int indicateBarTopMargin) {
		this.mIndicateBarTopMargin = indicateBarTopMargin;
	}

	private void init(Context context) {
		mContext = context;
		mCurrentIndex = 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSwitchLayout = (SwitchLayout) this.getChildAt(0);
		mSwitchLayout
				.setOnViewChangeListener(new SwitchLayout.OnViewChangeListener() {
					@Override
					public void onViewChange(int index) {
						// Re-enables the previous page's indicator before disabling the new one,
						// so the one disabled image follows the current page.
						mIndicates[mCurrentIndex].setEnabled(true);
						mIndicates[index].setEnabled(false);
						mCurrentIndex = index;
					}
				});
		addIndecator();
	}

	/**
	 * Always adds a new bar and does not remove the old one. setIndecatorLayoutRule removes the
	 * old bar before calling here.
	 */
	private void addIndecator() {
		mIndicateBar = new LinearLayout(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(mRule);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = mIndicateBarBottomMargin;
		params.topMargin = mIndicateBarTopMargin;
		mIndicateBar.setLayoutParams(params);
		int childCount = mSwitchLayout.getChildCount();
		mIndicates = new ImageView[childCount];
		for (int i = 0; i < childCount; i++) {
			ImageView img = new ImageView(mContext);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 15);
			img.setLayoutParams(lparams);
			img.setClickable(false);
			lparams.setMargins(2, 2, 2, 2);
			mIndicateBar.addView(img);
			mIndicates[i] = img;
		}
		// 标出当前页；没有页面时不标
		if (mCurrentIndex < childCount) {
			mIndicates[mCurrentIndex].setEnabled(false);
		}
		this.addView(mIndicateBar);
	}

	/**
	 * 设置指示器布局规则
	 *
	 * @param rule
	 */
	public void setIndecatorLayoutRule(int rule) {
		// Reads mSwitchLayout and mIndicateBar, so it works only after onFinishInflate. The
		// current page stays marked because mCurrentIndex is kept.
		mRule = rule;
		this.removeView(mIndicateBar);
		addIndecator();
	}
}
