package com.wellebex.scanninggmu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.hybrid.manager.HybridApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** 扫码测试共用：框架初始化、打开扫码页、摄像头帧与图片 */
final class ScanningTestSupport {

    /**
     * Preview size in pixels; frame lays out its buffer for this size.
     */
    static final int FRAME_W = 640;
    static final int FRAME_H = 480;

    private ScanningTestSupport() {
    }

    /** 新的应用状态：框架、相机权限、提示音媒体、单例复位；返回一个宿主 Activity */
    static Activity freshApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HybridApplication.initHybridFramework(app);
        GmuManager.getInstance().destroyGmuManager();
        // Static singletons survive between tests in one JVM, so they are nulled through
        // reflection and rebuilt against the new application.
        ReflectionHelpers.setStaticField(ScanningGMUActivity.DBHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
        ScanningGMUActivity.setScanningResultCallback(null);
        // Granted up front so the scanner's permission check passes when it opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Gives the shadow media player info (50 ms duration, no preparation delay) for any data
        // source, so preparing the scan sound does not fail.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(50, 0));
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** 经 gmu://scanning 打开扫码页 */
    static ScanningGMUActivity openScanner(Activity host, JSONObject input) {
        GmuManager.getInstance().openGmu(host, "gmu://scanning", input, null);
        // The intent started by openGmu is consumed here and replayed into a real
        // ScanningGMUActivity lifecycle.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ScanningGMUActivity.class, intent).setup().get();
    }

    /** 预览窗口建好（设备行为），返回扫码页打开的摄像头 */
    static Camera surfaceReady(ScanningGMUActivity scanner) {
        SurfaceView view = scanner.findViewById(R.id.scanninggmu_preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // Iterates a copy because a callback may add or remove callbacks during surfaceCreated,
        // which would break iteration over the live list.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        // The camera sits in a private field of the manager, filled in by the surfaceCreated
        // callbacks above.
        return ReflectionHelpers.getField(CameraManager.get(), "camera");
    }

    /** NV21 预览帧：白底，text 不为 null 时中央是它的二维码 */
    static byte[] frame(String text) throws Exception {
        // NV21 is a full Y plane followed by interleaved chroma: 640*480 = 307200 luma bytes plus
        // 153600 chroma bytes, 460800 in total.
        byte[] data = new byte[FRAME_W * FRAME_H * 3 / 2];
        Arrays.fill(data, (byte) 255);
        // Chroma 128 is neutral, so the frame reads as greyscale, and luma 255 is white.
        Arrays.fill(data, FRAME_W * FRAME_H, data.length, (byte) 128);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // Centres the matrix. For a 300-square matrix, x0 = (640 - 300) / 2 = 170 and y0 =
            // (480 - 300) / 2 = 90.
            int x0 = (FRAME_W - matrix.getWidth()) / 2;
            int y0 = (FRAME_H - matrix.getHeight()) / 2;
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Only luma bytes are written: a set module becomes black (0) and the rest
                    // stay white.
                    data[(y0 + y) * FRAME_W + x0 + x] = matrix.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return data;
    }

    /** 相册里的一张 PNG 图片：text 不为 null 时是它的二维码，否则是一张白图 */
    static Uri picture(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        if (text != null) {
            // The matrix covers the whole 400-square bitmap, and only its black modules are
            // painted over the white background.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, 0xFF000000);
                    }
                }
            }
        }
        // The file name is fixed, so each call overwrites the previous picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** 等后台解码线程，期间处理主线程消息 */
    static void waitUntil(BooleanSupplier done, Runnable eachRound) throws InterruptedException {
        // Runs at most 300 rounds of about 20 ms, roughly six seconds. On timeout it returns
        // without failing, and the caller's next assertion reports the problem.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            if (eachRound != null) {
                eachRound.run();
            }
            Thread.sleep(20);
            // Runs the messages queued on the main looper, so work posted back to the main thread
            // takes effect before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
