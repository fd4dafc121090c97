/*
 * Builds a plain dialog through its Builder. The setters only record the title, message, message
 * gravity and up to two buttons. create() inflates the layout and applies those values to a new
 * dialog, so each call yields a separate dialog from the current builder values.
 */
package com.wellebex.light.componentshow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.light.componentshow.R;

/**
 * 通用对话框：标题、内容，及可选的确认/取消按钮（版本更新、登录过期等提示）
 */
public class NormalDialog extends Dialog {

    public NormalDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public static class Builder {
        private Context mContext;
        private boolean mCancelable;
        private String mTitle;
        private String mMessage;
        /**
         * -1 means keep the gravity defined in the layout.
         */
        private int mMessageGravity = -1;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        /**
         * cancelable governs both the back key and touches outside the dialog.
         */
        public Builder(Context context, boolean cancelable) {
            mContext = context;
            mCancelable = cancelable;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setGravityMessage(int gravity) {
            mMessageGravity = gravity;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public NormalDialog create() {
            final NormalDialog dialog = new NormalDialog(mContext);
            dialog.setContentView(R.layout.normal_dialog_layout);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);

            ((TextView) dialog.findViewById(R.id.normal_dialog_title)).setText(mTitle);
            TextView messageView = (TextView) dialog.findViewById(R.id.normal_dialog_message);
            messageView.setText(mMessage);
            // An empty or null message hides its view, which leaves only the title and buttons.
            messageView.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);
            if (mMessageGravity != -1) {
                messageView.setGravity(mMessageGravity);
            }
            setButton(dialog, (Button) dialog.findViewById(R.id.normal_dialog_positive_btn),
                    mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) dialog.findViewById(R.id.normal_dialog_negative_btn),
                    mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void setButton(final NormalDialog dialog, Button button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A null text leaves the button as the layout defines it; an empty string still shows
            // a blank button.
            if (text == null) {
                return;
            }
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            // With a listener, the click goes to it with the button's which constant and the
            // dialog is not dismissed automatically. Without a listener the click just dismisses
            // the dialog.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
