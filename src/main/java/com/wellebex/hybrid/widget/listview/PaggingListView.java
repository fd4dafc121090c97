/*
 * Turns scrolling past either end of a ListView into page-turn callbacks. A touch listener records
 * where the finger went down. On each move or release it sets the direction flag and clears a
 * one-shot guard. When a touch scroll begins, the scroll listener saves the screen Y of the edge
 * child for that direction. When scrolling goes idle or starts a fling, it fires moveNext or
 * movePrevious if the end item of the data is visible, that child has not moved on screen, and the
 * guard is clear. Each constructor installs the same three listeners and then calls init.
 */
package com.wellebex.hybrid.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PaggingListView extends ListView {
    /**
     * Callbacks raised once per edge gesture: moveNext when the bottom of the data is reached,
     * movePrevious at the top.
     */
    public interface OnPageMovedListener {
        public void moveNext();

        public void movePrevious();
    }

    protected short PAGE_SIZE = 20;

    /**
     * Y of the last ACTION_DOWN in view coordinates; each later move or release is compared with
     * it to pick the direction.
     */
    private int touchY = 0;
    /**
     * True when the finger is above where it went down, so the content is pushed toward its end;
     * init starts it as true.
     */
    private boolean isMoveDown;
    private OnPageMovedListener onPageMovedListener;

    /**
     * Screen Y of the last visible child, saved when a touch scroll starts; if it is unchanged
     * when scrolling stops, the list could not move any further.
     */
    private int lastChildYPosition;
    int firstChildYPosition;
    /**
     * Guard that lets a page callback fire only once until the next touch move or release clears
     * it.
     */
    boolean scrollActionJug = false;

    private OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int eventaction = event.getAction();

            switch (eventaction) {
                case MotionEvent.ACTION_DOWN: {
                    Log.d("NewsListView", " touch Y");
                    touchY = (int) event.getY();
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // A smaller Y means the finger moved up; an equal Y counts as not moving down.
                    if (event.getY() < touchY) {
                        isMoveDown = true;
                    } else {
                        isMoveDown = false;
                    }
                    scrollActionJug = false;
                }
                break;

                case MotionEvent.ACTION_MOVE:
                    if (event.getY() < touchY) {
                        isMoveDown = true;
                    } else {
                        isMoveDown = false;
                    }    scrollActionJug = false;
                    break;

                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so ListView still scrolls normally.
            return false;
        }
    };

    private OnKeyListener onKeyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (event.getRepeatCount() == 0 && event.getAction() != KeyEvent.ACTION_UP) {
                switch (keyCode) {

                    default:

                }
            }

            return false;
        }
    };

    protected OnScrollListener onScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (view != null) {
                int currentBottom = 0;
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        int current = 0;
                        int[] pos = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE };
                        if (isMoveDown) {
                            // ViewGroup.getChildAt returns null for an out-of-range index, such as
                            // -1 when there are no children, so the null check skips the snapshot
                            // on an empty list.
                            current = view.getChildCount();
                            if (view.getChildAt(current - 1) != null) {
                                view.getChildAt(current - 1).getLocationOnScreen(pos);
                                lastChildYPosition = pos[1];
                            }
                        } else {
                            current = 0;
                            if (view.getChildAt(current) != null) {
                                view.getChildAt(current).getLocationOnScreen(pos);
                                firstChildYPosition = pos[1];
                            }
                        }
                        break;
                    // A bottom turn needs three things at once: the last adapter item is visible,
                    // the last child is at the same screen Y saved at touch start, and the guard
                    // is clear. Example: with 20 items allNum is 19; if getLastVisiblePosition is
                    // 19 and the child stayed at Y 1800, the list was already at its end and
                    // moveNext fires once.
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // A fresh zeroed array, so if the child is missing pos[1] stays 0 and is
                        // compared as 0.
                        pos = new int[2];
                        if (isMoveDown) {
                            current = view.getChildCount();
                            if (view.getChildAt(current - 1) != null)
                                view.getChildAt(current - 1).getLocationOnScreen(pos);
                            int allNum = view.getCount() - 1;
                            currentBottom = view.getLastVisiblePosition();
                            if (allNum == currentBottom && pos[1] == lastChildYPosition && !scrollActionJug) {
                                scrollActionJug = true;
                                if (onPageMovedListener != null) {
                                    onPageMovedListener.moveNext();
                                }
                            }
                        } else {
                            current = 0;
                            if (view.getChildAt(current) != null)
                                view.getChildAt(current).getLocationOnScreen(pos);
                            // currentBottom is reused for the first visible position; a top turn
                            // needs it to be 0 with the first child unmoved since touch start.
                            currentBottom = view.getFirstVisiblePosition();
                            if (currentBottom == 0 && pos[1] == firstChildYPosition && !scrollActionJug) {
                                scrollActionJug = true;
                                if (onPageMovedListener != null) {
                                    onPageMovedListener.movePrevious();
                                }
                            }
                        }
                        break;
                    // A fling runs the same edge test as idle, and the guard it sets stops the
                    // following idle state from firing the callback a second time.
                    case OnScrollListener.SCROLL_STATE_FLING:
                        pos = new int[2];
                        if (isMoveDown) {
                            current = view.getChildCount();
                            if (view.getChildAt(current - 1) != null)
                                view.getChildAt(current - 1).getLocationOnScreen(pos);
                            int allNum = view.getCount() - 1;
                            currentBottom = view.getLastVisiblePosition();
                            if (allNum == currentBottom && pos[1] == lastChildYPosition && !scrollActionJug) {
                                scrollActionJug = true;
                                if (onPageMovedListener != null) {
                                    onPageMovedListener.moveNext();
                                }
                            }
                        } else {
                            current = 0;
                            if (view.getChildAt(current) != null)
                                view.getChildAt(current).getLocationOnScreen(pos);
                            currentBottom = view.getFirstVisiblePosition();
                            if (currentBottom == 0 && pos[1] == firstChildYPosition && !scrollActionJug) {
                                scrollActionJug = true;
                                if (onPageMovedListener != null) {
                                    onPageMovedListener.movePrevious();
                                }
                            }
                        }
                        break;
                }

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    public PaggingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These setters each hold a single listener, so a later setOnTouchListener or
        // setOnScrollListener call from outside replaces the one installed here and page detection
        // stops.
        this.setOnTouchListener(onTouchListener);
        this.setOnKeyListener(onKeyListener);
        this.setOnScrollListener(onScrollListener);
        init();
    }

    public PaggingListView(Context context) {
        super(context);
        this.setOnTouchListener(onTouchListener);
        this.setOnKeyListener(onKeyListener);
        this.setOnScrollListener(onScrollListener);
        init();
    }

    public PaggingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnTouchListener(onTouchListener);
        this.setOnKeyListener(onKeyListener);
        this.setOnScrollListener(onScrollListener);
        init();
    }

    public boolean isMoveDown() {
        return isMoveDown;
    }

    protected void init() {
        // Runs last in each constructor; the downward default means that, before any touch, the
        // idle check tests the bottom edge.
        isMoveDown = true;
    }

    /**
     * 设置翻页监听器
     * 
     * @param onPageMovedListener 翻页监听器
     */
    public void setOnPageMovedListener(OnPageMovedListener onPageMovedListener) {
        // May be null; each call site checks for null before calling it.
        this.onPageMovedListener = onPageMovedListener;
    }
}
