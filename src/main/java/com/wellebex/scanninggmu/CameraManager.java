/*
 * A process-wide camera helper for barcode scanning: init creates the single instance and get
 * returns it, or null before init. openDriver opens the camera and records screen and preview
 * sizes, and startPreview and stopPreview bracket the preview. One-shot frame and autofocus
 * requests deliver their results as Handler messages. The scanning frame is a centred square on
 * screen, mapped to a centred square in the preview data so only that part is decoded. Requests
 * are ignored unless the camera is open and previewing, so calls must follow the open, start,
 * request, stop, close order.
 */
package com.wellebex.scanninggmu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.IOException;

/**
 * @brief 摄像头管理（单例）：打开/关闭摄像头、预览、取帧、自动对焦、扫描框
 */
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	/** 自动对焦间隔 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * Null until init; later init calls keep the first instance.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Point screenResolution;
	private Point cameraResolution;
	private Rect framingRect;
	/**
	 * Cached rectangles, reset in closeDriver so they are rebuilt from the next camera's sizes.
	 */
	private Rect framingRectInPreview;
	/**
	 * Guards against starting or stopping preview twice and gates frame and focus requests.
	 */
	private boolean previewing;

	/** 预览帧回调：把一帧数据交给指定的 Handler */
	private final PreviewCallback previewCallback = new PreviewCallback();
	/** 自动对焦回调：对焦结束后隔一段时间再通知 Handler */
	private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * 打开摄像头并设置预览窗口
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open returns null when there is no back-facing camera, which is turned into
			// an IOException.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("无法打开摄像头");
			}
			camera.setPreviewDisplay(holder);

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Sizes are read once per open. The preview size is whatever the camera parameters
			// already hold; nothing is set here.
			screenResolution = new Point(dm.widthPixels, dm.heightPixels);
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			cameraResolution = new Point(size.width, size.height);
			// Rotates only the on-screen preview by 90 degrees; the frame data given to the
			// preview callback is not rotated.
			camera.setDisplayOrientation(90);
			LogUtils.d(TAG, "screen %s, preview %s", screenResolution, cameraResolution);
		}
	}

	/**
	 * 关闭摄像头
	 */
	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the callbacks before stopping means no frame or focus result reaches a
			// handler after the preview ends.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * 请求一帧预览数据，数据到达后以 message.what = what 发给 handler（arg1 宽，arg2 高，obj 数据）
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, what);
			// One-shot, so each call yields at most one frame and the decode loop has to ask again
			// for every frame.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 请求自动对焦，结束后以 message.what = what 通知 handler
	 */
	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, what);
			try {
				// camera.autoFocus may throw RuntimeException. It is logged, and since no callback
				// then arrives, this request posts no further focus message.
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				LogUtils.e(TAG, "autoFocus", e);
			}
		}
	}

	/**
	 * 屏幕上居中的正方形扫描框，摄像头未打开时为 null
	 */
	public Rect getFramingRect() {
		if (camera == null || screenResolution == null) {
			return null;
		}
		if (framingRect == null) {
			// Side is three quarters of the shorter screen edge, centred. A 1080x1920 screen gives
			// side 810, left 135, top 555.
			int side = Math.min(screenResolution.x, screenResolution.y) * 3 / 4;
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * 扫描框换算到预览帧中的位置（预览帧中央的正方形）
	 */
	private Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect rect = getFramingRect();
			if (rect == null) {
				return null;
			}
			// Scales the side by preview short edge over screen short edge, multiplying first to
			// keep precision, then centres it in the preview. With the 810 side above and a
			// 1280x720 preview, side = 720*810/1080 = 540, left 370, top 90.
			int side = Math.min(cameraResolution.x, cameraResolution.y) * rect.width()
					/ Math.min(screenResolution.x, screenResolution.y);
			int left = (cameraResolution.x - side) / 2;
			int top = (cameraResolution.y - side) / 2;
			framingRectInPreview = new Rect(left, top, left + side, top + side);
		}
		return framingRectInPreview;
	}

	/**
	 * 用扫描框范围内的预览数据（YUV）构造亮度源
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			// Without a framing rectangle the whole frame is decoded.
			return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		}
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	private final class PreviewCallback implements Camera.PreviewCallback {
		private Handler previewHandler;
		private int previewMessage;

		void setHandler(Handler handler, int what) {
			previewHandler = handler;
			previewMessage = what;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The handler is cleared after one message, matching the one-shot callback; frames
			// arriving without a handler are dropped. arg1 and arg2 carry the preview width and
			// height.
			if (previewHandler != null && cameraResolution != null) {
				previewHandler.obtainMessage(previewMessage, cameraResolution.x,
						cameraResolution.y, data).sendToTarget();
				previewHandler = null;
			}
		}
	}

	private static final class AutoFocusCallback implements Camera.AutoFocusCallback {
		private Handler autoFocusHandler;
		private int autoFocusMessage;

		void setHandler(Handler handler, int what) {
			autoFocusHandler = handler;
			autoFocusMessage = what;
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				// The focus result is delayed by AUTO_FOCUS_INTERVAL_MS, so the receiver's next
				// focus request comes about 1.5 s later.
				autoFocusHandler.sendMessageDelayed(
						autoFocusHandler.obtainMessage(autoFocusMessage, success),
						AUTO_FOCUS_INTERVAL_MS);
				autoFocusHandler = null;
			}
		}
	}
}
