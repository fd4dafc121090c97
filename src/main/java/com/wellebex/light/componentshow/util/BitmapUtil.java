/*
 * Converts bitmaps to and from Base64 and reshapes them into a centre-cropped circle, rounded
 * corners, or a fixed-size rounded icon. The circle and rounded-corner methods draw an opaque mask
 * on a transparent ARGB_8888 bitmap, then draw the source with SRC_IN so only pixels inside the
 * mask remain. The reshaping methods that return a Bitmap return null for null input.
 */
package com.wellebex.light.componentshow.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Base64;

import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.light.componentshow.PinkeApplication;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理工具：Base64互转、圆形头像、列表图标的统一样式
 */
public class BitmapUtil {

    private static final int ICON_SIZE = 96;            // 列表图标的统一边长（像素）
    private static final int ICON_CORNER_RADIUS = 16;   // 列表图标的圆角半径（像素）

    /**
     * Base64字符串转图片，空串返回null
     */
    public static Bitmap base64ToBitmap(String base64) {
        return TextUtils.isEmpty(base64) ? null : ImageTool.base64ToBitmap(base64);
    }

    /**
     * 图片转Base64字符串（PNG），图片为空时返回空串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect; NO_WRAP keeps the Base64 text on
        // one line.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 圆形头像
     */
    public static BitmapDrawable roundBitmap(Bitmap bitmap) {
        // Uses the application's resources so the drawable is sized for the device density.
        return new BitmapDrawable(PinkeApplication.getInstance().getResources(), toRoundBitmap(bitmap));
    }

    /**
     * 截取图片中间的正方形并裁成圆形
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Example: a 200×100 image gives size 100, left 50 and top 0, so the middle 100×100 square
        // is kept.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the source only where the circle was drawn, and the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * 圆角图片
     * @param bitmap 原图
     * @param radius 圆角半径（像素）
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 列表图标统一样式：缩放到统一大小并加圆角
     */
    public static Bitmap uniformIconStyle(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Scales to 96×96 with filtering regardless of aspect ratio, then rounds the corners with
        // a 16 px radius.
        return getRoundedCornerBitmap(Bitmap.createScaledBitmap(bitmap, ICON_SIZE, ICON_SIZE, true), ICON_CORNER_RADIUS);
    }
}
