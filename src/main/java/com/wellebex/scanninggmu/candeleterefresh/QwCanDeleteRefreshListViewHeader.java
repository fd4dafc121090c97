/*
 * Pull-down header: an outer LinearLayout holds an inflated container whose height, starting at
 * zero, is the visible pull distance. setState moves between normal, ready and refreshing. It
 * rotates the arrow 180 degrees when entering or leaving ready, and shows a progress bar in place
 * of the arrow while refreshing. The list sets the height through setVisiableHeight during drags
 * and rollbacks, and compares getVisiableHeight with its threshold.
 */
package com.wellebex.scanninggmu.candeleterefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.scanninggmu.R;

/**
 * 注意可缩放的RelativeLayout要作为这个LinearLayout的子View写到can_delete_refresh_listview_header.xml
 */
public class QwCanDeleteRefreshListViewHeader extends LinearLayout {
    private LinearLayout container;

    private ImageView mCanDeleteRefreshLvHeaderArrowIv;
    private ProgressBar mCanDeleteRefreshLvHeaderPb;
    private TextView mCanDeleteRefreshLvHeaderLable;

    /**
     * Last state applied; setState compares against it to pick the arrow animation and to skip
     * repeated calls.
     */
    private int mState;

    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;

    private final int ROTATE_ANIM_DURATION = 180;

    private final static String HEADER_LABLE_NORMAL = "下拉刷新"; // 正常显示
    private final static String HEADER_LABLE_READY = "松开刷新数据"; // 箭头转向显示
    private final static String HEADER_LABLE_LOADING = "正在加载..."; // 加载中

    // header三状态:下拉刷新箭头状态/松开刷新数据箭头状态/刷新数据中状态
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    public QwCanDeleteRefreshListViewHeader(Context context) {
	super(context);
	initView(context);
    }

    public QwCanDeleteRefreshListViewHeader(Context context,
	    AttributeSet attrs) {
	super(context, attrs);
	initView(context);
    }

    private void initView(Context context) {
	// 初始Header状态
	mState = STATE_NORMAL;
	// The container starts at height zero, so the header stays hidden until it is pulled.
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		LayoutParams.MATCH_PARENT, 0);
	// 可滑动View不应为可拉伸View的子View，否则可滑动View的高度被置为0
	container = (LinearLayout) LayoutInflater.from(context).inflate(
		R.layout.can_delete_refresh_listview_header, null);
	// Added before the findViewById calls so the lookups can find the inflated children.
	addView(container, lp);// 注意顺序
	mCanDeleteRefreshLvHeaderArrowIv = (ImageView) findViewById(R.id.CanDeleteRefreshHeaderArrowIv);
	mCanDeleteRefreshLvHeaderLable = (TextView) findViewById(R.id.CanDeleteRefreshHeaderLableTv);
	mCanDeleteRefreshLvHeaderPb = (ProgressBar) findViewById(R.id.CanDeleteRefreshHeaderProgressBar);

	// 上拉箭头
	mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
		0.5f);
	mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
	mRotateUpAnim.setFillAfter(true);

	// 松开箭头
	mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
		0.5f);
	mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
	mRotateDownAnim.setFillAfter(true);
    }

    public void setState(int state) {
	if (state == mState)
	    return;
	// Refreshing stops the arrow animation and shows the progress bar; every other state shows the
	// arrow.
	if (state == STATE_REFRESHING) {// 显示进度
	    mCanDeleteRefreshLvHeaderArrowIv.clearAnimation();
	    mCanDeleteRefreshLvHeaderArrowIv.setVisibility(View.INVISIBLE);
	    mCanDeleteRefreshLvHeaderPb.setVisibility(View.VISIBLE);
	} else {// 显示箭头图片
	    mCanDeleteRefreshLvHeaderArrowIv.setVisibility(View.VISIBLE);
	    mCanDeleteRefreshLvHeaderPb.setVisibility(View.INVISIBLE);
	}
	switch (state) {
	case STATE_NORMAL:
	    // Only leaving the ready state plays the rotation back. Coming from refreshing just clears
	    // the animation, so the arrow reappears unrotated.
	    if (mState == STATE_READY) {
		mCanDeleteRefreshLvHeaderArrowIv.startAnimation(mRotateDownAnim);
	    }
	    if (mState == STATE_REFRESHING) {
		mCanDeleteRefreshLvHeaderArrowIv.clearAnimation();
	    }
	    mCanDeleteRefreshLvHeaderLable.setText(HEADER_LABLE_NORMAL);
	    break;
	case STATE_READY:
	    // Always true here, because a call with the current state returned early.
	    if (mState != STATE_READY) {
		mCanDeleteRefreshLvHeaderArrowIv.clearAnimation();
		mCanDeleteRefreshLvHeaderArrowIv.startAnimation(mRotateUpAnim);
		mCanDeleteRefreshLvHeaderLable.setText(HEADER_LABLE_READY);
	    }
	    break;
	case STATE_REFRESHING:
	    mCanDeleteRefreshLvHeaderLable.setText(HEADER_LABLE_LOADING);
	    break;
	// An unknown state still gets the arrow visibility above and is stored as mState.
	default:
	}

	mState = state;
    }

    /**
     * 高度赋值可控制是否是可视(大于0才显示)
     */
    public void setVisiableHeight(int height) {
	// Negative heights, such as from dragging up past the top, become zero.
	if (height < 0)
	    height = 0;
	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container
		.getLayoutParams();
	lp.height = height;
	container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
	// Returns the laid-out height, not the requested one, so it lags behind setVisiableHeight
	// until the next layout pass.
	return container.getHeight();
    }

    public void show() {
	container.setVisibility(View.VISIBLE);
    }

    public void hide() {
	// INVISIBLE keeps the container's space in the layout.
	container.setVisibility(View.INVISIBLE);
    }

}
