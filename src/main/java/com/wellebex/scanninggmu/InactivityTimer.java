/*
 * Finishes an activity after five minutes without a reported interaction. Each onActivity call
 * restarts the countdown, and shutdown cancels it.
 */
package com.wellebex.scanninggmu;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * @brief 扫码窗口一段时间无操作后自动关闭
 */
final class InactivityTimer {

	/** 无操作 5 分钟后关闭 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;

	InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		// The countdown starts as soon as the timer is created.
		onActivity();
	}

	/** 有操作时重新计时 */
	void onActivity() {
		// Removing first keeps a single pending finish, so repeated calls push the deadline back
		// instead of stacking.
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
