/*
 * Shows one scanned code taken from the launching intent and lets the user open it as a web page,
 * break a URL down into host, path and query parameters, or save it to the database with a label.
 * doInit reads the code, shows the link actions only for http and https values, and enables the
 * save button only when no label is stored yet. The save and cancel buttons live in a dialog built
 * by showInputDialog and share mClickListener with the page buttons, so handleClick routes all of
 * them by view id. Saving writes the record and runs doInit again, which then finds the label and
 * disables the button.
 */
package com.wellebex.scanninggmu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;

import java.util.ArrayList;

/**
 * 条码展示
 * 
 */
public class QRCodeResultActivity extends PageBaseActivity {

	public static final String TAG = QRCodeResultActivity.class.getName();
	private TextView mScanBarCodeShowTV;
	private TextView mAnalyzeCodeButton;
	/**
	 * Raw scanned text from the intent; every action on this page reads it, and it stays null when
	 * the extra is missing.
	 */
	private String mScanBarCodeResult;
	private Button mAddDeleteLink;
	private TextView mLabelTV;
	private TextView mOpenLink;

	protected EditText mLabelInputEt;
	protected Dialog mInputDialog;
	private AlertDialog mAnalyzePopupWindow;

	/**
	 * Shared by the page buttons and the dialog buttons; a null view is ignored.
	 */
	protected View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (arg0 != null) {
				handleClick(arg0);
			}
		}
	};

	/** 消息交给 mHandlerMessageDo 处理 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message is handed to mHandlerMessageDo on the thread this handler belongs to.
			mHandlerMessageDo(msg);
		}
	};

	protected void handleClick(View view) {
		final int id = view.getId();
		if (id == R.id.qii_qr_code_open_link) {
			openLink();
		} else if (id == R.id.qii_qr_code_add_link) {
			showInputDialog();
		} else if (id == R.id.qii_qr_code_save) {
			// mLabelInputEt exists only after showInputDialog has built the dialog, and that is
			// the only place this save button is wired.
			String label = mLabelInputEt.getText().toString();
			if (!TextUtils.isEmpty(mScanBarCodeResult)) {
				// 如果没有备注信息,就将原条码插入到备注信息中去.
				if (!TextUtils.isEmpty(label)) {
					ScanningGMUActivity.DBHelper.getInstance(this).insertData(mScanBarCodeResult, 0, label);
				} else {
					// With an empty label the code itself is stored as the label, so getLabel
					// later returns a non-empty value and the save button stays disabled.
					ScanningGMUActivity.DBHelper.getInstance(this).insertData(mScanBarCodeResult, 0, mScanBarCodeResult);
				}
				GmuUtils.showToast(getApplication(), "收藏成功！");
				mInputDialog.dismiss();
				// Re-running doInit reads the label back from the database and disables the save
				// button now that a label exists.
				doInit();
			}
		} else if (id == R.id.qii_qr_code_cancel) {
			mInputDialog.dismiss();
			doInit();
		}
	}

	/**
	 * Held in a field so the hide button's listener can dismiss whichever popup was created last.
	 */
	private PopupWindow popupWindow;

	private TextView codeProvider;

	private TextView path;

	private TextView extraInfo;

	private GmuConfig mGmuConfig;

	private void showAnalyzeResultPopupWindow() {
		/* 获得界面 */
		View scananalyzeResultLayout = View.inflate(this, R.layout.scananalyze_result, null);

		String codeProviderContent = "";
		String pathContent = "";

		String icode = mScanBarCodeResult;
		int firstMaohaoIndex = icode.indexOf(":");
		int secondXieganIndex = returnPosition(icode, 2);
		int thirdXieganIndex = returnPosition(icode, 3);
		if (thirdXieganIndex != -1) {
			// 获取三个斜杠中的文字
			codeProviderContent = icode.substring(secondXieganIndex + 1, thirdXieganIndex);
			// 获取斜杠后面的文字
			pathContent = icode.substring(thirdXieganIndex, mScanBarCodeResult.length());
		} else {

			int firstWenhaoIndex = icode.indexOf("?");
			if (firstWenhaoIndex != -1) {
				codeProviderContent = icode.substring(secondXieganIndex + 1, firstWenhaoIndex);
			} else {
				codeProviderContent = icode.substring(secondXieganIndex + 1, mScanBarCodeResult.length());
			}

		}

		TextView codeProvider = (TextView) scananalyzeResultLayout.findViewById(R.id.codeProvider);
		TextView path = (TextView) scananalyzeResultLayout.findViewById(R.id.path);
		TextView analyzeHideButton = (TextView) scananalyzeResultLayout.findViewById(R.id.analyzeHideButton);
		LinearLayout extraContainer = (LinearLayout) scananalyzeResultLayout.findViewById(R.id.extraContainer);
		ScrollView extraScrollView = (ScrollView) scananalyzeResultLayout.findViewById(R.id.extraContainerScrollView);
		ImageView topLine = (ImageView) scananalyzeResultLayout.findViewById(R.id.extraContainerScrollViewtopLine);
		LinearLayout extraInfoLayout = (LinearLayout) scananalyzeResultLayout.findViewById(R.id.extraInfoLayout);

		codeProvider.setText(codeProviderContent);
		path.setText(pathContent);
		/* 构造数据 */
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		String anal = mScanBarCodeResult;
		// Everything after the first '?' is split on '&' and each pair on '='. A key without '='
		// gets an empty value, and for a=b=c only b is kept. So x=1&y yields a row x with 1 and a
		// row y with an empty value, each inflated into extraContainer.
		if (anal.contains("?")) {
			int wenhaoPosition = anal.indexOf("?");
			String wholeParam = anal.substring(wenhaoPosition + 1, anal.length());
			if (wholeParam.contains("&")) {
				String[] key_values = wholeParam.split("&");
				for (String key_value : key_values) {
					String[] result = key_value.split("=");
					keys.add(result[0]);
					values.add(result.length > 1 ? result[1] : "");
				}
			} else {
				String[] result = wholeParam.split("=");
				keys.add(result[0]);
				values.add(result.length > 1 ? result[1] : "");
			}
			/* 动态添加 */
			for (int i = 0; i < keys.size(); i++) {
				View item = View.inflate(this, R.layout.scanninggmu_result_item, null);
				TextView key = (TextView) item.findViewById(R.id.key);
				TextView value = (TextView) item.findViewById(R.id.value);
				key.setText(keys.get(i));
				value.setText(values.get(i));
				extraContainer.addView(item);
			}
		}
		/* 设置相关的监听 */

		analyzeHideButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		scananalyzeResultLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// The popup spans the display width, is 336 dp high and is anchored to the bottom of the
		// window.
		popupWindow = new PopupWindow(scananalyzeResultLayout, getWindowManager().getDefaultDisplay().getWidth(), GmuUtils.dip2px(this, 336));
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set because older Android releases let outside touches dismiss
		// a PopupWindow only when it has one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(mAnalyzeCodeButton, Gravity.BOTTOM, 0, 0);
	}

	private void openLink() {
		// The scanned text is URL-encoded so its own '?' and '&' characters stay inside the
		// startPage value.
		GmuManager.getInstance().openGmu(this, "gmu://web?startPage=" + Uri.encode(mScanBarCodeResult));
	}

	@Override
	public void onCreate(Bundle saveStateBundle) {
		super.onCreate(saveStateBundle);
	}

	@Override
	public void onSetContentView(Context context, ViewGroup root) {
		View.inflate(context, R.layout.qr_code_result_activity, mLayout.getContent());
	}

	@Override
	public void onInitPage() {
		getHeader().setTitle("扫描结果");

		loadView();

		doInit();
	}

	private void loadView() {
		mScanBarCodeShowTV = (TextView) findViewById(R.id.ScanBarCodeShowTV02);
		mAnalyzeCodeButton = (TextView) findViewById(R.id.analyzeCode);
		mOpenLink = (TextView) findViewById(R.id.qii_qr_code_open_link);
		mOpenLink.setOnClickListener(mClickListener);
		mAddDeleteLink = (Button) findViewById(R.id.qii_qr_code_add_link);
		mAddDeleteLink.setOnClickListener(mClickListener);
		mLabelTV = (TextView) findViewById(R.id.qii_qr_code_label);
		mAnalyzeCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAnalyzeResultPopupWindow();
			}
		});
	}

	/**
	 * Holder for one history row. All three fields are strings, and any of them stays null when
	 * its column was empty.
	 */
	public static class ScanCodeCollect {
		public String lable;
		public String value;
		public String id;
	}

	/**
	 * Runs on page setup, after saving or cancelling, and on a feedback-success message. If the
	 * extra is empty, the views keep whatever they showed before.
	 */
	private void doInit() {
		try {
			// 这个是扫描的条形码的扫描的结果
			mScanBarCodeResult = getIntent().getStringExtra("scan_bar_code_result");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(mScanBarCodeResult)) {
			mScanBarCodeShowTV.setText(mScanBarCodeResult);
			// 如果不是网址,则不要显示"打开链接"和"解析条码"
			if (mScanBarCodeResult.startsWith("http://") || mScanBarCodeResult.startsWith("https://")) {
				mOpenLink.setVisibility(View.VISIBLE);
				mAnalyzeCodeButton.setVisibility(View.VISIBLE);
			} else {
				mOpenLink.setVisibility(View.GONE);
				mAnalyzeCodeButton.setVisibility(View.GONE);
			}

			// Type 0 is the same value handleClick passes to insertData, so a record saved here is
			// found again by this lookup.
			String label = ScanningGMUActivity.DBHelper.getInstance(this).getLabel(mScanBarCodeResult, 0);

			// An empty label means nothing is saved yet, so saving is allowed; once a label is
			// stored the button is disabled.
			mAddDeleteLink.setEnabled(TextUtils.isEmpty(label) ? true : false);
			mLabelTV.setText(label);
		}

	}
	/**
	 * 
	 * @param showU
	 *            要获得位置的字符串
	 * @param repNumber
	 *            重复的次数
	 * @return 返回重复的位置
	 */
	private int returnPosition(String showU, int repNumber) {
		char findC = '/';// 查找的字符
		int tempCount = 0;
		for (int i = 0; i < showU.length(); i++) {
			if (findC == showU.toCharArray()[i]) {
				tempCount = tempCount + 1;
			}

			if (tempCount == repNumber) {
				return i;
			}
		}
		return -1;
	}

	protected void mHandlerMessageDo(Message msg) {
		// The four pop-window messages must carry a String in obj, which is shown as a toast.
		// MSG_FEEDBACK_SUCCESS refreshes the page through doInit, and other codes are ignored.
		switch (msg.what) {
		case ScanningGMUConsts.MSG_SUBJECT_IS_NULL_POP_WINDOW:
		case ScanningGMUConsts.MSG_SUBJECT_SIZE_LESS_POP_WINDOW:
		case ScanningGMUConsts.MSG_CONTENT_IS_NULL_POP_WINDOW:
		case ScanningGMUConsts.MSG_CONTENT_SIZE_LESS_POP_WINDOW:
			GmuUtils.showToast(getApplication(), (String) msg.obj);
			break;
		case ScanningGMUConsts.MSG_FEEDBACK_SUCCESS:
			doInit();
			break;
		}

	}

	protected void mOnClickListenerDo(View arg0) {
		int id = arg0.getId();
	}

	protected void showInputDialog() {

		// The dialog is built once and then reused, so the label field is cleared only on first
		// creation and keeps earlier text when shown again.
		if (mInputDialog == null) {
			View dialogView = View.inflate(this, R.layout.scanninggmu_qr_code_confirm_dlg, null);
			View saveBtn = dialogView.findViewById(R.id.qii_qr_code_save);
			saveBtn.setOnClickListener(mClickListener);
			dialogView.findViewById(R.id.qii_qr_code_cancel).setOnClickListener(mClickListener);
			mLabelInputEt = (EditText) dialogView.findViewById(R.id.qii_qr_code_input);
			mLabelInputEt.setText("");

			mInputDialog = new Dialog(this);
			mInputDialog.setTitle("收藏扫描结果");
			// Touches outside the dialog do not close it; the save and cancel buttons dismiss it.
			mInputDialog.setCanceledOnTouchOutside(false);
			mInputDialog.setContentView(dialogView);
			mInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
				}
			});

		}
		mInputDialog.show();
		// Focus goes to the label field each time the dialog is shown.
		mLabelInputEt.requestFocus();
	}
}
