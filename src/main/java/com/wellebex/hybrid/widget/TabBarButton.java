/*
 * Tab button that can carry a badge: a plain red dot, HOT or NEW text, or a number. The badge view
 * is created lazily. Its left margin comes from half the width last passed to onMeasure minus
 * fixed offsets, with a fixed margin used before the first measure. The chosen style is kept in
 * mRedPointStyle, so setRedPointNumberData updates only a number badge.
 */
package com.wellebex.hybrid.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

//底部标签按钮
public class TabBarButton extends Button{
	public static final int RED_POINT_STYLE_HOT = 1;//显示HOT文字
	public static final int RED_POINT_STYLE_NEW = 2;//显示NEW文字
	public static final int RED_POINT_STYLE_NUMBER = 3;//显示NUMBER
	
	public static final int RED_POINT_STYLE_DEFAULT = 0;//显示默认红点
	
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_CENTER = 5;
	
	private BadgeView mRedEffectView = null;
	/**
	 * Set from the width MeasureSpec size in onMeasure, which is the parent's bound, not the final
	 * measured width. It stays 0 until the first measure pass.
	 */
	private int mWidth = 0;//用于计算控件宽度。为做适配。
	
	//临时默认值
	private int REDPOINTMARGIN_LEFT_DEFAULT = 92;//红点左偏移默认距离
	/**
	 * The margin setters below only change these values. The badge moves at the next call that
	 * sets its margin.
	 */
	private int REDPOINTMARGIN_TOP = 3;//红点顶部偏移距离
	private int REDPOINTMARGIN_LEFTORRIGHT = 4;//红点左右偏移距离
	private int REDPOINT_TEXTSIZE = 9;//红点上字的默认大小
	private int REDPOINT_NUMBERTEXTSIZE = 9;
	private int REDPOINTMARGIN_DIAMETER = 11;//红点的直径
	
	private int mRedPointStyle = RED_POINT_STYLE_DEFAULT;//红点显示类型 默认0 HOT 1  NEW 2  NUMBER 3。
	
	
	public TabBarButton(Context context) {
		super(context);
	}
	public TabBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
	}
	/**
	 * 设置红色圆点动画效果
	 * @param redPointStyle 0:默认红色圆点 1:HOT圆点 2:NEW圆点 3:NUMBER圆点
	 * */
	@TargetApi(11)
	public void setRedPointEffect(int redPointStyle){
		if(mRedEffectView == null){
			mRedEffectView = new BadgeView(getContext(), this);
		}
		mRedPointStyle = redPointStyle;
		float scale = getResources().getDisplayMetrics().density;//适配
		if(redPointStyle == RED_POINT_STYLE_DEFAULT){
			//自定义参数值,默认红色圆点
			if(mWidth == 0){
				mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFT_DEFAULT, REDPOINTMARGIN_TOP);
			}else{
				// Half the width in dp minus the side offset. For example, mWidth 240 px at
				// density 2 gives 240 / 2 / 2 - 4 = 56.
				mRedEffectView.setBadgeMargin((int)(mWidth / 2f / scale - REDPOINTMARGIN_LEFTORRIGHT), REDPOINTMARGIN_TOP);
			}
			
			mRedEffectView.setWidth(REDPOINTMARGIN_DIAMETER);
			mRedEffectView.setHeight(REDPOINTMARGIN_DIAMETER);
		}else if(redPointStyle == RED_POINT_STYLE_HOT){
			//HOT
			setRedPointCustomerText("HOT", REDPOINT_TEXTSIZE, Color.RED);
		}else if(redPointStyle == RED_POINT_STYLE_NEW){
			//NEW
			setRedPointCustomerText("NEW", REDPOINT_TEXTSIZE, Color.RED);
		}else if(redPointStyle == RED_POINT_STYLE_NUMBER){
			//NUMBER
			setRedPointCustomerNumber(0, REDPOINT_NUMBERTEXTSIZE, Color.WHITE, Color.RED);
		}
		// Every style ends here, including values outside the four constants. An unknown style
		// just shows the badge with its earlier settings.
		mRedEffectView.show();
	}
	
	/**
	 *获取小圆点对象 
	 * @return BadgeView
	 * */
	public BadgeView getRedPointEffect(){
		return mRedEffectView;
	}
	
	/**
	 * 关闭红色圆点动画效果
	 * */
	public void closeRedPointEffect(){
		closeRedPointEffect(mRedEffectView);
	}
	
	public void closeRedPointEffect(BadgeView redpoint){
		if(redpoint!=null)
			redpoint.hide();
	}
	
	/**
	 * 设置圆点数字数据
	 * @param number 圆点数字
	 * */
	public void setRedPointNumberData(int number){
		// Only a number badge is updated. Call setRedPointEffect(RED_POINT_STYLE_NUMBER) first,
		// otherwise nothing changes.
		if(mRedEffectView != null && mRedPointStyle == RED_POINT_STYLE_NUMBER){
			mRedEffectView.setText(String.valueOf(number));
			mRedEffectView.invalidate();
		}
	}
	
	/**
	 * 初始化自定义红点动画
	 * */
	public void initRedPointCustomerEffect(){
		// Replaces the held badge with a new one, so all later calls act on the new instance.
		mRedEffectView = new BadgeView(getContext(), this);
	}
	
	/**
	 * 设置自定义文字动画
	 * @param text 显示文字内容
	 * @param textsize 文字大小(sp)
	 * @param color 文字颜色
	 * */
	public void setRedPointCustomerText(String text,int textsize,int color){
		if(mRedEffectView == null){
			mRedEffectView = new BadgeView(getContext(), this);
		}
		
		float scale = getResources().getDisplayMetrics().density;//适配
		Paint paint = new Paint();
		paint.setTextSize(textsize * scale);
		
		//textsize * 3为了显示字体加多间距用
		if(mWidth == 0){
			// Before the first measure, the margin is moved left by the text width in pixels
			// measured at textsize times density. For example, 9 sp text at density 2 is measured
			// at 18 px.
			mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFT_DEFAULT - (int)paint.measureText(text), REDPOINTMARGIN_TOP);
		}else{
			// For example, mWidth 240, density 2 and textsize 9 give 60 - 4 - 27 = 29.
			mRedEffectView.setBadgeMargin((int)(mWidth / 2f / scale - REDPOINTMARGIN_LEFTORRIGHT - textsize * 3), REDPOINTMARGIN_TOP);
		}
		mRedEffectView.setBadgeBackgroundColor(Color.TRANSPARENT);//去除背景颜色
		mRedEffectView.setText(text);
		mRedEffectView.setTextSize(textsize);
		mRedEffectView.setTextColor(color);
	}
	/**
	 * 设置自定义带数字的动画,需在initRedPointCustomerEffect之后;
	 * @param number 显示的数字
	 * @param textsize 文字大小
	 * @param textcolor 数字的颜色
	 * @param bgcolor 背景颜色
	 * */
	public void setRedPointCustomerNumber(int number,int textsize,int textcolor,int bgcolor){
		// Uses mRedEffectView without a null check, so a badge must already exist, from
		// initRedPointCustomerEffect or setRedPointEffect.
		float scale = getResources().getDisplayMetrics().density;//适配
		if(mWidth == 0){
			mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFT_DEFAULT, 3);
		}else{
			// For example, mWidth 240, density 2 and textsize 9 give 60 - 4 - 9 = 47.
			mRedEffectView.setBadgeMargin((int)(mWidth / 2f / scale - REDPOINTMARGIN_LEFTORRIGHT - textsize), REDPOINTMARGIN_TOP);
		}
		
		mRedEffectView.setBadgeBackgroundColor(bgcolor);
		mRedEffectView.setTextSize(textsize);
		mRedEffectView.setTextColor(textcolor);
		mRedEffectView.setText(String.valueOf(number));
	}
	/**
	 * 设置自定义动画位置
	 * POSITION_BOTTOM_LEFT  = 3;
	 * POSITION_BOTTOM_RIGHT = 4;
	 * POSITION_TOP_LEFT     = 1;
	 * POSITION_TOP_RIGHT    = 2;
	 * POSITION_CENTER       = 5;需在initRedPointCustomerEffect之后
	 * */
	public void setRedPointCustomerGravity(int gravity){
		if(mRedEffectView != null){
			mRedEffectView.setBadgePosition(gravity);
		}
	}
	/**
	 * 设置左右的边距,更新后需要刷新视图
	 * */
	public void setRedPointMarginLeftorright(int redpointmarginleftorright){
		REDPOINTMARGIN_LEFTORRIGHT = redpointmarginleftorright;
	}
	/**
	 * 设置顶部的边距,更新后需要刷新视图
	 * 
	 * */
	public void setRedPointMarginTop(int redpointmarginTop){
		REDPOINTMARGIN_TOP = redpointmarginTop;
	}
	/**
	 * 设置红点的显示背景颜色
	 * @param color 颜色值
	 * */
	public void setRedPointBackgroundColor(int color){
		if(mRedEffectView != null){
			mRedEffectView.setBadgeBackgroundColor(color);
		}
	}
	/**
	 * 设置红点显示
	 * 
	 * */
	public void redPointShowCustomer(){
		if(mRedEffectView != null){
			// Only a hidden badge is shown. It is first moved to the plain side and top margins, 4
			// and 3 by default, not to the width-based position.
			if(!mRedEffectView.isShown()){//红点不显示的时候才显示
				mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFTORRIGHT, REDPOINTMARGIN_TOP);
				mRedEffectView.show();
			}
		}
	}
}
