/*
 * Shows a titleless dialog whose content comes from its arguments. With KEY_SHOW_BTN true it shows
 * confirm and cancel buttons; both close the dialog, and confirm then runs the callback set
 * through setCallback. Otherwise the button area is hidden and a close is posted to run after
 * HINT_SHOW_TIME. close() and onDestroyView both cancel that pending close, so it does not fire
 * after the dialog is closed or its view is gone.
 */
package com.wellebex.light.componentshow.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.light.componentshow.R;

/**
 * 确认/提示对话框：
 * KEY_SHOW_BTN为true时显示确认按钮（文字为KEY_BTN_TEXT），点击后回调IConfirmDialogCallback；
 * 为false时只是一个短暂的提示，自动关闭或由close()关闭。
 */
public class ConfirmDialogFragment extends DialogFragment {

    public static final String KEY_DESC = "key_desc";          // 提示内容
    public static final String KEY_BTN_TEXT = "key_btn_text";  // 确认按钮文字
    public static final String KEY_SHOW_BTN = "key_show_btn";  // 是否显示按钮

    private static final long HINT_SHOW_TIME = 2000;           // 提示框的显示时长

    private IConfirmDialogCallback mCallback;

    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler();

    private Runnable mCloseRunnable = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_dialog_layout, container, false);
        // Missing arguments fall back to an empty Bundle, which gives no buttons and an empty
        // message.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        boolean isShowBtn = args.getBoolean(KEY_SHOW_BTN, false);

        ((TextView) view.findViewById(R.id.confirm_desc_tv)).setText(args.getString(KEY_DESC, ""));
        View btnArea = view.findViewById(R.id.confirm_btn_area);
        if (isShowBtn) {
            btnArea.setVisibility(View.VISIBLE);
            Button confirmBtn = (Button) view.findViewById(R.id.confirm_ok_btn);
            String btnText = args.getString(KEY_BTN_TEXT);
            // A null or empty KEY_BTN_TEXT falls back to the confirm string resource.
            confirmBtn.setText(TextUtils.isEmpty(btnText) ? getString(R.string.confirm) : btnText);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs.
                    close();
                    if (mCallback != null) {
                        mCallback.callbackOperate();
                    }
                }
            });
            view.findViewById(R.id.confirm_cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        } else {
            // 无按钮时为短暂提示
            btnArea.setVisibility(View.GONE);
            mHandler.postDelayed(mCloseRunnable, HINT_SHOW_TIME);
        }
        // Touching outside dismisses the dialog in both modes.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mCloseRunnable);
        super.onDestroyView();
    }

    /**
     * 设置确认按钮的回调
     * @param callback 回调
     */
    public void setCallback(IConfirmDialogCallback callback) {
        mCallback = callback;
    }

    /**
     * 关闭对话框
     */
    public void close() {
        mHandler.removeCallbacks(mCloseRunnable);
        // Skips the dismiss when the fragment is not attached, such as when the timer fires after
        // removal. dismissAllowingStateLoss also works after the activity has saved its state.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
