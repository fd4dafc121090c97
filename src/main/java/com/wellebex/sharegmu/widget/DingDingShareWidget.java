/*
 * Shares a web page card to DingTalk, using the DingTalk SDK and the app key read in init. share
 * runs a chain of checks: API available, app installed, API supported, bitmap present, bitmap not
 * recycled. Only the first failing check shows its toast. If all pass, the bitmap is saved to a
 * fixed file, and that path becomes the message thumbnail.
 */
package com.wellebex.sharegmu.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.wellebex.sharegmu.utils.BitmapUtils;
import com.wellebex.sharegmu.utils.MessageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DingDingShareWidget extends AbstractShareWidget implements IShareWidget {

    private static final String TAG = DingDingShareWidget.class.getSimpleName();
    private static final String APP_ID_KEY = "dingtalk_appKey";
    /**
     * Built once when the class loads, at the root of external storage. Each share overwrites this
     * same file.
     */
    private static final String DD_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shot_dd_share.png";

    public DingDingShareWidget(String widgetName) {
        this.mWidgetName = widgetName;
    }
    public DingDingShareWidget(String widgetName, int widgetIcon) {
        this.mWidgetName = widgetName;
        this.mWidgetIcon = widgetIcon;
    }

    @Override
    public void init(Context context, JSONObject jsonObject) {
        try {
            // If the key is missing, the error is only logged and mAppKey keeps its earlier value,
            // which is null on a fresh widget.
            mAppKey = jsonObject.getString(APP_ID_KEY);
        }catch (JSONException e){
            Log.e(TAG,e.toString());
        }
    }

    @Override
    public void share() {
        // Every check casts mContext to Activity, so a context that is not an Activity throws
        // ClassCastException here. Each helper asks the factory for a new API object.
        if (getDDShareApi((Activity) mContext) == null) {//分享出错
            MessageUtils.showToast(mContext, "分享异常");
        } else if (!isDDInstalled((Activity) mContext)) {//钉钉未安装
            MessageUtils.showToast(mContext, "请确认您手机上已安装钉钉");
        } else if (!isDDSupport((Activity) mContext)) {//钉钉版本过低，不支持分享
            MessageUtils.showToast(mContext, "钉钉版本低于2.7，请升级到最新版本");
        } else if (mBitmap == null) {//截图为空
            MessageUtils.showToast(mContext, "获取分享截图失败");
            Log.e(TAG, "mBitmap is null");
        }else if(mBitmap.isRecycled()){//截图已被回收
            MessageUtils.showToast(mContext, "分享截图已被回收");
            Log.e(TAG,"mBitmap is recycled");
        }else {//分享内容正常
            //保存截图
            BitmapUtils.saveBitmapToFile(mBitmap,DD_IMAGE_PATH);
            // Must run after the save above, because the request only carries the file path, not
            // the pixels.
            sendWebPageMessage((Activity) mContext, mTitle, mUrl, mDesc, DD_IMAGE_PATH);
        }
    }

    private void sendWebPageMessage(Activity shareActivity,String title, String url, String desc, String imgUrlPath) {

        DDWebpageMessage webPageObject = new DDWebpageMessage();
        webPageObject.mUrl = url;
        DDMediaMessage webMessage = new DDMediaMessage();
        webMessage.mMediaObject = webPageObject;
        webMessage.mTitle = title;
        webMessage.mContent = desc;
        // The thumbnail is a local file path, not a network URL.
        webMessage.mThumbUrl = imgUrlPath;
        SendMessageToDD.Req webReq = new SendMessageToDD.Req();
        webReq.mMediaMessage = webMessage;
        // This is a fresh API instance again, created with the same app key as the checks in
        // share.
        getDDShareApi(shareActivity).sendReq(webReq);
    }

    /**
     * 判断是否支持分享到钉钉
     * @param shareActivity
     * @return
     */
    private boolean isDDSupport(Activity shareActivity){
        return getDDShareApi(shareActivity).isDDSupportAPI();
    }

    /**
     * 判断是否已安装钉钉
     * @param shareActivity
     * @return
     */
    private boolean isDDInstalled(Activity shareActivity) {
        return getDDShareApi(shareActivity).isDDAppInstalled();
    }

    private IDDShareApi getDDShareApi(Activity shareActivity) {
        return DDShareApiFactory.createDDShareApi(shareActivity, mAppKey, true);
    }
}
