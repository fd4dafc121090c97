/*
 * Produces Bitmaps from three sources: a URL downloaded over HttpURLConnection, a base64 string,
 * and PNG files under the gmu_icon asset folder loaded through GmuUtils. Each method returns null
 * on failure instead of throwing. The first two also log the error.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：网络图片、base64图片和GMU图标目录(assets/gmu/gmu_icon)中的图片
 */
public class ImageTool {

    private static final String TAG = "ImageTool";

    /**
     * 下载网络图片，失败返回null（需在子线程调用）
     */
    public static Bitmap getImageFromUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoInput(true);
            InputStream input = conn.getInputStream();
            // decodeStream returns null for data that is not an image, so null also covers a
            // successful download of non-image content.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            // Malformed URLs, 10-second connect or read timeouts and stream failures all end here
            // with a null result.
            LogUtils.e(TAG, "getImageFromUrl: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * base64字符串转图片，失败返回null
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        try {
            // Input that is not valid base64 throws IllegalArgumentException, which is caught
            // below and yields null.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            // Valid base64 that is not image data makes decodeByteArray return null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            LogUtils.e(TAG, "base64ToBitmap", e);
            return null;
        }
    }

    /**
     * 读取assets/gmu/gmu_icon目录下的图标
     *
     * @param name 图标名，可带或不带“.png”后缀
     */
    public static Bitmap getImageFromGmuIconFolder(Activity activity, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // E.g. "home" becomes "home.png" while "home.png" is kept; a name with any other extension
        // also gets ".png" appended.
        if (!name.endsWith(".png")) {
            name = name + ".png";
        }
        Drawable drawable = GmuUtils.getDrawable(activity, "gmu/gmu_icon/" + name);
        // Anything other than a BitmapDrawable, including a null result, yields null.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }
}
