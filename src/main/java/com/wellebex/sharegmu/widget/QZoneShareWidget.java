/*
 * Shares to QQ Zone through the same Tencent SDK flow as QQShareWidget. share checks the API
 * object and the bitmap, then saves the bitmap to a fixed file. shareToQzone builds a Bundle whose
 * image is a one-element list of that path. doShareToQzone posts the SDK call to the main handler,
 * and qZoneShareListener turns each outcome into a toast.
 */
package com.wellebex.sharegmu.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.wellebex.sharegmu.utils.BitmapUtils;
import com.wellebex.sharegmu.utils.MessageUtils;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:QQ空间分享控件，同样是通过QQ APP进行分享
 */
public class QZoneShareWidget extends AbstractShareWidget implements IShareWidget {
    /**
     * Takes QQShareWidget's simple name, so this class logs under the same tag.
     */
    private static final String TAG = QQShareWidget.class.getSimpleName();
    /**
     * Reads the same config key as QQShareWidget, so both widgets share one app ID.
     */
    private static final String APP_ID_KEY = "qq_appId";
    private static final String QZONE_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shot_qzone_share.png";
    /**
     * Sent as the string "1" in req_type, unlike the int that QQShareWidget sends.
     */
    private static final int QZONE_SHARE_TYPE = 1;//图文混合分享

    public QZoneShareWidget(String widgetName) {
        this.mWidgetName = widgetName;
    }

    public QZoneShareWidget(String widgetName, int widgetIcon) {
        this.mWidgetName = widgetName;
        this.mWidgetIcon = widgetIcon;
    }

    @Override
    public void init(Context context, JSONObject jsonObject) {
        try {
            // If the key is missing, the error is only logged and mAppKey may stay null.
            mAppKey = jsonObject.getString(APP_ID_KEY);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void share() {
        // The cast needs mContext to be an Activity. Only the first failing check shows its toast.
        if (getQQShareApi((Activity) mContext) == null) {//分享出错
            MessageUtils.showToast(mContext, "分享异常");
        } else if (mBitmap == null) {//截图为空
            MessageUtils.showToast(mContext, "获取分享截图失败");
            Log.e(TAG, "mBitmap is null");
        } else if(mBitmap.isRecycled()){//截图已被回收
            MessageUtils.showToast(mContext, "分享截图已被回收");
            Log.e(TAG,"mBitmap is recycled");
        } else {//分享内容正常
            //保存截图
            BitmapUtils.saveBitmapToFile(mBitmap,QZONE_IMAGE_PATH);
            // Runs after the save, because the request carries only the file path.
            shareToQzone((Activity) mContext, QZONE_SHARE_TYPE, mTitle, mDesc, mUrl, QZONE_IMAGE_PATH);
        }

    }

    private void shareToQzone(Activity shareActivity, int shareType, String title, String desc, String url, String imgUrlPath) {
        final Bundle params = new Bundle();
        // Converted to a string before it is stored, so "req_type" here is a String value rather
        // than an int.
        params.putString("req_type", String.valueOf(shareType));
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);

        // imageUrl is a list, here holding exactly one entry: the local screenshot path.
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(imgUrlPath);
        params.putStringArrayList("imageUrl", imageUrls);

        doShareToQzone(shareActivity, params);
    }

    /**
     * Each callback shows a toast, with completion showing the response's toString and errors
     * showing the error message.
     */
    private IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            MessageUtils.showToast(mContext, "分享取消");
        }

        @Override
        public void onComplete(Object response) {
            MessageUtils.showToast(mContext, response.toString());
        }

        @Override
        public void onError(UiError e) {
            MessageUtils.showToast(mContext, e.errorMessage);
        }
    };

    /**
     * Both arguments are final so the posted Runnable can use them after this method returns.
     */
    private void doShareToQzone(final Activity shareActivity, final Bundle params) {
        // QQ分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // A new Tencent instance is fetched for the check and again for the call, both
                // keyed by mAppKey as it is when the Runnable runs.
                if (null != getQQShareApi(shareActivity)) {
                    getQQShareApi(shareActivity).shareToQzone(shareActivity, params, qZoneShareListener);
                }
            }

        });

    }

    private Tencent getQQShareApi(Activity shareActivity) {
        return Tencent.createInstance(mAppKey, shareActivity);
    }

}
