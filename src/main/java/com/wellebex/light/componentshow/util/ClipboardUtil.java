/*
 * Reads the current plain-text clipboard contents through the application context from
 * PinkeApplication. It picks the newer or legacy clipboard service by SDK level and returns an
 * empty string whenever nothing usable is found.
 */
package com.wellebex.light.componentshow.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.wellebex.light.componentshow.PinkeApplication;

public class ClipboardUtil {

	/**
	 * 取出系统剪贴板的数据（PLAIN TEXT）
	 */
	public static String getClipboardData() {
		String resultStr = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboardManager = (ClipboardManager) PinkeApplication.getInstance()
					.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboardManager != null) {
				ClipDescription clipDesc = clipboardManager.getPrimaryClipDescription();
				// Only a primary clip that advertises text/plain is read; other content leaves the
				// result empty.
				if (clipDesc != null && clipDesc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
					ClipData clipData = clipboardManager.getPrimaryClip();
					if (clipData != null) {
						// Only the first item is used, and any further items in the clip are
						// ignored.
						ClipData.Item item = clipData.getItemAt(0);
						if (item != null && item.getText() != null) {
							resultStr = item.getText().toString();
						}
					}
				}
			}
		} else {
			// Before Honeycomb the same service name yields the older text-only clipboard manager.
			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) PinkeApplication.getInstance()
					.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboardManager != null && clipboardManager.hasText()) {
				CharSequence charSequence = clipboardManager.getText();
				if (charSequence != null) {
					resultStr = charSequence.toString();
				}
			}
		}
		return resultStr;
	}
}
