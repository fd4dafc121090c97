/*
 * Shows a list whose rows share one horizontal offset, kept in the DataAdapter, so that each row's
 * second child and the title row's second child slide sideways together while the first child
 * stays in place. Horizontal drags reach the GestureDetector's onScroll, which moves the offset. A
 * quick horizontal lift starts a Scroller fling that computeScroll applies frame by frame, and
 * alignItem pushes the current offset onto every visible row. onInterceptTouchEvent holds back the
 * down event and slow moves, then replays them into onTouchEvent once the gesture is fast enough
 * to claim. Flags set during a gesture decide whether the lift may still click a row or open the
 * context menu.
 */
package com.wellebex.hybrid.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class HybridListContainner extends PaggingListView implements
        PaggingListView.OnPageMovedListener {

    /**
     * Registers itself as its own page-moved listener and sets a default text size of 18, which
     * setAdapter hands to the adapter. It also builds the gesture detector, whose callbacks share
     * the offset, the flags and the scroller with onTouchEvent.
     */
    public HybridListContainner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPageMovedListener(this);
        contentTextSize = 18.0f;
        scroller = new Scroller(context);
        mGestureDetector = new GestureDetector(
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        // distanceX is the change since the last event and is positive when the
                        // finger moves left, so adding it moves the content left like the finger.
                        // Example: offset 100 plus distanceX 30 gives 130, capped at
                        // getMaxLength() - margin. A result below zero leaves the offset
                        // unchanged, but the event is still consumed.
                        int offsetX = dataAdapter.getOffsetX();
                        shouldShowContextMenu = false;
                        // Only a mostly horizontal step is handled here. Returning false for a
                        // vertical step lets onTouchEvent pass the event on to the list's own
                        // vertical scrolling.
                        if (Math.abs(distanceX) > Math.abs(distanceY)) {
                            // Clears any row press that the down event started, so sliding
                            // sideways does not leave a row highlighted.
                            cancelSelect(e2);
                            offsetX += (int) distanceX;
                            if (offsetX >= 0) {
                                if (offsetX > dataAdapter.getMaxLength()
                                        - margin) {
                                    offsetX = dataAdapter.getMaxLength()
                                            - margin;
                                }
                                // A running fling is stopped and its end position applied before
                                // the drag offset, so computeScroll no longer moves the rows under
                                // the finger.
                                if (!scroller.isFinished()) {
                                    scroller.abortAnimation();
                                    dataAdapter.setOffsetX(scroller
                                            .getFinalX());
                                    alignItem();
                                }
                                dataAdapter.setOffsetX(offsetX);
                                alignItem();
                                // Marks the gesture as a horizontal drag; on lift, onTouchEvent
                                // reads this to block the row click and the context menu.
                                gestureScroll = true;
                                requestLayout();
                                invalidate();
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // The only place that allows the context menu; any drag or horizontal
                        // fling in the same gesture clears it again.
                        shouldShowContextMenu = true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        // Paging back is only considered when the first row is visible and the
                        // view is not scrolled. The fling must be downward, faster than 200 px/s
                        // vertically and slower than 200 px/s horizontally, and scrollActionJug
                        // must not yet be set.
                        int firstVisiblePosition = getFirstVisiblePosition();
                        if (firstVisiblePosition == 0) {
                            // 惯性滑动速度超过200则进行翻页处理
                            if (Math.abs(velocityY) > 200 && Math.abs(velocityX) < 200 && velocityY > 0
                                    && getScrollY() == 0 && !scrollActionJug) {
                                movePrevious();
                                scrollActionJug = true;
                                // onFling runs inside the detector call on the lift event, before
                                // the ACTION_UP branch of onTouchEvent, so this flag stops that
                                // branch from paging back a second time.
                                isFling = true;
                            }
                        }
                        // Returning false leaves the lift unconsumed, so the list's own handling
                        // still runs.
                        return false;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }
                });
    }

    /**
     * Copies of moves that onInterceptTouchEvent buffers while the gesture is still too slow to
     * claim; each copy is recycled after it is replayed.
     */
    ArrayList<MotionEvent> mEventList;
    /**
     * Per-gesture tracker for the intercept decision, separate from the velocityTracker that
     * onTouchEvent uses.
     */
    VelocityTracker mVelocityTracker;
    /**
     * Copy of the down event seen by onInterceptTouchEvent, replayed into onTouchEvent before the
     * first later event that arrives there.
     */
    MotionEvent mDownEvent;

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The offset, widths and text size all live on a DataAdapter, so any other adapter throws.
        if (!(adapter instanceof DataAdapter)) {
            throw new RuntimeException("must use DataAdapter");
        }
        dataAdapter = (DataAdapter) adapter;
        dataAdapter.setTextSize(contentTextSize);
        // Stops any fling and resets the offset to 0, so a new data set starts unscrolled and
        // computeScroll cannot write an old position into it.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        dataAdapter.setOffsetX(0);
        alignItem();
        super.setAdapter(adapter);
    }

    /**
     * The margin is subtracted from the adapter's max length to give the largest offset allowed
     * for drags and flings.
     */
    public void setMargin(int m) {
        margin = m;
    }

    void clearDownEvent() {
        if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
            mEventList = new ArrayList<>();
        }

        mVelocityTracker.addMovement(ev);

        // Units of 1000 give pixels per second, the unit of the 150 threshold below.
        mVelocityTracker.computeCurrentVelocity(1000);

        float velocityX = mVelocityTracker.getXVelocity();

        float velocityY = mVelocityTracker.getYVelocity();

        System.out.println("velocityX  : " + velocityX + "  , velocityY : " + velocityY);

        boolean result = false;


        // Switches on the raw action, so a second finger's pointer events, like cancel, fall to
        // default and are intercepted.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down is not intercepted and still reaches the children; a copy is kept for
                // replay.
                mDownEvent = MotionEvent.obtain(ev);
                break;
            case MotionEvent.ACTION_MOVE:

                // Example: a move tracked at 200 px/s horizontally exceeds 150, so the list claims
                // the gesture. It first feeds itself the buffered slower moves in order, so its
                // detector sees the whole path.
                if (Math.abs(velocityX) > 150 || Math.abs(velocityY) > 150) {
                    result = true;
                    // 速度足够时拦截，并把缓存的事件补交给自身处理
                    for (int i = 0; i < mEventList.size(); i++) {
                        MotionEvent event = mEventList.get(i);
                        onTouchEvent(event);
                        event.recycle();
                    }

                    mEventList.clear();
                } else {
                    MotionEvent event = MotionEvent.obtain(ev);
                    mEventList.add(event);
                }

                break;
            case MotionEvent.ACTION_UP:
                // Ends tracking for this gesture. If the down copy is still held, nothing claimed
                // the gesture and the lift goes to the child; otherwise the lift is intercepted.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mEventList.clear();
                mEventList = null;
                if (mDownEvent != null) {
                    clearDownEvent();
                } else {
                    result = true;
                }
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Drives horizontal flings of the shared offset; only its X axis is used.
     */
    Scroller scroller;

    @Override
    public void computeScroll() {
        // computeScrollOffset advances the fling, and the postInvalidate in alignItem schedules
        // the next call, which keeps the animation running until it finishes. Negative positions
        // are clamped to 0.
        if (scroller.computeScrollOffset()) {
            int offsetX = scroller.getCurrX();
            if (offsetX < 0) {
                offsetX = 0;
            }
            dataAdapter.setOffsetX(offsetX);
            alignItem();
        }
    }


    private GestureDetector mGestureDetector;
    private boolean gestureScroll = false;
    private boolean isFling = false;
    private int margin = 0;
    VelocityTracker velocityTracker;
    private boolean shouldShowContextMenu = false;
    /**
     * Cleared when the gesture ends as a drag or horizontal fling, so that performItemClick
     * ignores the click the list would fire on lift.
     */
    private boolean needPerform = true;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Replays the held down event before the first non-down event, so the detector and the
        // list see a complete gesture even when the intercept claimed it late. The copy is cleared
        // before the recursive call, so it is replayed only once.
        if (mDownEvent != null && ev.getAction() != MotionEvent.ACTION_DOWN) {
            MotionEvent downEvent = MotionEvent.obtain(mDownEvent);
            clearDownEvent();
            onTouchEvent(downEvent);
            downEvent.recycle();
        }

        System.out.println("onTouchEvent action is :" + ev.getAction());

        // Reset before the detector runs, so isFling only reports a page-back fling found on this
        // same event.
        isFling = false;
        boolean needCancel = false;
        boolean result = false;
        boolean needCallSuper = true;
        // The detector consumes only a horizontal drag; the list's own handling is then skipped,
        // so it neither scrolls vertically nor presses a row.
        if (mGestureDetector.onTouchEvent(ev)) {
            needCallSuper = false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                gestureScroll = false;
                needPerform = true;
                // A touch that stops a running fling settles the offset at the fling's end and
                // cancels the press, so it acts as a stop rather than a tap.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    dataAdapter.setOffsetX(scroller.getFinalX());
                    needCancel = true;
                }
                {
                    alignItem();
                }

                int x = (int) ev.getX();
                int y = (int) ev.getY();

                int motionPosition = pointToPosition(x, y);
                // Remembers the row under the finger for cancelSelect, which is the only place
                // that clears it.
                if (selectView == null) {
                    selectView = getChildAt(motionPosition - getFirstVisiblePosition());
                }
                // With no rows, the list's own handling is skipped below, so returning true here
                // is what keeps later events of the gesture coming.
                if (dataAdapter.getCount() == 0) {
                    result = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Any move cancels the press and drops the held down event, so it can no longer be
                // replayed.
                needCancel = true;
                clearDownEvent();
                break;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000);

                float velocityX = velocityTracker.getXVelocity();

                float velocityY = velocityTracker.getYVelocity();

                velocityTracker.recycle();
                velocityTracker = null;

                if (gestureScroll) {
                    shouldShowContextMenu = false;
                    needCancel = true;
                    needPerform = false;
                }

                // 惯性滑动幅度超过200则进行翻页处理
                if (dataAdapter.getCount() == 0 && !isFling) {
                    // Runs only for an empty list and only when onFling did not page back on this
                    // lift, using the same downward 200 px/s rule.
                    if (Math.abs(velocityY) > 200 && Math.abs(velocityX) < 200 && velocityY > 0) {
                        movePrevious();
                    }
                }

                // Example: a lift at velocityX -800 and velocityY 100 passes both tests and flings
                // from the current offset at +800 px/s, bounded from 0 to getMaxLength() - margin.
                // The negation makes a leftward swipe raise the offset, like a leftward drag. The
                // early return skips the list's lift handling and cancelSelect.
                if (Math.abs(velocityX) > 50 && Math.abs(velocityY) < Math.abs(velocityX)) {
                    scroller.fling(dataAdapter.getOffsetX(),
                            0, (int) (-velocityX), 0, 0,
                            dataAdapter.getMaxLength() - margin, 0, 0);
                    shouldShowContextMenu = false;
                    postInvalidate();
                    needPerform = false;
                    return true;
                }
            }
            break;
            default:
                break;
        }
        // The list's own handling runs only when there are rows and the detector did not take the
        // event. Exceptions it throws are printed and dropped, which leaves result false.
        if (dataAdapter.getCount() != 0) {
            if (needCallSuper) {
                try {
                    result = super.onTouchEvent(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (needCancel) {
            cancelSelect(ev);
        }
        return result;
    }

    private float contentTextSize;

    /**
     * Every row must be a ViewGroup. The values are also stored on the adapter for rows it builds
     * later. Note that setPadding takes its arguments in the order left, top, right, bottom.
     */
    public void setContentPadding(int top, int bottom, int left, int right) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup group = (ViewGroup) getChildAt(i);
            group.setPadding(left, top, right, bottom);
        }
        dataAdapter.setPadding(top, bottom, left, right);
        dataAdapter.setWidthPadding(left + right);
    }

    /**
     * Every row must be a ViewGroup with at least two children, and only child 1 is scrolled, so
     * child 0 stays in place. The title's child 1 follows only when some row actually moved or
     * there are no rows.
     */
    private void alignItem() {
        boolean hasScroll = false;
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup group = (ViewGroup) getChildAt(i);
            View itemView = group.getChildAt(1);

            // 如果有滑动行为触发变量变true
            if (itemView.getScrollX() != dataAdapter.getOffsetX()) {
                hasScroll = true;
            }

            itemView.scrollTo(dataAdapter.getOffsetX(), 0);
        }

        // 如果是有滑动行为或者为空数据无法进行数据处理只能在表头进行触发
        if ((hasScroll || dataAdapter.getCount() == 0)
                && titleLayout != null
                && titleLayout.getChildAt(1) instanceof ViewGroup) {
            titleLayout.getChildAt(1).scrollTo(dataAdapter.getOffsetX(), 0);
        }
        postInvalidate();
    }

    private DataAdapter dataAdapter;
    private View selectView;
    int offset = 0;
    /**
     * Set through setTitle; its child 1 is scrolled together with the rows.
     */
    LinearLayout titleLayout;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (dataAdapter != null) {
            // Gives the adapter the list's measured width after each layout pass.
            dataAdapter.setWidth(getMeasuredWidth());
        }
    }

    @Override
    public void createContextMenu(ContextMenu menu) {
        // The menu is built only after a long press that no drag or horizontal fling followed.
        if (shouldShowContextMenu) {
            super.createContextMenu(menu);
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Suppresses the click that follows a drag or horizontal fling by reporting it as not
        // handled.
        return needPerform ? super.performItemClick(view, position, id)
                : false;
    }

    public void setTitle(LinearLayout view) {
        titleLayout = view;
    }

    /**
     * Clears the pressed and selected state on the list, on the row under the event, on the
     * selected view and on the row saved at down.
     */
    private void cancelSelect(MotionEvent ev) {
        this.setPressed(false);
        this.setSelected(false);
        View motionView = null;
        int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
        motionView = getSelectedView();
        View view = getChildAt(pos - getFirstVisiblePosition());
        if (view != null) {
            view.setPressed(false);
            view.setSelected(false);
        }
        if (motionView != null) {
            motionView.setSelected(false);
            motionView.setPressed(false);
        }
        if (selectView != null) {
            selectView.setPressed(false);
            selectView.setSelected(false);
            selectView = null;
        }
        // 移除AbsListView中待执行的点击检测，避免滑动后仍出现按下效果
        try {
            // Reads the framework's private field by reflection. If the field is missing or cannot
            // be accessed, the exception is printed and only the state changes above take effect.
            Field field = AbsListView.class.getDeclaredField("mPendingCheckForTap");
            field.setAccessible(true);
            Runnable runnable = (Runnable) field.get(this);
            if (runnable != null) {
                removeCallbacks(runnable);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Page callbacks from OnPageMovedListener. Both bodies are empty here, so the page-back calls
     * in onFling and onTouchEvent do nothing unless a subclass overrides them.
     */
    @Override
    public void movePrevious() {
    }

    @Override
    public void moveNext() {
    }
}
