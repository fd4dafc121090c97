/*
 * Holds its children as full-width pages side by side and moves between them by scrolling the
 * container itself, not by moving the children. A drag scrolls with the finger, clamped to the
 * first and last page. On release, a fast fling moves one page in the fling direction; otherwise
 * the nearest page is chosen. A Scroller animates there through computeScroll. mCurScreen is the
 * page index shared by measuring, snapping and fling decisions, and the listener hears of it only
 * when it changes.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动切换的页面容器：每个子View占满一屏，横向排列，手指滑动后停在最近的一屏
 */
public class SwitchLayout extends ViewGroup {

    /**
     * 页面切换监听
     */
    public interface OnViewChangeListener {
        /**
         * @param index 切换后的页面序号
         */
        void onViewChange(int index);
    }

    /** 快速滑动翻页的速度阈值（像素/秒） */
    private static final int SNAP_VELOCITY = 600;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Index of the current page; onMeasure scrolls back to it, so a size change keeps that page in
     * view.
     */
    private int mCurScreen = 0;
    private float mLastMotionX;
    /**
     * Set once a horizontal move passes the touch slop, or on a down while a snap animation is
     * still running.
     */
    private boolean mIsBeingDragged = false;
    private int mTouchSlop;
    private OnViewChangeListener mOnViewChangeListener;

    public SwitchLayout(Context context) {
        super(context);
        init(context);
    }

    public SwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child gets the container's own measure specs, so each page is measured at the
            // container's size.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        scrollTo(mCurScreen * MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int left = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children take no slot; each other child is placed one container width to the
            // right of the previous one.
            if (child.getVisibility() != View.GONE) {
                child.layout(left, 0, left + width, height);
                left += width;
            }
        }
    }

    /**
     * 滑动到距离最近的一屏
     */
    private void snapToDestination() {
        int width = getWidth();
        if (width == 0) {
            return;
        }
        // Adding half a width rounds to the nearest page: with width 1000 and scrollX 1600, (1600
        // + 500) / 1000 = 2, while scrollX 1400 gives 1.
        snapToScreen((getScrollX() + width / 2) / width);
    }

    /**
     * 滑动到指定的一屏
     */
    private void snapToScreen(int whichScreen) {
        // Clamps to the valid range; with no children the upper bound is -1, so the result is page
        // 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        if (delta != 0) {
            // Duration is 2 ms per pixel, so a 500 px snap takes one second.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            invalidate();
        }
        // The listener hears only real page changes, not a snap back to the same page.
        if (whichScreen != mCurScreen) {
            mCurScreen = whichScreen;
            if (mOnViewChangeListener != null) {
                mOnViewChangeListener.onViewChange(mCurScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Keeps requesting redraws until the Scroller finishes, and each frame applies the
            // next offset.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // A down during a running snap is intercepted at once, so the finger can catch the
                // moving pages.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child and sends it to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta, which scrolls toward later pages.
                int deltaX = (int) (mLastMotionX - x);
                int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                // The scroll is clamped between page 0 and the last page's offset, so dragging
                // cannot overscroll either end.
                int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
                scrollTo(target, 0);
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                // The 1000 unit above makes velocity pixels per second; a positive value means the
                // finger moved right.
                int velocityX = (int) mVelocityTracker.getXVelocity();
                // A release faster than 600 px/s to the right goes back one page, and one to the
                // left goes forward one page, unless already at that end; slower releases snap to
                // the nearest page.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    snapToDestination();
                }
                // The tracker is recycled and cleared, so the next touch obtains a fresh one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        // Always consumes the event, so this view keeps receiving the rest of the gesture.
        return true;
    }
}
