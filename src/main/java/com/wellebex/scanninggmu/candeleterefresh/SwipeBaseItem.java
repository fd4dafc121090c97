/*
 * A FrameLayout whose last child (the surface) can be dragged aside to reveal its first child (the
 * bottom view) from one configured edge. A ViewDragHelper captures only the surface and clamps it
 * between the closed position at the padding origin and the open position one drag distance away.
 * On release it settles the surface at whichever end velocity and distance choose. mEventStatus
 * keeps the last reported Open/Close/Middle state; layout keeps open items open, and listeners are
 * told when it changes. A tap without a drag closes an open item or clicks the enclosing
 * AdapterView row.
 */
package com.wellebex.scanninggmu.candeleterefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.wellebex.scanninggmu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可滑动的列表项：第一个子View是底层（删除按钮），第二个子View是表层（内容）。
 * 拖动表层露出底层，松手后根据位置/速度打开或关闭。
 */
public class SwipeBaseItem extends FrameLayout {

	/** 拖动方向：露出底层的一边 */
	private static final int EDGE_LEFT = 0;
	/**
	 * These values are compared with the drag_edge attribute read in the constructor. LEFT and
	 * RIGHT make the drag horizontal; TOP and BOTTOM make it vertical.
	 */
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_TOP = 2;
	private static final int EDGE_BOTTOM = 3;

	/** 底层显示方式：固定在下面 / 跟随表层拉出 */
	private static final int SHOW_PULL_OUT = 1;

	/**
	 * Middle means the surface sits between its closed and open positions, for example mid-drag or
	 * mid-settle.
	 */
	private enum Status {
		Open, Close, Middle
	}

	private final ViewDragHelper mDragHelper;
	private final int mTouchSlop;
	/**
	 * Four times the system minimum fling speed, so only a firm flick overrides the half-way
	 * distance rule on release.
	 */
	private final float mMinFlingVelocity;

	private int mDragEdge = EDGE_RIGHT;
	private int mShowMode = SHOW_PULL_OUT;
	/**
	 * Subtracted from the bottom view's width or height to shorten the drag distance; see
	 * getDragDistance.
	 */
	private float mHorizontalSwipeOffset;
	private float mVerticalSwipeOffset;

	private final List<SwipeOnListenerI> mSwipeListeners = new ArrayList<SwipeOnListenerI>();
	private final List<SwipeLayoutOnListenerI> mLayoutListeners = new ArrayList<SwipeLayoutOnListenerI>();

	/**
	 * The last status reported to listeners. onLayout places the surface open only when this is
	 * Open.
	 */
	private Status mEventStatus = Status.Close;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, used to tell a tap from a drag.
	 */
	private float mDownX;
	private float mDownY;

	public SwipeBaseItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeBaseItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDragHelper = ViewDragHelper.create(this, mDragHelperCallback);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeItem);
		mDragEdge = a.getInt(R.styleable.SwipeItem_drag_edge, EDGE_RIGHT);
		mShowMode = a.getInt(R.styleable.SwipeItem_show_mode, SHOW_PULL_OUT);
		mHorizontalSwipeOffset = a.getDimension(R.styleable.SwipeItem_horizontalSwipeOffset, 0);
		mVerticalSwipeOffset = a.getDimension(R.styleable.SwipeItem_verticalSwipeOffset, 0);
		a.recycle();
	}

	public void addSwipeListener(SwipeOnListenerI l) {
		mSwipeListeners.add(l);
	}

	public void addOnLayoutListener(SwipeLayoutOnListenerI l) {
		mLayoutListeners.add(l);
	}

	/**
	 * Takes the first child, while getSurfaceView takes the last. With more than two children, the
	 * ones in between belong to neither.
	 */
	private View getBottomView() {
		return getChildAt(0);
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	private boolean isHorizontal() {
		return mDragEdge == EDGE_LEFT || mDragEdge == EDGE_RIGHT;
	}

	/** 表层可拖动的距离 */
	private int getDragDistance() {
		View bottom = getBottomView();
		if (bottom == null) {
			return 0;
		}
		// Example: a bottom view 200 px wide with a 40 px horizontal offset gives 160 px. An
		// offset larger than the view clamps the distance to 0, so the surface cannot move.
		int distance = isHorizontal() ? bottom.getMeasuredWidth() - (int) mHorizontalSwipeOffset
				: bottom.getMeasuredHeight() - (int) mVerticalSwipeOffset;
		return Math.max(distance, 0);
	}

	/** 表层在打开或关闭时的位置 */
	private Rect computeSurfaceRect(boolean open) {
		int l = getPaddingLeft();
		int t = getPaddingTop();
		if (open) {
			int d = getDragDistance();
			// The surface moves away from the drag edge by the drag distance. For example,
			// EDGE_RIGHT with 160 px and no padding puts its left at -160, uncovering the right
			// side.
			switch (mDragEdge) {
			case EDGE_LEFT:
				l += d;
				break;
			case EDGE_RIGHT:
				l -= d;
				break;
			case EDGE_TOP:
				t += d;
				break;
			default:
				t -= d;
				break;
			}
		}
		View surface = getSurfaceView();
		return new Rect(l, t, l + surface.getMeasuredWidth(), t + surface.getMeasuredHeight());
	}

	/** 底层的位置：固定在边上，或紧贴表层 */
	private Rect computeBottomRect(Rect surface) {
		View bottom = getBottomView();
		int bw = bottom.getMeasuredWidth();
		int bh = bottom.getMeasuredHeight();
		int l;
		int t = getPaddingTop();
		// In pull-out mode the bottom view is glued to the surface's edge and travels with it.
		// With any other show mode it stays fixed against the drag edge inside the padding.
		if (mShowMode == SHOW_PULL_OUT) {
			switch (mDragEdge) {
			case EDGE_LEFT:
				l = surface.left - bw;
				break;
			case EDGE_RIGHT:
				l = surface.right;
				break;
			case EDGE_TOP:
				l = surface.left;
				t = surface.top - bh;
				break;
			default:
				l = surface.left;
				t = surface.bottom;
				break;
			}
		} else {
			l = mDragEdge == EDGE_RIGHT ? getMeasuredWidth() - getPaddingRight() - bw : getPaddingLeft();
			if (mDragEdge == EDGE_BOTTOM) {
				t = getMeasuredHeight() - getPaddingBottom() - bh;
			}
		}
		return new Rect(l, t, l + bw, t + bh);
	}

	/**
	 * The surface is laid out first because the bottom rectangle is computed from the surface's
	 * new bounds.
	 */
	private void layoutTo(Rect surfaceRect) {
		getSurfaceView().layout(surfaceRect.left, surfaceRect.top, surfaceRect.right, surfaceRect.bottom);
		Rect bottomRect = computeBottomRect(surfaceRect);
		getBottomView().layout(bottomRect.left, bottomRect.top, bottomRect.right, bottomRect.bottom);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The FrameLayout pass places the children normally. layoutTo then overrides the surface
		// and bottom positions.
		super.onLayout(changed, left, top, right, bottom);
		// With fewer than two children there is no bottom/surface pair to arrange.
		if (getChildCount() < 2) {
			return;
		}
		layoutTo(computeSurfaceRect(mEventStatus == Status.Open));
		for (SwipeLayoutOnListenerI l : mLayoutListeners) {
			l.onLayout(this);
		}
	}

	public void open(boolean smooth, boolean notify) {
		moveTo(computeSurfaceRect(true), smooth, notify);
	}

	public void close() {
		close(true, true);
	}

	public void close(boolean smooth, boolean notify) {
		moveTo(computeSurfaceRect(false), smooth, notify);
	}

	/**
	 * A smooth move only starts a ViewDragHelper animation. computeScroll keeps it running, and
	 * each step reaches onViewPositionChanged, which notifies listeners, so notify has no effect
	 * on this path. An instant move lays out at once, then either notifies or just records the new
	 * status silently.
	 */
	private void moveTo(Rect rect, boolean smooth, boolean notify) {
		View surface = getSurfaceView();
		if (surface == null) {
			return;
		}
		if (smooth) {
			if (mDragHelper.smoothSlideViewTo(surface, rect.left, rect.top)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		} else {
			layoutTo(rect);
			if (notify) {
				dispatchSwipeEvent();
			} else {
				mEventStatus = getOpenStatus();
			}
			invalidate();
		}
	}

	/**
	 * Compares the surface's top-left with the closed position (the padding origin) and the open
	 * rectangle; any other spot is Middle. Close is checked first, so a zero drag distance reports
	 * Close.
	 */
	private Status getOpenStatus() {
		View surface = getSurfaceView();
		int l = surface.getLeft();
		int t = surface.getTop();
		if (l == getPaddingLeft() && t == getPaddingTop()) {
			return Status.Close;
		}
		Rect open = computeSurfaceRect(true);
		if (l == open.left && t == open.top) {
			return Status.Open;
		}
		return Status.Middle;
	}

	/** 按表层位置的变化通知监听者 */
	private void dispatchSwipeEvent() {
		View surface = getSurfaceView();
		Status status = getOpenStatus();
		Status last = mEventStatus;
		mEventStatus = status;
		for (SwipeOnListenerI l : mSwipeListeners) {
			l.onUpdate(this, surface.getLeft() - getPaddingLeft(), surface.getTop() - getPaddingTop());
		}
		// onUpdate fires on every call, but the start and finish callbacks fire only when the
		// status changed. A jump from Close straight to Open gives onStartOpen and onOpen in one
		// pass; Middle to Open gives only onOpen.
		if (status == last) {
			return;
		}
		for (SwipeOnListenerI l : mSwipeListeners) {
			if (last == Status.Close) {
				l.onStartOpen(this);
			} else if (last == Status.Open) {
				l.onStartClose(this);
			}
			if (status == Status.Open) {
				l.onOpen(this);
			} else if (status == Status.Close) {
				l.onClose(this);
			}
		}
	}

	private final ViewDragHelper.Callback mDragHelperCallback = new ViewDragHelper.Callback() {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the surface can be grabbed; the bottom view just follows it or stays put.
			return child == getSurfaceView();
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A range is reported only along the drag axis. ViewDragHelper uses it when deciding
			// whether movement has passed the touch slop.
			return isHorizontal() ? getDragDistance() : 0;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return isHorizontal() ? 0 : getDragDistance();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			int start = getPaddingLeft();
			if (mDragEdge == EDGE_LEFT) {
				// Example with EDGE_LEFT, no padding and a 160 px distance: a requested left of
				// 200 clamps to 160, and -20 clamps to 0. With a vertical drag edge, the
				// horizontal position stays pinned at the padding.
				return Math.max(start, Math.min(left, start + getDragDistance()));
			} else if (mDragEdge == EDGE_RIGHT) {
				return Math.max(start - getDragDistance(), Math.min(left, start));
			}
			return start;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			int start = getPaddingTop();
			if (mDragEdge == EDGE_TOP) {
				return Math.max(start, Math.min(top, start + getDragDistance()));
			} else if (mDragEdge == EDGE_BOTTOM) {
				return Math.max(start - getDragDistance(), Math.min(top, start));
			}
			return start;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// The drag helper moves only the surface, so in pull-out mode the bottom view is
			// re-laid next to it on every step.
			if (mShowMode == SHOW_PULL_OUT) {
				View surface = getSurfaceView();
				Rect bottomRect = computeBottomRect(new Rect(surface.getLeft(), surface.getTop(),
						surface.getRight(), surface.getBottom()));
				getBottomView().layout(bottomRect.left, bottomRect.top, bottomRect.right, bottomRect.bottom);
			}
			if (dx != 0 || dy != 0) {
				// 开始横向拖动后，不让列表拦截事件
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			// Runs for drags and settle animations alike, keeping mEventStatus and the listeners
			// in step with the surface.
			dispatchSwipeEvent();
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			for (SwipeOnListenerI l : mSwipeListeners) {
				l.onHandRelease(SwipeBaseItem.this, xvel, yvel);
			}
			// 朝打开方向的速度和位移
			float vel;
			int moved;
			switch (mDragEdge) {
			case EDGE_LEFT:
				vel = xvel;
				moved = releasedChild.getLeft() - getPaddingLeft();
				break;
			case EDGE_RIGHT:
				vel = -xvel;
				moved = getPaddingLeft() - releasedChild.getLeft();
				break;
			case EDGE_TOP:
				vel = yvel;
				moved = releasedChild.getTop() - getPaddingTop();
				break;
			default:
				vel = -yvel;
				moved = getPaddingTop() - releasedChild.getTop();
				break;
			}
			// The item opens on a fast fling toward open. Otherwise, unless flung fast toward
			// closed, it opens only past half the distance. Example with EDGE_RIGHT and 160 px: a
			// slow release at left -100 gives moved 100, which is more than 80, so it opens.
			boolean open = vel > mMinFlingVelocity
					|| (vel >= -mMinFlingVelocity && moved > getDragDistance() / 2);
			Rect rect = computeSurfaceRect(open);
			mDragHelper.settleCapturedViewAt(rect.left, rect.top);
			ViewCompat.postInvalidateOnAnimation(SwipeBaseItem.this);
		}
	};

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Advances the settle animation each frame until ViewDragHelper reports it has finished.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Lets the drag helper take the gesture away from child views once it detects a drag on
		// the surface.
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = event.getRawX();
			mDownY = event.getRawY();
		}
		mDragHelper.processTouchEvent(event);
		// The gesture counts as a tap when the finger lifts within the touch slop of where it went
		// down, on both axes.
		if (action == MotionEvent.ACTION_UP && Math.abs(event.getRawX() - mDownX) < mTouchSlop
				&& Math.abs(event.getRawY() - mDownY) < mTouchSlop) {
			// 轻点：打开状态下关闭，否则当作列表项点击
			if (mEventStatus == Status.Close) {
				performAdapterViewItemClick();
			} else {
				close();
			}
		}
		// Always consumes the event, so this view keeps receiving the rest of the gesture.
		return true;
	}

	private void performAdapterViewItemClick() {
		ViewParent parent = getParent();
		View child = this;
		// Climbs to the ancestor directly under the AdapterView, which is the row whose position
		// the list knows. Without an AdapterView ancestor, nothing happens.
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			child = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> view = (AdapterView<?>) parent;
			int position = view.getPositionForView(child);
			if (position != AdapterView.INVALID_POSITION) {
				view.performItemClick(child, position, view.getItemIdAtPosition(position));
			}
		}
	}
}
