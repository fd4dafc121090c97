/*
 * Builds a navigation bar in code: a centered title view sits between a left container (a back
 * button, then two more buttons) and a right container (two buttons), and every button starts
 * hidden. Callers show buttons and set their text through the getters. On each layout pass
 * onLayout sizes the visible buttons to their text and adds up each side's width. Both containers
 * and the title's left and right margins then get the larger sum, so the title stays centered when
 * the two sides differ. Title text and color calls go to the TitleViewLayout, and
 * setCustomTitleView can put another view in the title's slot.
 */
package com.wellebex.hybrid.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**平台标题栏*/
public class NavBarLayout extends RelativeLayout {
	
	//标题视图
	private TitleViewLayout mTitleView;
	
	//按钮容器
	private LinearLayout mLeftBtnContainer;
	private LinearLayout mRightBtnContainer;
	
	//导航按钮
	private Button mBackBtn;
	/**
	 * The back button and the left buttons live in mLeftBtnContainer; onLayout counts a button
	 * toward the left width only while it is VISIBLE.
	 */
	private Button mLeftBtn1;
	private Button mLeftBtn2;
	/**
	 * mRightBtn2 is added to mRightBtnContainer before mRightBtn1, so mRightBtn1 sits at the outer
	 * right edge of the bar.
	 */
	private Button mRightBtn1;
	private Button mRightBtn2;
	
	//标题视图容器，如果自定义标题空间，会替换TitleView
	private View mCustomTitleView;
	
	//左右按钮区域宽度
	private int mLeftIconWidth = 0;
	/**
	 * onLayout resets these pixel totals to zero and sums the visible buttons on each side again,
	 * margins included, on every pass.
	 */
	private int mRightIconWidth = 0;
	/**
	 * The shared side width from the previous onLayout pass; onLayout compares the new width with
	 * it to decide whether the children must be laid out again.
	 */
	private int mLastMargin = 0;
	
	//按钮图标宽度
	private int mButtonSize = 30;
	
	/**
	 * Only the Context constructor is defined, so the whole bar is built here rather than read
	 * from XML attributes.
	 */
	public NavBarLayout(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Sizes are given in dp and multiplied by the display density; at density 2 the bar is 94 px
	 * high and each button 60 px high.
	 */
	private void init(){
		setBackgroundColor(Color.BLUE);
		float density = getResources().getDisplayMetrics().density;
		// The bar's own params are LinearLayout params, so the 47dp height is meant for a
		// LinearLayout parent.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (47 * density));
		setLayoutParams(layoutParams);
		setGravity(Gravity.CENTER_VERTICAL);

		//Title
		mTitleView = new TitleViewLayout(getContext());
		// The title spans the full width. Its left and right margins, which onLayout sets, keep
		// its content clear of the button containers.
		LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(38*density));
		titleLayoutParams.addRule(CENTER_IN_PARENT);
		mTitleView.setLayoutParams(titleLayoutParams);
		mTitleView.setBackgroundColor(Color.TRANSPARENT);
		// The title is added first, so RelativeLayout draws the containers added after it on top
		// wherever they overlap.
		addView(mTitleView);
		
		//Left Container
		mLeftBtnContainer = new LinearLayout(getContext());
		LayoutParams leftContailerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftContailerLayoutParams.addRule(ALIGN_PARENT_LEFT);
		leftContailerLayoutParams.addRule(CENTER_VERTICAL);
		mLeftBtnContainer.setLayoutParams(leftContailerLayoutParams);
		addView(mLeftBtnContainer);
		
		//Back Button
		LinearLayout.LayoutParams backBtnLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (mButtonSize * density));
		backBtnLayoutParams.gravity = Gravity.CENTER;
		backBtnLayoutParams.setMargins((int)(5 * density), 0, (int)( 5 * density), 0);
		mBackBtn = new Button(getContext());
		mBackBtn.setLayoutParams(backBtnLayoutParams);
		mBackBtn.setMinimumWidth((int)(mButtonSize * density));
		mBackBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mBackBtn.setTextColor(Color.WHITE);
		mBackBtn.setBackgroundColor(Color.TRANSPARENT);
		mBackBtn.setSingleLine();
		mBackBtn.setPadding((int) (2 * density), (int) (2 * density), (int) (2 * density), (int) (2 * density));
		// Buttons start GONE, and callers reveal them through the getters. A GONE button takes no
		// width in onLayout.
		mBackBtn.setVisibility(View.GONE);
		mBackBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mBackBtn.setText("返回");
		mLeftBtnContainer.addView(mBackBtn);
		
		//Left Button1
		LinearLayout.LayoutParams leftBtn1LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (mButtonSize * density));
		leftBtn1LayoutParams.gravity = Gravity.CENTER;
		leftBtn1LayoutParams.setMargins((int)(5 * density), 0, (int)( 5 * density), 0);
		mLeftBtn1 = new Button(getContext());
		mLeftBtn1.setLayoutParams(leftBtn1LayoutParams);
		mLeftBtn1.setMinimumWidth((int)(mButtonSize * density));
		mLeftBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mLeftBtn1.setTextColor(Color.WHITE);
		mLeftBtn1.setBackgroundColor(Color.TRANSPARENT);
		mLeftBtn1.setSingleLine();
		mLeftBtn1.setPadding((int) (2 * density), (int) (2 * density), (int) (2 * density), (int) (2 * density));
		mLeftBtn1.setVisibility(View.GONE);
		mLeftBtnContainer.addView(mLeftBtn1);
		
		//Left Button2
		LinearLayout.LayoutParams leftBtn2LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (mButtonSize * density));
		leftBtn2LayoutParams.gravity = Gravity.CENTER;
		leftBtn2LayoutParams.setMargins((int)(5 * density), 0, (int)( 5 * density), 0);
		mLeftBtn2 = new Button(getContext());
		mLeftBtn2.setLayoutParams(leftBtn2LayoutParams);
		mLeftBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mLeftBtn2.setTextColor(Color.WHITE);
		mLeftBtn2.setBackgroundColor(Color.TRANSPARENT);
		mLeftBtn2.setSingleLine();
		mLeftBtn2.setPadding((int) (2 * density), (int) (2 * density), (int) (2 * density), (int) (2 * density));
		mLeftBtn2.setVisibility(View.GONE);
		mLeftBtnContainer.addView(mLeftBtn2);
		
		//Right Container
		mRightBtnContainer = new LinearLayout(getContext());
		LayoutParams rightContailerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightContailerLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		rightContailerLayoutParams.addRule(CENTER_VERTICAL);
		mRightBtnContainer.setLayoutParams(rightContailerLayoutParams);
		addView(mRightBtnContainer);
		
		//Right Button2
		LinearLayout.LayoutParams rightBtn2LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (mButtonSize * density));
		rightBtn2LayoutParams.gravity = Gravity.CENTER;
		rightBtn2LayoutParams.setMargins((int)(5 * density), 0, (int)( 5 * density), 0);
		mRightBtn2 = new Button(getContext());
		mRightBtn2.setLayoutParams(rightBtn2LayoutParams);
		mRightBtn2.setMinimumWidth((int)(mButtonSize * density));
		mRightBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mRightBtn2.setTextColor(Color.WHITE);
		mRightBtn2.setBackgroundColor(Color.TRANSPARENT);
		mRightBtn2.setSingleLine();
		mRightBtn2.setPadding((int) (2 * density), (int) (2 * density), (int) (2 * density), (int) (2 * density));
		mRightBtn2.setVisibility(View.GONE);
		mRightBtnContainer.addView(mRightBtn2);
		
		//Right Button1
		LinearLayout.LayoutParams rightBtn1LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (mButtonSize * density));
		rightBtn1LayoutParams.gravity = Gravity.CENTER;
		rightBtn1LayoutParams.setMargins((int)(5 * density), 0, (int)( 5 * density), 0);
		mRightBtn1 = new Button(getContext());
		mRightBtn1.setLayoutParams(rightBtn1LayoutParams);
		mRightBtn1.setMinimumWidth((int)(mButtonSize * density));
		mRightBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mRightBtn1.setTextColor(Color.WHITE);
		mRightBtn1.setBackgroundColor(Color.TRANSPARENT);
		mRightBtn1.setSingleLine();
		mRightBtn1.setPadding((int) (2 * density), (int) (2 * density), (int) (2 * density), (int) (2 * density));
		mRightBtn1.setVisibility(View.GONE);
		mRightBtnContainer.addView(mRightBtn1);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// super lays out the children with their current params first. The widths changed below
		// only take effect in a later pass started by requestLayout.
		super.onLayout(changed, l, t, r, b);
		// 按钮宽度随文字变化时，两侧宽度不变也要重新布局
		int lastLeftIconWidth = mLeftIconWidth;
		int lastRightIconWidth = mRightIconWidth;
		mLeftIconWidth = 0;
		mRightIconWidth = 0;
		float textlenth = 0;
		float density = getResources().getDisplayMetrics().density;
		// Each visible button follows one rule. With empty text it gets a 30dp slot and adds 40dp
		// to its side. Otherwise its text is measured in pixels: if that is wider than 30dp the
		// button gets the text width plus 10 px, else 30dp, and the side total grows by that width
		// plus 10dp. For example, at density 2 a text measuring 80 px exceeds 60 px, so the width
		// is 90 and the total grows by 90 + 20 = 110.
		if(mBackBtn.getVisibility() == View.VISIBLE){
			if (TextUtils.isEmpty(mBackBtn.getText())) {
				mBackBtn.getLayoutParams().width = (int) (mButtonSize * density);
				mLeftIconWidth = (int) (mLeftIconWidth + (mButtonSize+10) * density);
			}else {
				textlenth = mBackBtn.getPaint().measureText(
						mBackBtn.getText().toString());
				if (textlenth > mButtonSize * density) {
					mBackBtn.getLayoutParams().width = (int) (textlenth + 10);
				}else {
					mBackBtn.getLayoutParams().width = (int) (mButtonSize * density);
				}
				mLeftIconWidth = (int) (mLeftIconWidth + (mBackBtn.getLayoutParams().width + 10 * density));
			}
		}
		
		// Uses the same rule as the back button and adds to mLeftIconWidth.
		if(mLeftBtn1.getVisibility() == View.VISIBLE){
			if (TextUtils.isEmpty(mLeftBtn1.getText())) {
				mLeftBtn1.getLayoutParams().width = (int) (mButtonSize * density);
				mLeftIconWidth = (int) (mLeftIconWidth + (mButtonSize+10) * density);
			}else {
				textlenth = mLeftBtn1.getPaint().measureText(
						mLeftBtn1.getText().toString());
				if (textlenth > mButtonSize * density) {
					mLeftBtn1.getLayoutParams().width = (int) (textlenth + 10);
				}else {
					mLeftBtn1.getLayoutParams().width = (int) (mButtonSize * density);
				}
				mLeftIconWidth = (int) (mLeftIconWidth + (mLeftBtn1.getLayoutParams().width + 10 * density));
			}
		}
		
		if(mLeftBtn2.getVisibility() == View.VISIBLE){
			if (TextUtils.isEmpty(mLeftBtn2.getText())) {
				mLeftBtn2.getLayoutParams().width = (int) (mButtonSize * density);
				mLeftIconWidth = (int) (mLeftIconWidth + (mButtonSize+10) * density);
			}else {
				textlenth = mLeftBtn2.getPaint().measureText(
						mLeftBtn2.getText().toString());
				if (textlenth > mButtonSize * density) {
					mLeftBtn2.getLayoutParams().width = (int) (textlenth + 10);
				}else {
					mLeftBtn2.getLayoutParams().width = (int) (mButtonSize * density);
				}
				mLeftIconWidth = (int) (mLeftIconWidth + (mLeftBtn2.getLayoutParams().width + 10 * density));
			}
		}
		
		// The right-side buttons use the same rule but add to mRightIconWidth.
		if(mRightBtn1.getVisibility()==View.VISIBLE){
			if (TextUtils.isEmpty(mRightBtn1.getText())) {
				mRightBtn1.getLayoutParams().width = (int) (mButtonSize * density);
				mRightIconWidth = (int) (mRightIconWidth + (mButtonSize+10) * density);
			}else {

				textlenth = mRightBtn1.getPaint().measureText(
						mRightBtn1.getText().toString());
				if (textlenth > mButtonSize * density) {
					mRightBtn1.getLayoutParams().width = (int) (textlenth + 10);
				}else {
					mRightBtn1.getLayoutParams().width = (int) (mButtonSize * density);
				}
				mRightIconWidth = (int) (mRightIconWidth + (mRightBtn1.getLayoutParams().width + 10 * density));
			}
		}
		
		if(mRightBtn2.getVisibility()==View.VISIBLE){
			if (TextUtils.isEmpty(mRightBtn2.getText())) {
				mRightBtn2.getLayoutParams().width = (int) (mButtonSize * density);
				mRightIconWidth = (int) (mRightIconWidth + (mButtonSize+10) * density);
			}else {
				textlenth = mRightBtn2.getPaint().measureText(
						mRightBtn2.getText().toString());
				if (textlenth > mButtonSize * density) {
					mRightBtn2.getLayoutParams().width = (int) (textlenth + 10);
				}else {
					mRightBtn2.getLayoutParams().width = (int) (mButtonSize * density);
				}
				mRightIconWidth = (int) (mRightIconWidth + (mRightBtn2.getLayoutParams().width + 10 * density));
			}
		}
		
		// lp stays mTitleView's params even after setCustomTitleView removes that view. When no
		// params were given, the custom view was added with this same object, so the margins below
		// also center it.
		RelativeLayout.LayoutParams lp = (LayoutParams) mTitleView.getLayoutParams();
		LayoutParams lplc = (LayoutParams) mLeftBtnContainer.getLayoutParams();
		LayoutParams lprc = (LayoutParams) mRightBtnContainer.getLayoutParams();
		
		// Both sides take the wider total so the title area stays symmetric. For example, left 110
		// px and right 80 px give w = 110, so both containers are 110 px wide and the title has
		// 110 px margins on each side.
		int w = mLeftIconWidth > mRightIconWidth ? mLeftIconWidth : mRightIconWidth;
		lplc.width = w;
		lprc.width = w;
		
		// Another layout is requested only when something changed. The follow-up pass computes the
		// same values, fails this test and ends the cycle.
		if(w != mLastMargin || mLeftIconWidth != lastLeftIconWidth || mRightIconWidth != lastRightIconWidth){
			lp.leftMargin = w;
			lp.rightMargin = w;
			
			if (mTitleView != null) {
				mTitleView.requestLayout();
			}
			if (mLeftBtnContainer != null) {
				mLeftBtnContainer.requestLayout();
			}
			if (mRightBtnContainer != null) {
				mRightBtnContainer.requestLayout();
			}
		}
		mLastMargin = w;
	}
	
	/**Titile Text*/
	public void setTitle(CharSequence title){
		if(mTitleView!=null){
			mTitleView.setTitle(title);
		}
	}
	
	/**Title Text*/
	public CharSequence getTitle(){
		return mTitleView!=null?mTitleView.getTitle():null;
	}
	
	/**SecondTitle*/
	public void setSecondTitle(CharSequence title){
		if(mTitleView!=null){
			mTitleView.setSecondTitle(title);
		}
	}
	
	/**SecondTitle*/
	public CharSequence getSecondTitle(){
		return mTitleView!=null?mTitleView.getSecondTitle():null;
	}
	
	/**
	 * Only the main title's color is set; the subtitle color is reached through getTitleView().
	 */
	public void setTitleColor(@ColorInt int color){
		if(mTitleView!=null){
			mTitleView.setTitleColor(color);
		}
	}
	
	/**
	 * All five buttons get the color, hidden ones included, so a button shown later already has
	 * it.
	 */
	public void setButtonColor(@ColorInt int color){
		mBackBtn.setTextColor(color);
		mLeftBtn1.setTextColor(color);
		mLeftBtn2.setTextColor(color);
		mRightBtn1.setTextColor(color);
		mRightBtn2.setTextColor(color);
	}
	
	/**
	 * The getters return the live buttons. Callers configure the bar by setting their visibility,
	 * text or listeners, and onLayout resizes them on the next layout pass.
	 */
	public Button getBackBtn(){
		return mBackBtn;
	}
	
	public Button getLeftBtn1(){
		return mLeftBtn1;
	}
	
	public Button getLeftBtn2(){
		return mLeftBtn2;
	}
	
	public Button getRightBtn1(){
		return mRightBtn1;
	}
	
	public Button getRightBtn2(){
		return mRightBtn2;
	}
	
	public TitleViewLayout getTitleView(){
		return mTitleView;
	}
	
	public void setCustomTitleView(View tv) {
		setCustomTitleView(tv, null);
	}

	/**
	 * Swaps tv into the title's slot and does nothing if tv is null. Without clp, tv reuses the
	 * title's RelativeLayout params, so it stays centered and onLayout keeps its margins. With
	 * clp, those params are used as given and onLayout does not adjust them.
	 */
	public void setCustomTitleView(View tv, ViewGroup.LayoutParams clp) {
		if (clp == null) {
			if (mTitleView != null && tv != null) {
				mCustomTitleView = tv;
				LayoutParams lp = (LayoutParams) mTitleView.getLayoutParams();
				removeView(mTitleView);
				addView(tv,lp);
			}
		}else {
			if (mTitleView != null && tv != null) {
				mCustomTitleView = tv;
				removeView(mTitleView);
				addView(tv,clp);
			}
		}
	}
	
	/**
	 * Returns the view last passed to setCustomTitleView, or null if none has been set.
	 */
	public View getCustomTitleView(){
		return mCustomTitleView;
	}
}
