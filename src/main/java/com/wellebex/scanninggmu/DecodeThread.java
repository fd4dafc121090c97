/*
 * A background thread with its own Looper that decodes barcodes for the scan screen. Preview
 * frames arrive as decode messages carrying YUV data and size, and bitmaps arrive as
 * decode_withoutrec messages. Each result or failure is posted back to the activity's handler.
 * getHandler blocks on a latch until run has built the handler, so other threads can send to it
 * right after start. The hints built in the constructor (formats, charset and a callback feeding
 * candidate points to the viewfinder) are shared by every decode.
 */
package com.wellebex.scanninggmu;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.wellebex.gmubase.utils.LogUtils;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * @brief 解码线程：在自己的 Looper 上解码预览帧（R.id.decode）和本地图片（R.id.decode_withoutrec）
 */
final class DecodeThread extends Thread {

	private static final String TAG = DecodeThread.class.getSimpleName();

	private final ScanningGMUActivity activity;
	private final Hashtable<DecodeHintType, Object> hints;
	/**
	 * Counted down once in run after the handler exists; getHandler waits on it.
	 */
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(ScanningGMUActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		hints = new Hashtable<DecodeHintType, Object>();
		// 未指定格式时由 MultiFormatReader 尝试全部格式
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		final ViewfinderView viewfinderView = activity.getViewfinderView();
		if (viewfinderView != null) {
			// The callback fires during decoding, so addPossibleResultPoint is called on this
			// decode thread, not the main thread.
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
				@Override
				public void foundPossibleResultPoint(ResultPoint point) {
					viewfinderView.addPossibleResultPoint(point);
				}
			});
		}
	}

	/** 等线程的 Looper 准备好后返回其 Handler */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		// Looper.prepare must come before the Handler is built, since the Handler binds to the
		// current thread's looper.
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		// Released after handler is assigned, so a waiting getHandler returns the built handler.
		handlerInitLatch.countDown();
		// Runs until a quit message stops the looper.
		Looper.loop();
	}

	static final class DecodeHandler extends Handler {

		private final ScanningGMUActivity activity;
		private final MultiFormatReader multiFormatReader;

		DecodeHandler(ScanningGMUActivity activity, Hashtable<DecodeHintType, Object> hints) {
			this.activity = activity;
			multiFormatReader = new MultiFormatReader();
			multiFormatReader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == R.id.decode) {
				byte[] data = (byte[]) message.obj;
				// arg1 and arg2 are the preview width and height set by the CameraManager preview
				// callback; only the framing area is decoded.
				LuminanceSource source = CameraManager.get().buildLuminanceSource(data,
						message.arg1, message.arg2);
				Result rawResult = decode(source);
				// If the activity returns no handler, the result is discarded.
				Handler resultHandler = activity.getHandler();
				if (resultHandler != null) {
					// A null result maps to decode_failed, which makes the main handler request
					// the next frame.
					Message.obtain(resultHandler, rawResult != null ? R.id.decode_succeeded
							: R.id.decode_failed, rawResult).sendToTarget();
				}
			} else if (message.what == R.id.decode_withoutrec) {
				Bitmap bitmap = (Bitmap) message.obj;
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// Reads all ARGB pixels into one array of width*height ints, the form
				// RGBLuminanceSource takes.
				int[] pixels = new int[width * height];
				bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				Result rawResult = decode(new RGBLuminanceSource(width, height, pixels));
				Handler resultHandler = activity.getHandler();
				if (resultHandler != null) {
					// A failed bitmap decode reports decode_local_failed, not decode_failed, so
					// the preview loop is not asked for another frame.
					Message.obtain(resultHandler, rawResult != null ? R.id.decode_succeeded
							: R.id.decode_local_failed, rawResult).sendToTarget();
				}
			} else if (message.what == R.id.quit) {
				Looper.myLooper().quit();
			}
		}

		private Result decode(LuminanceSource source) {
			try {
				return multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				LogUtils.d(TAG, "未识别到条码: %s", re.getClass().getSimpleName());
				return null;
			} finally {
				// Reset after every attempt so reader state from one image does not carry into the
				// next.
				multiFormatReader.reset();
			}
		}
	}
}
