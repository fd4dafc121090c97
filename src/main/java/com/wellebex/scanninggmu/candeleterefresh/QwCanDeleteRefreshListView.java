/*
 * Extends ListView with a pull-down refresh header and a pull-up load-more footer. While the top
 * is visible, onTouchEvent grows the header by half the finger distance; while the last item is
 * visible, it grows the footer's bottom margin. On release, a header taller than headerHeight
 * triggers onRefresh, and a footer margin above PULL_LOAD_MORE_DELTA triggers onLoadMore. One
 * Scroller then animates the header or footer back, advanced in computeScroll. Callers end each
 * cycle with stopRefresh or stopLoadMore.
 */
package com.wellebex.scanninggmu.candeleterefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.wellebex.scanninggmu.R;

/**
 * 支持下拉刷新和上拉加载更多的ListView，带有下拉header和上拉footer。
 */
public class QwCanDeleteRefreshListView extends ListView {

    private final static int SCROLL_DURATION = 400;

    /**
     * One Scroller serves both the header and the footer. mScrollBack picks which one
     * computeScroll drives, so starting one rollback takes over an unfinished rollback of the
     * other.
     */
    private Scroller scroller;

    /**
     * Raw screen Y of the previous touch event, used to compute the drag distance of each move
     * event.
     */
    private float lastY;

    private int totalItemCount;

    /**
     * Height of the header content after its first layout. A pull must exceed it to start a
     * refresh, and the header is held at this height while refreshing.
     */
    private int headerHeight;
    private boolean enableRefresh;
    private QwCanDeleteRefreshListViewHeader headerView;
    private RelativeLayout headerViewContent;// can_delete_refresh_listview_header布局

    private boolean enableLoadMore;
    private QwCanDeleteRefreshListViewFooter footerView;
    private boolean isLoadingMore;

    private final static int PULL_LOAD_MORE_DELTA = 100;
    /**
     * Drag distance is divided by this, so 60 pixels of finger movement changes the header height
     * or footer margin by 30.
     */
    private final static float SCROLL_OFFSET_RADIO = 2.0f;

    private final static int SCROLLBACK_HEADER = 0;
    private final static int SCROLLBACK_FOOTER = 1;
    private int mScrollBack;// 回滚header或footer

    private ICanDeleteRefresListViewListener mCanDeleteRefresListViewListener;

    /**
     * Stops the footer from being added again when setAdapter is called more than once.
     */
    private boolean isFooterAdd = false;

    private boolean isRefreashing = false;

    public QwCanDeleteRefreshListView(Context context) {
	super(context);
	enableRefresh = true;
	initView(context);
    }

    public QwCanDeleteRefreshListView(Context context, AttributeSet attrs) {
	super(context, attrs);
	enableRefresh = true;
	initView(context);
    }

    public QwCanDeleteRefreshListView(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
	enableRefresh = true;
	initView(context);
    }

    private void initView(Context context) {
	// 滚动处理
	scroller = new Scroller(context, new DecelerateInterpolator());// 设置移动的插值器

	// 初始化header和footer
	headerView = new QwCanDeleteRefreshListViewHeader(context);
	footerView = new QwCanDeleteRefreshListViewFooter(context);
	headerViewContent = (RelativeLayout) headerView
		.findViewById(R.id.CanDeleteRefreshHeaderRl);
	headerView.getViewTreeObserver().addOnGlobalLayoutListener(
		new ViewTreeObserver.OnGlobalLayoutListener() {
		    @SuppressWarnings("deprecation")
		    public void onGlobalLayout() {
			// Captures the laid-out height of the header content as the refresh threshold.
			headerHeight = headerViewContent.getHeight();
			getViewTreeObserver().removeGlobalOnLayoutListener(
				this);
		    }
		});
	addHeaderView(headerView);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
	// ListView里添加FooterView 一定要在setAdapter方法之前
	if (!isFooterAdd) {
	    isFooterAdd = true;
	    // Runs only once, so later adapters reuse the same footer.
	    addFooterView(footerView);
	}
	super.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
	ListAdapter adapter = getAdapter();
	// Without an adapter the touch is not consumed and no header or footer logic runs.
	if (adapter == null)
	    return false;
	// Because a header and footer are added, getAdapter returns a wrapping adapter whose count
	// includes them. So a last visible position of totalItemCount - 1 means the footer is on
	// screen.
	totalItemCount = adapter.getCount();
	switch (ev.getAction()) {
	case MotionEvent.ACTION_DOWN: {
	    lastY = ev.getRawY();
	}
	    break;
	case MotionEvent.ACTION_UP:
	    // The top is checked first. On a list short enough to show both ends, a release is handled
	    // as a header release and the footer is not reset here.
	    if (getFirstVisiblePosition() == 0) {
		// A refresh starts only when the header was pulled past its measured content height; a
		// shorter pull just rolls back to zero.
		if (enableRefresh && headerView.getVisiableHeight() > headerHeight) {
		    isRefreashing = true;
		    headerView.setState(QwCanDeleteRefreshListViewHeader.STATE_REFRESHING);
		    if (mCanDeleteRefresListViewListener != null) {
			mCanDeleteRefresListViewListener.onRefresh();
		    }
		}
		// Called after isRefreashing is set, so a pull that starts a refresh settles at
		// headerHeight instead of zero.
		resetHeaderHeight();
	    } else if (getLastVisiblePosition() == totalItemCount - 1) {
		if (enableLoadMore
			&& footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
		    startLoadMore();
		}
		resetFooterHeight();
	    }
	    break;
	case MotionEvent.ACTION_MOVE:
	    // Positive when the finger moved down since the last event.
	    final float deltaY = ev.getRawY() - lastY;
	    lastY = ev.getRawY();
	    // The header follows the finger when it is already partly shown, in either direction, so
	    // pushing back up shrinks it. When it is hidden, only a downward drag at the top opens it.
	    if (getFirstVisiblePosition() == 0
		    && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
		// 首先出现下拉刷新header
		updateHeaderHeight(deltaY / SCROLL_OFFSET_RADIO);
		pullDownRefresh();
	    } else if (getLastVisiblePosition() == totalItemCount - 1
		    && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
		// The sign is flipped so an upward drag, which has a negative deltaY, increases the footer
		// margin.
		updateFooterHeight(-deltaY / SCROLL_OFFSET_RADIO);
		pullUpRefresh();
	    }
	    break;
	default:
	    break;
	}
	// The event still reaches ListView, so normal scrolling goes on alongside the pull handling.
	return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
	// On each frame, sets the height or margin to the scroller's current Y and posts another
	// redraw until the scroll ends.
	if (scroller.computeScrollOffset()) {
	    if (mScrollBack == SCROLLBACK_HEADER) {
		headerView.setVisiableHeight(scroller.getCurrY());
	    } else {
		footerView.setBottomMargin(scroller.getCurrY());
	    }
	    postInvalidate();
	}
	super.computeScroll();
    }

    // 设置是否设置下拉刷新
    public void setPullRefreshEnable(boolean enable) {
	enableRefresh = enable;
	if (!enableRefresh) {
	    // hide only makes the header content invisible; its height stays as it is.
	    headerView.hide();
	} else {
	    headerView.show();
	}
    }

    public void setPullLoadEnable(boolean enable) {
	enableLoadMore = enable;
	if (!enableLoadMore) {
	    footerView.hide();
	    footerView.setOnClickListener(null);
	} else {
	    // Enabling clears any load in progress, resets the footer label, and lets a tap on the
	    // footer start loading.
	    isLoadingMore = false;
	    footerView.show();
	    footerView.setState(QwCanDeleteRefreshListViewFooter.STATE_NORMAL);
	    footerView.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    startLoadMore();
		}

	    });
	}
    }

    public void stopRefresh() {
	// Has no effect unless a refresh is running. Otherwise the header, held at headerHeight, now
	// animates to zero because isRefreashing is false.
	if (isRefreashing == true) {
	    isRefreashing = false;
	    resetHeaderHeight();
	}
    }

    public void stopLoadMore() {
	// Only resets the label; the footer margin was already rolled back on release.
	if (isLoadingMore == true) {
	    isLoadingMore = false;
	    footerView.setState(QwCanDeleteRefreshListViewFooter.STATE_NORMAL);
	}
    }

    private void updateHeaderHeight(float delta) {
	// The header grows by the delta truncated to an int; negative results are clamped to zero by
	// the header.
	headerView.setVisiableHeight((int) delta
		+ headerView.getVisiableHeight());
	if (enableRefresh && !isRefreashing) {// 未处于刷新状态，更新箭头
	    if (headerView.getVisiableHeight() > headerHeight) {
		headerView
			.setState(QwCanDeleteRefreshListViewHeader.STATE_READY);
	    } else {
		headerView
			.setState(QwCanDeleteRefreshListViewHeader.STATE_NORMAL);
	    }
	}
    }

    private void resetHeaderHeight() {
	int height = headerView.getVisiableHeight();
	// While refreshing, a header at or below headerHeight is left where it is.
	if (isRefreashing && height <= headerHeight) {
	    return;
	}
	if (height == 0) {
	    return;
	}
	int finalHeight = 0;
	// With headerHeight 120, a refreshing header at 200 scrolls by -80 to 120. When no refresh is
	// running, the header scrolls to 0.
	if (isRefreashing && height > headerHeight) {
	    finalHeight = headerHeight;
	}
	mScrollBack = SCROLLBACK_HEADER;
	scroller.startScroll(0, height, 0, finalHeight - height,
		SCROLL_DURATION);
	invalidate();
    }

    private void updateFooterHeight(float delta) {
	// The state is chosen from the new margin before it is applied.
	int height = footerView.getBottomMargin() + (int) delta;
	if (enableLoadMore && !isLoadingMore) {
	    if (height > PULL_LOAD_MORE_DELTA) {
		footerView.setState(QwCanDeleteRefreshListViewFooter.STATE_READY);
	    } else {
		footerView.setState(QwCanDeleteRefreshListViewFooter.STATE_NORMAL);
	    }
	}
	footerView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
	int bottomMargin = footerView.getBottomMargin();
	// Only a positive margin is animated back toward zero.
	if (bottomMargin > 0) {
	    mScrollBack = SCROLLBACK_FOOTER;
	    scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
		    SCROLL_DURATION);
	    invalidate();
	}
    }

    private void startLoadMore() {
	// Set before the listener is called, so updateFooterHeight stops changing the label while
	// loading.
	isLoadingMore = true;
	footerView.setState(QwCanDeleteRefreshListViewFooter.STATE_LOADING);
	if (mCanDeleteRefresListViewListener != null) {
	    mCanDeleteRefresListViewListener.onLoadMore();
	}
    }

    public void setCanDeleteRefresListViewListener(
	    ICanDeleteRefresListViewListener canDeleteListener) {
	mCanDeleteRefresListViewListener = canDeleteListener;
    }

    /**
     * Receives the refresh and load-more triggers; the implementer calls stopRefresh or
     * stopLoadMore when the work is done.
     */
    public interface ICanDeleteRefresListViewListener {
	public void onRefresh();

	public void onLoadMore();
    }

    public void setFooterShowTxt(String showTxt) {
	footerView.setFooterTxt(showTxt);
    }

    /**
     * 接入上下拉刷新的接口
     */
    private CanDeleteRefreshListViewPullI canDeleteRefreshListViewPullI;

    /**
     * Optional hook called on every move event that changes the header or footer, not only on
     * release.
     */
    public interface CanDeleteRefreshListViewPullI {
	/**
	 * 上拉刷新数据方法
	 */
	public void pullUpRefreshData();

	/**
	 * 下拉刷新数据方法
	 */
	public void pullDownRefreshData();
    }

    private void pullUpRefresh() {
	if ((this.canDeleteRefreshListViewPullI) != null) {
	    canDeleteRefreshListViewPullI.pullUpRefreshData();
	}
    }

    private void pullDownRefresh() {
	if ((this.canDeleteRefreshListViewPullI) != null) {
	    canDeleteRefreshListViewPullI.pullDownRefreshData();
	}
    }

    public CanDeleteRefreshListViewPullI getCanDeleteRefreshListViewPullI() {
	return canDeleteRefreshListViewPullI;
    }

    public void setCanDeleteRefreshListViewPullI(
	    CanDeleteRefreshListViewPullI canDeleteRefreshListViewPullI) {
	this.canDeleteRefreshListViewPullI = canDeleteRefreshListViewPullI;
    }

}
