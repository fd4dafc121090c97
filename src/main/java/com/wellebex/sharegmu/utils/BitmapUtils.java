/*
 * Static bitmap helpers: a status-bar-free screenshot, saving to a PNG file, fitting into a
 * thumbnail box, shrinking until the PNG encoding fits a kilobyte limit, and PNG encoding. The
 * size-limited getZoomImage repeatedly calls bitmapToByteArray to measure and the width/height
 * getZoomImage to scale. Null or recycled input bitmaps make most helpers log and return null.
 */
package com.wellebex.sharegmu.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * 图片处理工具类
 */
public class BitmapUtils
{
    private static final String TAG = BitmapUtils.class.getSimpleName();
    
    /**
     * 截屏
     * @return 截屏的bitmap
     */
    public static Bitmap getScreenShot(Activity activity)
    {
        if (activity == null)
        {
            Log.e(TAG, "getScreenShot --> activity is null");
            return null;
        }
        // Draws the whole decor view, shifted by its scroll offset, into a new full-size ARGB_8888
        // bitmap.
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame gives the status bar height. With a 1080x1920 display and a
        // top of 72, the crop starts at y=72 and is 1080x1848.
        int statusBarHeight = rect.top;
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        return Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight);
    }
    
    /**
     * 将Bitmap保存到文件
     * @param bitmap 要保存的图片
     * @param path 存储路径
     * @return 是否保存成功
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path)
    {
        // Any exception, including a null bitmap or a path that cannot be opened, makes the method
        // return false instead of throwing.
        boolean flag;
        try
        {
            FileOutputStream out = new FileOutputStream(path);
            // Always written as PNG whatever the path's extension.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            flag = true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "saveBitmapToFile : " + e.toString());
            flag = false;
        }
        return flag;
    }
    
    public static Bitmap getThumbBitmap(Bitmap bitmap, int thumbWidth, int thumbHeight, boolean isRecycleBmp)
    {
        if (bitmap == null)
        {
            Log.e(TAG, "getThumbBitmap --> bitmap is invalid");
            return null;
        }
        if (bitmap.isRecycled())
        {
            Log.e(TAG, "getThumbBitmap --> bitmap is recycled");
            return null;
        }
        if (thumbWidth <= 0 || thumbHeight <= 0)
        {
            Log.e(TAG, "getThumbBitmap --> thumbWidth and thumbHeight must be > 0");
            return null;
        }
        
        Bitmap bitmapThumb = null;
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int bWidth;
        int bHeight;
        // 按宽高中缩放比例较大的一边适配缩略图尺寸
        if (bmpWidth * 1.0 / thumbWidth > bmpHeight * 1.0 / thumbHeight)
        {
            bHeight = (int)(bmpHeight * 1.0 * thumbWidth / bmpWidth);
            bWidth = thumbWidth;
        }
        else
        {
            bWidth = (int)(bmpWidth * 1.0 * thumbHeight / bmpHeight);
            bHeight = thumbHeight;
        }
        bitmapThumb = Bitmap.createScaledBitmap(bitmap, bWidth, bHeight, true);
        
        // The source is recycled only after the scaled copy exists, and only when the caller asks
        // for it.
        if (isRecycleBmp)
        {
            bitmap.recycle();
        }
        return bitmapThumb;
    }
    
    public static Bitmap getZoomImage(Bitmap bitmap, double maxSize)
    {
        if(bitmap == null)
        {
            Log.e(TAG, "getZoomImage --> bitmap is invalid");
            return null;
        }
        if(bitmap.isRecycled())
        {
            Log.e(TAG, "getZoomImage --> bitmap is recycled");
            return null;
        }
        byte[] data = bitmapToByteArray(bitmap, false);
        // Integer division happens before widening to double, so size is whole kilobytes rounded
        // down, e.g. 150000 bytes gives 146.
        double size = data.length / 1024;
        while (size > maxSize)
        {
            // Each side is divided by the square root of the size ratio so the pixel area falls by
            // that ratio: 400 KB against a 100 KB limit gives 4, halving width and height. The
            // loop repeats because PNG size does not follow area exactly.
            double mid = size / maxSize;
            double targetWidth = bitmap.getWidth() / Math.sqrt(mid);
            double targetHeight = bitmap.getHeight() / Math.sqrt(mid);
            bitmap = BitmapUtils.getZoomImage(bitmap, targetWidth, targetHeight);
            data = bitmapToByteArray(bitmap, false);
            size = data.length / 1024;
        }
        return bitmap;
    }
    
    /**
     * 图片按比例缩小 　
     */
    public static Bitmap getZoomImage(Bitmap orgBitmap, double newWidth, double newHeight)
    {
        if(orgBitmap == null)
        {
            Log.e(TAG, "getZoomImage --> orgBitmap is invalid");
            return null;
        }
        if(orgBitmap.isRecycled())
        {
            Log.e(TAG, "getZoomImage --> orgBitmap is recycled");
            return null;
        }
        if (newWidth <= 0 || newHeight <= 0)
        {
            Log.e(TAG, "getZoomImage --> newWidth and newHeight must be > 0");
            return null;
        }
        
        float scaleWidth = 1.0f;
        float scaleHeight = 1.0f;
        float w = orgBitmap.getWidth();
        float h = orgBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Separate width and height factors, so the aspect ratio can change: 200x100 to 50x50
        // scales by 0.25 and 0.5.
        scaleWidth = ((float)newWidth) / w;
        scaleHeight = ((float)newHeight) / h;
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on for smoother scaling; the whole source rectangle is transformed by the
        // matrix.
        return Bitmap.createBitmap(orgBitmap, 0, 0, (int)w, (int)h, matrix, true);
    }
    
    /**
     * bitmap转byte[]
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean isRecycled)
    {
        byte[] buff = null;
        if (bitmap == null)
        {
            Log.e(TAG, "bitmapToByteArray --> bitmap is invalid");
            return null;
        }
        if (bitmap.isRecycled())
        {
            Log.e(TAG, "bitmapToByteArray --> bitmap is recycled");
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The source may be recycled right after this line, because compress has already written
        // every byte into the stream.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (isRecycled)
        {
            bitmap.recycle();
        }
        buff = baos.toByteArray();
        try
        {
            baos.close();
        }
        catch (Exception e)
        {
            Log.e(TAG, "bitmapToByteArray : " + e.toString());
        }
        return buff;
    }
}
