/*
 * Draws a horizontal scan line that sweeps down the camera framing rectangle, and sizes itself to
 * that rectangle taken from CameraManager. Measuring fixes the view to the frame's size. Each draw
 * moves the line down and schedules the next redraw after ANIMATION_DELAY milliseconds, so once
 * the frame is known the animation keeps itself running.
 */
package com.wellebex.scanninggmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.google.zxing.ResultPoint;

public final class ViewfinderView extends View {

	private final Paint paint;
	private Rect frame;
	private static final long ANIMATION_DELAY = 100L;
	/**
	 * Vertical offset of the scan line inside the frame, in pixels; it starts at 5.
	 */
	private int pos = 5;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.parseColor("#51D3F5"));
	}

	@Override
	public void onDraw(Canvas canvas) {
		// 扫描区域没有位置时，重新定位
		if (frame == null) {
			// Until a framing rectangle exists, nothing is drawn. Once it is found, the layout
			// params are resized, the parent is laid out again, and drawing starts on a later
			// pass. The cast on the next line requires the parent to be a LinearLayout.
			frame = CameraManager.get().getFramingRect();
			if (frame != null) {
				LinearLayout.LayoutParams fl = (LinearLayout.LayoutParams) this.getLayoutParams();
				fl.width = frame.right - frame.left;
				fl.height = frame.bottom - frame.top;
				this.setLayoutParams(fl);

				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestLayout();
				}
			}
		} else {
			// 绘制扫描的线
			int x = getScrollX();
			int y = getScrollY();
			// With a 300-pixel-tall frame the line is drawn at 5, 15, and so on up to 295. Then
			// pos becomes 305, fails the upper bound of 295 and is reset to 5.
			if (pos >= 5 && pos <= (frame.bottom - frame.top - 5)) {
				// 画向下移动的横线
				canvas.drawLine(x, pos + y, frame.right + x - frame.left, pos
						+ y, paint);
			} else {
				pos = 5;
				canvas.drawLine(x, pos + y, frame.right + x - frame.left, pos
						+ y, paint);
			}
			pos += 10;
			// Only the frame-sized region at the view's origin is invalidated for the next step.
			postInvalidateDelayed(ANIMATION_DELAY,
					0,
					0,
					frame.right - frame.left,
					frame.bottom - frame.top);
		}
	}

	/**
	 * 设置固定大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Reads the frame again on every measure and forces an exact size equal to it.
		frame = CameraManager.get().getFramingRect();
		if (frame != null) {
			int width = MeasureSpec.makeMeasureSpec(frame.right - frame.left,
					MeasureSpec.EXACTLY); // 使用固定大小，这样只有在windows重绘是才进行定位
			int height = MeasureSpec.makeMeasureSpec(frame.bottom - frame.top,
					MeasureSpec.EXACTLY);
			super.onMeasure(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void drawViewfinder() {
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {

	}

	public void drawResultBitmap(Bitmap barcode) {

		invalidate();
	}
}
