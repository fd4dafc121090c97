/*
 * Shares a web page with an image to QQ through the Tencent SDK, using the app ID read in init.
 * share checks the API object and the bitmap, then saves the bitmap to a fixed file. shareToQQ
 * packs the title, summary, target URL and image path into a Bundle. doShareToQQ posts the call to
 * the main handler, and qqShareListener reports cancel, completion or error as a toast.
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

import org.json.JSONException;
import org.json.JSONObject;

public class QQShareWidget extends AbstractShareWidget implements IShareWidget {
    private static final String TAG = QQShareWidget.class.getSimpleName();
    private static final String APP_ID_KEY = "qq_appId";
    /**
     * Fixed path on external storage. It is overwritten on each share and passed as imageUrl.
     */
    private static final String QQ_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/shot_qq_share.png";
    /**
     * Sent as the int value of "req_type".
     */
    private static final int QQ_SHARE_TYPE = 1;//网页分享

    public QQShareWidget(String widgetName) {
        this.mWidgetName = widgetName;
    }

    public QQShareWidget(String widgetName, int widgetIcon) {
        this.mWidgetName = widgetName;
        this.mWidgetIcon = widgetIcon;
    }

    @Override
    public void init(Context context, JSONObject jsonObject) {
        try {
            // If the ID is missing, mAppKey may stay null. The API is still created with it later.
            mAppKey = jsonObject.getString(APP_ID_KEY);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void share() {
        // mContext must be an Activity, or this cast throws ClassCastException.
        if (getQQShareApi((Activity) mContext) == null) {//分享出错
            MessageUtils.showToast(mContext, "分享异常");
        } else if (mBitmap == null) {//截图为空
            MessageUtils.showToast(mContext, "获取分享截图失败");
            Log.e(TAG, "mBitmap is null");
        }else if(mBitmap.isRecycled()){//截图已被回收
            MessageUtils.showToast(mContext, "分享截图已被回收");
            Log.e(TAG,"mBitmap is recycled");
        }else {//分享内容正常
            //保存截图
            BitmapUtils.saveBitmapToFile(mBitmap,QQ_IMAGE_PATH);
            shareToQQ((Activity) mContext,QQ_SHARE_TYPE, mTitle,mDesc, mUrl, QQ_IMAGE_PATH);
        }
    }

    private void shareToQQ(Activity shareActivity,int type,String title, String summary, String urlStr, String imgUrlPath) {
        final Bundle params = new Bundle();
        // Values go in under fixed key names that the SDK reads. "req_type" is stored as an int
        // here.
        params.putInt("req_type", type);//分享类型
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", urlStr);
        params.putString("imageUrl", imgUrlPath);
        // The app name is sent as an empty string.
        params.putString("appName","");
        params.putInt("cflag", 2);

        doShareToQQ(shareActivity,params);
    }

    /**
     * One listener per widget. Each callback shows a toast through mContext, with completion
     * showing the raw response's toString.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            MessageUtils.showToast(mContext,"分享取消");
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
     * The Bundle and Activity are captured as final, so the posted Runnable can use them later.
     */
    private void doShareToQQ(final Activity shareActivity, final Bundle params) {
        // QQ分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // The API object is looked up twice, and mAppKey is read when the Runnable runs,
                // not when it is posted.
                if (null != getQQShareApi(shareActivity)) {
                    getQQShareApi(shareActivity).shareToQQ(shareActivity, params, qqShareListener);
                }
            }
        });
    }

    private Tencent getQQShareApi(Activity shareActivity){
        return Tencent.createInstance(mAppKey, shareActivity);
    }

}
