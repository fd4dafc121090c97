/*
 * Shows one non-cancellable loading dialog at a time and keeps it in a static field so a later
 * show or dismiss call can reach it. Each show first dismisses the previous dialog, then builds a
 * new one from the given layout and tip.
 */
package com.wellebex.light.componentshow.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.wellebex.light.componentshow.R;

public class LoadingUtil {

	private static LoadingProgressDialog sLoadingDialog;

	public static void showLoadingDialog(Context context, int layoutId, int theme, String tip) {
		// A layout id of zero or less means there is no layout, so nothing is shown.
		if (layoutId <= 0) {
			return;
		}
		dismissLoadingDialog();
		// A theme of zero or less falls back to the constructor without a theme.
		if (theme > 0) {
			sLoadingDialog = new LoadingProgressDialog(context, layoutId, theme, tip);
		} else {
			sLoadingDialog = new LoadingProgressDialog(context, layoutId, tip);
		}
		sLoadingDialog.show();
	}

	public static void dismissLoadingDialog() {
		if (sLoadingDialog != null) {
			sLoadingDialog.dismiss();
		}
	}

	private static class LoadingProgressDialog extends ProgressDialog {

		private String mLoadingTip;

		private int mLayoutId;

		public LoadingProgressDialog(Context context, int layoutId, String tip) {
			super(context);
			initProgressDialog(layoutId, tip);
		}

		public LoadingProgressDialog(Context context, int layoutId, int theme, String tip) {
			super(context, theme);
			initProgressDialog(layoutId, tip);
		}

		private void initProgressDialog(int layoutId, String tip) {
			mLayoutId = layoutId;
			mLoadingTip = tip;
			// Neither outside touches nor the back key close the dialog, so only
			// dismissLoadingDialog removes it.
			this.setCanceledOnTouchOutside(false);
			this.setIndeterminate(true);
			this.setCancelable(false);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout must contain a TextView with id loadingTv, which receives the tip.
			setContentView(mLayoutId);
			TextView loadingTv = (TextView) findViewById(R.id.loadingTv);
			loadingTv.setText(mLoadingTip);
		}
	}
}
