/*
 * Returns a cached bitmap for a URL, or fetches it in the background and reports it through a
 * callback. imageDownload first checks a process-wide LruCache keyed by the URL's MD5 (prefixed
 * for icon style), then a file named by that MD5 under the activity's cache directory. Only when
 * both miss does it hand the download to a three-thread pool. The worker writes the raw bytes to
 * that file, applies the icon style if asked, fills the memory cache and posts the callback to the
 * UI thread. A per-instance set of tags keeps one download per tag in flight.
 */
package com.wellebex.light.componentshow.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.wellebex.gmubase.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片下载：先取内存和文件缓存，没有缓存时异步下载并存入缓存，完成后在UI线程回调
 */
public class ImageDownloader {

    private static final String TAG = ImageDownloader.class.getSimpleName();

    /**
     * Holds up to 40 bitmaps. LruCache counts each entry as size 1 by default, so this limits
     * entries, not bytes. It is shared by every instance.
     */
    private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<>(40);

    /**
     * Shared by all instances. At most three downloads run at once and the rest wait in the queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

    // 正在下载的图片，避免重复下载
    private final Set<String> mDownloading = new HashSet<>();

    public interface OnImageDownload {
        /**
         * 下载完成
         * @param bitmap 图片，下载失败时为null
         * @param url    图片地址
         * @param tag    下载时传入的tag
         */
        void onDownloadSucc(Bitmap bitmap, String url, String tag);
    }

    /**
     * 取图片：有缓存时直接返回，否则异步下载后回调
     * @param url       图片地址
     * @param imageView 显示图片的View
     * @param cacheDir  缓存目录（应用缓存目录下的子目录，如"/pinke"）
     * @param activity  回调所在的Activity
     * @param callback  下载完成的回调
     * @param tag       回调时带回的tag
     * @param isIcon    是否为列表图标（统一图标样式）
     * @return 缓存中的图片，没有时为null
     */
    public Bitmap imageDownload(final String url, ImageView imageView, String cacheDir, final Activity activity,
                                final OnImageDownload callback, final String tag, final boolean isIcon) {
        // Icon-styled and plain versions of one URL get separate memory keys, because decode
        // changes the bitmap. The file stays under the bare MD5 because it holds the raw bytes.
        final String key = (isIcon ? "icon_" : "") + md5(url);
        Bitmap bitmap = sMemoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        // cacheDir is appended as a plain string, so it must start with a separator. For example,
        // "/pinke" gives <cache>/pinke/<md5>.
        final File cacheFile = new File(activity.getCacheDir().getAbsolutePath() + cacheDir, md5(url));
        if (cacheFile.exists()) {
            // A file that exists but fails to decode falls through to a fresh download, which
            // overwrites it.
            bitmap = decode(BitmapFactory.decodeFile(cacheFile.getAbsolutePath()), isIcon);
            if (bitmap != null) {
                sMemoryCache.put(key, bitmap);
                return bitmap;
            }
        }

        synchronized (mDownloading) {
            // Deduplication is by tag, not by URL. A second call with a tag already in flight
            // returns null and gets no callback of its own.
            if (!mDownloading.add(tag)) {
                return null;
            }
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap downloaded = null;
                try {
                    byte[] data = download(url);
                    Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (original != null) {
                        cacheFile.getParentFile().mkdirs();
                        try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                            out.write(data);
                        }
                        downloaded = decode(original, isIcon);
                        sMemoryCache.put(key, downloaded);
                    }
                } catch (Exception e) {
                    // Any failure, such as getInputStream throwing on an error response or the
                    // file write failing, leaves downloaded null. The callback still runs, with a
                    // null bitmap.
                    LogUtils.e(TAG, "imageDownload: " + url + " " + Log.getStackTraceString(e));
                }
                // The tag is released before the callback is posted, so the callback itself can
                // start a new download for the same tag.
                synchronized (mDownloading) {
                    mDownloading.remove(tag);
                }
                final Bitmap result = downloaded;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDownloadSucc(result, url, tag);
                        }
                    }
                });
            }
        });
        return null;
    }

    /**
     * Icon bitmaps go through BitmapUtil.uniformIconStyle; all others pass through unchanged.
     */
    private static Bitmap decode(Bitmap bitmap, boolean isIcon) {
        return isIcon ? BitmapUtil.uniformIconStyle(bitmap) : bitmap;
    }

    /**
     * Reads the whole response body into memory in 4 KB chunks. Connect and read each time out
     * after 10 seconds.
     */
    private static byte[] download(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Builds lower-case hex of the MD5 digest, two digits per byte, giving 32 characters. If the
     * digest or the UTF-8 encoding is unavailable, it falls back to the string's hashCode in
     * decimal.
     */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
