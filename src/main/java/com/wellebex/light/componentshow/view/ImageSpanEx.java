/*
 * Draws the span's image vertically centred on the text's middle line instead of the default
 * alignment.
 */
package com.wellebex.light.componentshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 图片与文字垂直居中对齐的ImageSpan（标题栏按钮上的图标）
 */
public class ImageSpanEx extends ImageSpan {

	public ImageSpanEx(Context context, Bitmap bitmap, int verticalAlignment) {
		super(context, bitmap, verticalAlignment);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// 文字中线的位置减去图片高度的一半
		int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().bottom / 2;
		// save and restore keep the translation from affecting later drawing on the canvas.
		canvas.save();
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
