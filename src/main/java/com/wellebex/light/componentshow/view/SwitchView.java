/*
 * A toggle switch view drawn as a rounded track with a white round knob. A click flips the state
 * itself when no listener is set, or asks the listener to toggle and leaves it to call setOpened.
 * The drawn state only changes through setOpened.
 */
package com.wellebex.light.componentshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击时通过OnStateChangedListener通知切换，由监听者调用setOpened改变状态
 */
public class SwitchView extends View {

	private static final int COLOR_ON = Color.parseColor("#FF4CD964");
	private static final int COLOR_OFF = Color.parseColor("#FFE5E5E5");

	private boolean mIsOpened;
	private OnStateChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public interface OnStateChangedListener {
		void toggleToOn(View view);

		void toggleToOff(View view);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the switch toggles itself. With one, the listener decides and
				// must call setOpened, otherwise the view stays as drawn.
				if (mListener == null) {
					setOpened(!mIsOpened);
				} else if (mIsOpened) {
					mListener.toggleToOff(SwitchView.this);
				} else {
					mListener.toggleToOn(SwitchView.this);
				}
			}
		});
	}

	public void setOpened(boolean isOpened) {
		mIsOpened = isOpened;
		// Redraws so onDraw picks up the new colour and knob position.
		invalidate();
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		// 底色
		mPaint.setColor(mIsOpened ? COLOR_ON : COLOR_OFF);
		mRect.set(0, 0, w, h);
		// A corner radius of h/2 makes both track ends fully round.
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		// 圆形滑块：打开时在右侧
		mPaint.setColor(Color.WHITE);
		// The knob is two pixels smaller than half the height, which leaves a thin rim of track
		// around it. For example, h = 40 gives radius 18, centred at x = 20 when off and x = w -
		// 20 when on.
		float radius = h / 2 - 2;
		canvas.drawCircle(mIsOpened ? w - h / 2 : h / 2, h / 2, radius, mPaint);
	}
}
