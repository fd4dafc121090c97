/*
 * Copies shared text to the system clipboard and confirms it with a toast. It needs no app key, so
 * init does nothing. share picks the text from the fields that setParams filled.
 */
package com.wellebex.sharegmu.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.sharegmu.utils.MessageUtils;

import org.json.JSONObject;

/**
 * 功能描述:复制链接（或标题）到剪贴板
 */
public class CopyShareWidget extends AbstractShareWidget implements IShareWidget {
    private static final String TAG = CopyShareWidget.class.getSimpleName();

    public CopyShareWidget(String widgetName) {
        mWidgetName = widgetName;
    }
    public CopyShareWidget(String widgetName, int widgetIcon) {
        this.mWidgetName = widgetName;
        this.mWidgetIcon = widgetIcon;
    }

    /**
     * Left empty on purpose, because copying reads no configuration.
     */
    @Override
    public void init(Context context, JSONObject jsonObject) {

    }

    @Override
    public void share() {
        // The URL wins over the title. For example, a URL of "u" and a title of "t" copies "u". If
        // both are null or empty, nothing is copied and no toast appears.
        if(!TextUtils.isEmpty(mUrl)){
            copyToDataClipboard(mContext,mUrl);
        }else if(!TextUtils.isEmpty(mTitle)){
            copyToDataClipboard(mContext,mTitle);
        }
    }
    private void copyToDataClipboard(Context mContext, String url) {
        // Uses the android.content clipboard from API 11 on, and the older android.text clipboard
        // before that. Both branches copy the same text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboardManager = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // If the service is missing, nothing is copied and no toast is shown.
            if (clipboardManager != null) {
                ClipData clipData = ClipData.newPlainText("copy", url);
                clipboardManager.setPrimaryClip(clipData);
                // The toast text comes from the string resource named "copied", looked up by name
                // through ResUtil.
                MessageUtils.showToast(mContext,mContext.getString(ResUtil.getStringId(mContext,"copied")));
            }
        } else {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                clipboardManager.setText(url);
                MessageUtils.showToast(mContext,mContext.getString(ResUtil.getStringId(mContext,"copied")));
            }
        }
    }
}
