/*
 * Main-thread state machine for one scan session. It starts the decode thread and the preview,
 * then alternates frame requests and decode results. A failed frame asks for the next one, while a
 * success pauses the loop in SUCCESS until restart_preview arrives, and autofocus repeats only
 * while in PREVIEW. quitSynchronously moves to DONE, stops the preview and waits for the decode
 * thread to end.
 */
package com.wellebex.scanninggmu;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * @brief 扫码窗口的消息处理：驱动预览取帧、自动对焦，并把解码结果交给 ScanningGMUActivity
 */
final class CaptureActivityHandler extends Handler {

	private final ScanningGMUActivity activity;
	final DecodeThread decodeThread;
	private State state;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	CaptureActivityHandler(ScanningGMUActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet);
		decodeThread.start();
		// Starting in SUCCESS is what lets the restartPreviewAndDecode call below issue the first
		// frame request.
		state = State.SUCCESS;
		// 开始预览并取帧解码
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			// 预览中持续自动对焦
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			// The loop stays paused here; a restart_preview message is needed to scan again.
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			// 本帧没有识别出来，继续取下一帧
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		} else if (message.what == R.id.decode_local_failed) {
			Toast.makeText(activity, "未能识别图片中的二维码", Toast.LENGTH_LONG).show();
			activity.decodeLocalFail();
		}
	}

	/**
	 * 停止预览并结束解码线程
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {
			// Waits for the decode thread to handle quit and end; an interrupt ends the wait
			// early.
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		// 丢弃还没处理的解码结果
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.decode_local_failed);
	}

	private void restartPreviewAndDecode() {
		// Only runs from SUCCESS, so a restart while already scanning does not start a second
		// frame request.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}
}
