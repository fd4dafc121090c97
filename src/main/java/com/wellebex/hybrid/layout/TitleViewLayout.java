/*
 * Stacks a single-line main title above an optional subtitle in a vertical LinearLayout. Both are
 * centered, white by default, and cut in the middle with an ellipsis when too long. The subtitle
 * sits inside its own horizontal container. setSecondTitle shows or hides that container depending
 * on whether the subtitle text is empty, and the main title's layout weight lets it take over the
 * freed height.
 */
package com.wellebex.hybrid.layout;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * @Description: 平台标题栏标题
 */
public class TitleViewLayout extends LinearLayout {
	//主标题
	private TextView mTitleLabel;
	//子标题容器
	private LinearLayout  mSecondTitleViewContainer;
	//子标题
	private TextView mSecondTitleLabel;
	
	public TitleViewLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		mTitleLabel = new TextView(context);
		// The fixed 19dp height plus weight 1 gives the title any spare height. In NavBarLayout's
		// 38dp slot, 19 + 3 + 15 = 37dp leaves 1dp extra. With the subtitle container GONE, the
		// title takes all 38dp.
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (19 * density), 1.0f);
		mTitleLabel.setLayoutParams(layoutParams);
		mTitleLabel.setGravity(Gravity.CENTER);
		mTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mTitleLabel.setTextColor(Color.WHITE);
		mTitleLabel.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mTitleLabel.setSingleLine();
		addView(mTitleLabel);
		
		// The container starts visible, so its 15dp plus 3dp margin are held until setSecondTitle
		// is called with empty text.
		mSecondTitleViewContainer = new LinearLayout(getContext());
		LayoutParams secondTitlecontainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(15*density));
		secondTitlecontainerLayoutParams.topMargin = (int)(3*density);
		mSecondTitleViewContainer.setLayoutParams(secondTitlecontainerLayoutParams);
		mSecondTitleViewContainer.setGravity(Gravity.CENTER);
		mSecondTitleViewContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mSecondTitleViewContainer);
		
		
		mSecondTitleLabel = new TextView(context);
		LayoutParams secondTitleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(15*density));
		mSecondTitleLabel.setLayoutParams(secondTitleLayoutParams);
		mSecondTitleLabel.setGravity(Gravity.CENTER);
		mSecondTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mSecondTitleLabel.setTextColor(Color.WHITE);
		mSecondTitleLabel.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mSecondTitleLabel.setSingleLine();
		mSecondTitleViewContainer.addView(mSecondTitleLabel);
	}
	
	/**Title Text*/
	public void setTitle(CharSequence title){
		mTitleLabel.setText(title);
	}
	
	/**SecondTitle*/
	public void setSecondTitle(CharSequence title){
		// Null or empty text hides the whole container (GONE, not blank), so the main title alone
		// fills the height.
		mSecondTitleLabel.setText(title);
		mSecondTitleViewContainer.setVisibility(TextUtils.isEmpty(title)?GONE:VISIBLE);
	}
	
	/**Title Text*/
	public CharSequence getTitle(){
		return mTitleLabel.getText();
	}
	
	/**SecondTitle*/
	public CharSequence getSecondTitle(){
		// Returns the stored subtitle text even while its container is hidden.
		return mSecondTitleLabel.getText();
	}
	
	public void setTitleColor(@ColorInt int color){
		mTitleLabel.setTextColor(color);
	}
	
	public void setSecondTitleColor(@ColorInt int color){
		mSecondTitleLabel.setTextColor(color);
	}
	
	
	/**
	 * This is the same container setSecondTitle shows and hides, so the next setSecondTitle call
	 * overwrites any visibility set on it directly.
	 */
	public LinearLayout getSecondTitleViewContainer(){
		return mSecondTitleViewContainer;
	}
}
