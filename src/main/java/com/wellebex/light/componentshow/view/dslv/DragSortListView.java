/*
 * A ListView that lets a row be dragged by its handle view and reports where it was dropped. A
 * down touch inside a visible row's handle starts a drag in onInterceptTouchEvent. From then on
 * onTouchEvent moves the row by translation and tracks the row under the finger, and up or cancel
 * ends the drag. Positions given to the listener exclude header rows, and the list is not
 * reordered here.
 */
package com.wellebex.light.componentshow.view.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.wellebex.light.componentshow.R;

/**
 * 可拖动排序的ListView：按住列表项的拖动区域（fav_move_rl）拖动，松开时通过DropListener通知起止位置
 */
public class DragSortListView extends ListView {

	private DropListener mDropListener;
	private boolean mDragEnabled = true;
	/**
	 * True between a successful startDrag and stopDrag. mDragView, mDragFrom and mDownY are only
	 * meaningful while it is set.
	 */
	private boolean mDragging;
	private View mDragView;
	private int mDragFrom = INVALID_POSITION;
	private int mDragTo = INVALID_POSITION;
	private int mDownY;

	public interface DropListener {
		/**
		 * 拖动结束
		 * @param from 拖动项原来的位置
		 * @param to   放下的位置
		 */
		void drop(int from, int to);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting the down event sends the rest of the gesture to onTouchEvent, so the list
		// does not scroll or click while dragging.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDragEnabled && startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		int position = positionAt((int) ev.getX(), (int) ev.getY());
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Outside any row, for example over a divider or past the list end, the last known
				// target is kept.
				if (position != INVALID_POSITION) {
					mDragTo = position;
				}
				// The row follows the finger by its distance from the down point, without changing
				// the layout.
				mDragView.setTranslationY(ev.getY() - mDownY);
				break;
			case MotionEvent.ACTION_UP:
				if (position != INVALID_POSITION) {
					mDragTo = position;
				}
				stopDrag(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag(false);
				break;
			default:
				break;
		}
		return true;
	}

	// 手指下的列表项位置，不计拖动项自身的位移（否则总是落在拖动项上）
	private int positionAt(int x, int y) {
		float translationY = mDragView.getTranslationY();
		mDragView.setTranslationY(0);
		int position = pointToPosition(x, y);
		mDragView.setTranslationY(translationY);
		return position;
	}

	// 按下的位置在列表项的拖动区域内时开始拖动
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		// pointToPosition gives an adapter position, so it is converted to a child index among the
		// visible rows.
		View item = getChildAt(position - getFirstVisiblePosition());
		View handle = item != null ? item.findViewById(R.id.fav_move_rl) : null;
		if (handle == null || !handle.isShown()) {
			return false;
		}
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		// The handle's rect is in its own coordinates. Shifting it into the list's coordinates
		// lets it be compared with the touch point.
		offsetDescendantRectToMyCoords(handle, rect);
		if (!rect.contains(x, y)) {
			return false;
		}
		mDragging = true;
		mDragView = item;
		mDragFrom = position;
		mDragTo = position;
		mDownY = y;
		return true;
	}

	private void stopDrag(boolean isDrop) {
		mDragging = false;
		mDragView.setTranslationY(0);
		mDragView = null;
		int headerCount = getHeaderViewsCount();
		int from = mDragFrom - headerCount;
		// The target is clamped to the data rows. For example, 1 header, 1 footer and getCount()
		// 12 give 10 data rows, so to stays within 0..9 even when dropped on a header or footer.
		int to = Math.min(Math.max(mDragTo - headerCount, 0), getCount() - headerCount - getFooterViewsCount() - 1);
		// A drag that started on a header row gives a negative from and is not reported. A cancel
		// also skips the listener.
		if (isDrop && mDropListener != null && from >= 0) {
			mDropListener.drop(from, to);
		}
	}
}
