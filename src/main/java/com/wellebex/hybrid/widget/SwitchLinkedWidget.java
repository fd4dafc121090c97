/*
 * Pager with clickable pages and page indicators. After inflation it takes its first child as a
 * SwitchLayout, tags each page with its index, and builds a bar with one ImageView per page,
 * placed by mRule. When the SwitchLayout reports a page change, the disabled state moves to the
 * new page's indicator, which marks it as current. A page click maps its index to an entry of
 * mLinks and hands it to the ISwitchItemClick callback, or opens it with an ACTION_VIEW intent.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SwitchLinkedWidget extends RelativeLayout {
	/**
	 * Switch 点击事件
	 */
	public interface ISwitchItemClick {
		public void onClick(String link, int index);
	}

	protected String[] mLinks;
	protected ISwitchItemClick mISwitchItemClick;
	private SwitchLayout mSwitchLayout;
	private LinearLayout mIndicateBar;
	private Context mContext;
	private int mCurrentIndex;
	private int mIndicateBarImageResId;
	private int mRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
	private int mIndicateBarBottomMargin = 24;
	private int mIndicateBarTopMargin = 24;
	private int mIndicateBarRightMargin = 24;
	private int mIndicateBarLeftMargin = 24;
	private ImageView[] mIndicates;
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof Integer) {
				int index = (Integer) (v.getTag());
				onItemClick(index);
			}
		}
	};

	public SwitchLinkedWidget(Context context) {
		super(context);
		init(context);
	}

	public SwitchLinkedWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init( context);
	}

	public SwitchLinkedWidget(Context context, AttributeSet attrs,
							  int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * This setter and the margin setters only store values. They take effect the next time the
	 * indicator bar is built, in onFinishInflate or setIndecatorLayoutRule.
	 */
	public void setIndicateBarImageResId(int indicateBarImageResId) {
		this.mIndicateBarImageResId = indicateBarImageResId;
	}

	/**
	 * Removes the pages but keeps the indicator bar and mIndicates. Only the next addIndecator
	 * call resizes them to the new page count.
	 */
	public void removeSwitchBG() {
		mSwitchLayout.removeAllViews();
	}

	public void setIndicateBarBottomMargin(int indicateBarBottomMargin) {
		this.mIndicateBarBottomMargin = indicateBarBottomMargin;
	}

	public void setIndicateBarRightMargin(int indicateBarRightMargin) {
		this.mIndicateBarRightMargin = indicateBarRightMargin;
	}

	public void setIndicateBarLeftMargin(int indicateBarLeftMargin) {
		this.mIndicateBarLeftMargin = indicateBarLeftMargin;
	}

	public void setIndicateBarTopMargin(int indicateBarTopMargin) {
		this.mIndicateBarTopMargin = indicateBarTopMargin;
	}

	private void init(Context context) {
		mContext = context;
		mCurrentIndex = 0;
	}

	/**
	 * 设置链接
	 *
	 * @param links
	 * @param iSwitchItemClick
	 */
	public void setLinks(String links[], ISwitchItemClick iSwitchItemClick) {
		mLinks = links;
		mISwitchItemClick = iSwitchItemClick;
	}

	protected void onItemClick(int index) {
		// A null mLinks, or an index past its end, does nothing. For example, with 4 pages and 3
		// links, a tap on page 3 is ignored.
		if (mLinks != null && mLinks.length > index) {
			if (mISwitchItemClick != null) {
				mISwitchItemClick.onClick(mLinks[index], index);
			} else {
				// Without a callback, the link opens in an activity that handles ACTION_VIEW for
				// it. startActivity throws ActivityNotFoundException when no such activity exists.
				Intent it=new Intent(Intent.ACTION_VIEW, Uri.parse(mLinks[index]));
				getContext().startActivity(it);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child must be a SwitchLayout, or the cast throws. The tag i set on each page
		// below is what mOnClickListener turns back into an index.
		mSwitchLayout = (SwitchLayout) this.getChildAt(0);
		int childCount = mSwitchLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mSwitchLayout.getChildAt(i);
			child.setOnClickListener(mOnClickListener);
			child.setTag(i);
		}
		mSwitchLayout
				.setOnViewChangeListener(new SwitchLayout.OnViewChangeListener() {
					@Override
					public void onViewChange(int index) {
						mIndicates[mCurrentIndex].setEnabled(true);
						mIndicates[index].setEnabled(false);
						mCurrentIndex = index;
					}
				});
		addIndecator();
	}

	/**
	 * Removes any earlier bar first, so repeated calls leave only one. mCurrentIndex survives the
	 * rebuild, so the same page stays marked.
	 */
	private void addIndecator() {
		if (mIndicateBar != null) {
			removeView(mIndicateBar);
			mIndicateBar = null;
		}
		mIndicateBar = new LinearLayout(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(mRule);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = mIndicateBarBottomMargin;
		params.topMargin = mIndicateBarTopMargin;
		params.leftMargin = mIndicateBarLeftMargin;
		params.rightMargin = mIndicateBarRightMargin;
		mIndicateBar.setLayoutParams(params);
		int childCount = mSwitchLayout.getChildCount();
		mIndicates = new ImageView[childCount];
		for (int i = 0; i < childCount; i++) {
			ImageView img = new ImageView(mContext);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 15);
			img.setLayoutParams(lparams);
			img.setClickable(false);
			lparams.setMargins(2, 2, 2, 2);
			img.setImageResource(mIndicateBarImageResId);
			mIndicateBar.addView(img);
			mIndicates[i] = img;
		}
		// 标出当前页；没有页面时不标
		if (mCurrentIndex < childCount) {
			mIndicates[mCurrentIndex].setEnabled(false);
		}
		addView(mIndicateBar);
	}

	/**
	 * 设置指示器布局规则
	 *
	 * @param rule
	 */
	public void setIndecatorLayoutRule(int rule) {
		// Reads mSwitchLayout, so it works only after onFinishInflate. The rule sets the bar's
		// vertical anchor, for example ALIGN_PARENT_TOP, and CENTER_HORIZONTAL is always added as
		// well.
		mRule = rule;
		addIndecator();
	}
}
