/*
 * Extends ListView with a pull-down refresh header and a pull-up or tap load-more footer. The
 * header is hidden by a negative top padding equal to its measured height, and touch moves reveal
 * it while a small state machine moves from pull, to release, to refreshing. onScroll records
 * whether the first row is showing and whether the last row is reached; onTouchEvent uses those
 * flags to decide between moving the header and stretching the footer. The listener is told to
 * refresh or load more, and the caller must then call hideHeaderView or hideFooterView to reset
 * the view.
 */
package com.wellebex.light.componentshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.light.componentshow.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "RefreshListView";
	private final int DOWN_PULL_REFRESH = 0;// 下拉刷新

	private final int RELEASE_REFRESH = 1;// 释放刷新

	private final int REFRESHING = 2;// 正在刷新

	/**
	 * Holds one of the three state constants above; refreshHeaderView redraws the header from it.
	 */
	private int currentState = DOWN_PULL_REFRESH;// 当前头布局状态，默认为下拉刷新

	private View headerView;
	private ImageView ivArrow;
	private ProgressBar mProgressBar;
	private TextView tvState;
	private TextView tvLastUpdateTime;

	private Animation upAnimation;
	private Animation downAnimation;

	/**
	 * Y coordinate of the last ACTION_DOWN, used as the origin for each move's drag distance.
	 */
	private int downY;

	/**
	 * Updated on every onScroll; the header may be dragged only while this is 0.
	 */
	private int firstVisibleItemPosition;

	/**
	 * Natural header height, used as the negative top padding that hides the header completely.
	 */
	private int headerViewHeight;

	private OnRefreshListener mOnRefershListener;

	private View footerView;
	private TextView mFooterState;
	private ProgressBar mFooterProgressBar;
	/**
	 * True while the last visible position is the last adapter position, which includes the
	 * footer.
	 */
	private boolean isScrollToBottom;

	
	/**
	 * 是否可以加载  默认值为true
	 */
	private boolean isEnabledLoadMore = true;
	
	/**
	 * 是否正在加载
	 */
	private boolean isLoadingMore = false;

	public RefreshListView(Context context) {
		super(context);
		initHeaderView();
		initFooterView();
		setOnScrollListener(this);
	}

	public RefreshListView(Context context, AttributeSet attrs) {// 写带有属性的构造方法
		super(context, attrs);
		initHeaderView();
		initFooterView();
		setOnScrollListener(this);
	}


	private void initFooterView() {
		footerView = View.inflate(getContext(), R.layout.pull_refresh_foot_layout, null);
		mFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.tv_listview_footer_bar);
		mFooterState = (TextView) footerView.findViewById(R.id.tv_listview_footer_state);
		addFooterView(footerView);
		// Tapping the footer is a second way to request more data, gated by the same enabled flag
		// as pulling up.
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mOnRefershListener && isEnabledLoadMore) {
					mOnRefershListener.onLoadingMore();
				}
			}
		});
	}

	private void initHeaderView() {
		headerView = View.inflate(getContext(), R.layout.pull_refresh_head_layout, null);
		ivArrow = (ImageView) headerView.findViewById(R.id.iv_listview_header_arrow);
		mProgressBar = (ProgressBar) headerView.findViewById(R.id.pb_listview_header);
		tvState = (TextView) headerView.findViewById(R.id.tv_listview_header_state);
		tvLastUpdateTime = (TextView) headerView.findViewById(R.id.tv_listview_header_last_update_time);
		tvLastUpdateTime.setText("最后更新: " + getLastUpdateTime());
		// Measure specs of 0 mean UNSPECIFIED, so the header reports its natural height before any
		// layout pass.
		headerView.measure(0, 0);
		headerViewHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerViewHeight, 0, 0);

		addHeaderView(headerView);

		initAnimation();

	}

	private String getLastUpdateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return sdf.format(System.currentTimeMillis());
	}

	private void initAnimation() {

		// The arrow turns from 0 to -180 degrees when release becomes possible and from -180 to
		// -360 when it is pulled back; fillAfter keeps the final angle between animations.
		upAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		upAnimation.setDuration(500);
		upAnimation.setFillAfter(true);

		downAnimation = new RotateAnimation(-180, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		downAnimation.setDuration(500);
		downAnimation.setFillAfter(true);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:

			// Releasing in the release state pins the header fully open and fires the refresh
			// callback; releasing short of that hides the header again, and releasing while
			// refreshing leaves it open until hideHeaderView.
			if (currentState == RELEASE_REFRESH) {
				Log.i(TAG, "刷新数据.");
				headerView.setPadding(0, 0, 0, 0);
				currentState = REFRESHING;
				refreshHeaderView();

				if (mOnRefershListener != null) {
					mOnRefershListener.onDownPullRefresh();
				}

			} else if (currentState == DOWN_PULL_REFRESH) {
				headerView.setPadding(0, -headerViewHeight, 0, 0);
			}

			if (isScrollToBottom) {
				footerView.setPadding(0, 0, 0, 0);
			}

			break;
		case MotionEvent.ACTION_MOVE:

			int moveY = (int) ev.getY();

			// Halving the drag makes the header follow at half speed: with a 100 px header, a 260
			// px drag gives diff 130, paddingTop 30, which is above 0 and so switches to the
			// release state.
			int diff = (moveY - downY) / 2;

			int paddingTop = -headerViewHeight + diff;
			int paddingBottom = -diff;

			// The header moves only when the list is at its top and the drag has gone downward
			// past the starting point.
			if (firstVisibleItemPosition == 0 && (-headerViewHeight < paddingTop)) {

				if ((paddingTop > 0) && (currentState == DOWN_PULL_REFRESH)) {// 完全显示了.

					Log.i(TAG, "松开刷新");
					currentState = RELEASE_REFRESH;
					refreshHeaderView();
				} else if (paddingTop < 0 && currentState == RELEASE_REFRESH) {
					Log.i(TAG, "下拉刷新");
					currentState = DOWN_PULL_REFRESH;

					refreshHeaderView();
				}

				headerView.setPadding(0, paddingTop, 0, 0);

			} else if (isScrollToBottom && paddingBottom > 0) {

                if(isEnabledLoadMore) {
	                mFooterProgressBar.setVisibility(View.VISIBLE);
	                mFooterState.setText("正在加载更多的数据...");
                }

                isLoadingMore = true;
				footerView.setPadding(0, paddingBottom / 2, 0, paddingBottom / 2);
				
			}

			break;

		}
		return super.onTouchEvent(ev);
	}

	private void refreshHeaderView() {

		switch (currentState) {
		case DOWN_PULL_REFRESH:
			tvState.setText("下拉刷新");
			ivArrow.startAnimation(downAnimation);

			break;
		case RELEASE_REFRESH:
			tvState.setText("松开刷新");
			ivArrow.startAnimation(upAnimation);
			break;
		case REFRESHING:
			ivArrow.clearAnimation();
			ivArrow.setVisibility(View.GONE);

			mProgressBar.setVisibility(View.VISIBLE);
			tvState.setText("正在刷新中...");

			break;

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Loading starts once the finger lifts and scrolling settles or flings while a pending
		// pull is at the bottom; the flag is cleared first so the callback fires once per pull.
		if((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) 
				&& isScrollToBottom && isLoadingMore) {
			isLoadingMore = false;
			Log.i(TAG, "加载更多数据");
			footerView.setPadding(0, 0, 0, 0);
			// Selecting getCount() scrolls to the end so the footer stays in view during loading.
			setSelection(getCount());

			if (null != mOnRefershListener && isEnabledLoadMore) {
				mOnRefershListener.onLoadingMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItemPosition = firstVisibleItem;

		int lastVisiblePosition = getLastVisiblePosition();
		if (lastVisiblePosition == totalItemCount - 1) {
			isScrollToBottom = true;
		} else {
			isScrollToBottom = false;
		}

	}

	public interface OnRefreshListener {
		void onDownPullRefresh();

		void onLoadingMore();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.mOnRefershListener = listener;
	}

	/**
	 * Returns the header to its hidden state and resets the arrow, label and timestamp for the
	 * next pull.
	 */
	public void hideHeaderView() {
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		ivArrow.setVisibility(View.VISIBLE);

		mProgressBar.setVisibility(View.GONE);
		tvState.setText("下拉刷新");
		tvLastUpdateTime.setText("最后更新: " + getLastUpdateTime());
		currentState = DOWN_PULL_REFRESH;
	}

	public void hideFooterView() {
		mFooterProgressBar.setVisibility(View.GONE);
		// Reapplies the footer label from the current enabled flag and clears the pending load.
		setPullLoadEnable(isEnabledLoadMore);
		isLoadingMore = false;
	}
	
	/**
	 * Switches both whether pulling or tapping triggers onLoadingMore and the footer's label.
	 */
	public void setPullLoadEnable(Boolean load) {
		isEnabledLoadMore = load;
		if (isEnabledLoadMore) {
			mFooterState.setText("点击或上拉加载更多");
		} else {
			mFooterState.setText("已经全部加载完毕");
		}
	}
	
}
