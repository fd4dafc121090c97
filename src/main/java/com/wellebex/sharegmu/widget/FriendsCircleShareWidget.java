/*
 * Shares a web page with a thumbnail to WeChat Moments through the WeChat SDK, with the app key
 * read in init. share checks that the API exists, that WeChat is installed and that the bitmap is
 * usable. It then joins the title and description into one title and hands everything to
 * shareToWeiXin. shareToWeiXin builds the request, shrinks the bitmap into thumbnail bytes and
 * sends it, showing a toast on a false result or on any exception.
 */
package com.wellebex.sharegmu.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.sharegmu.utils.BitmapUtils;
import com.wellebex.sharegmu.utils.MessageUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsCircleShareWidget extends AbstractShareWidget implements IShareWidget{

    private static final String TAG = FriendsCircleShareWidget.class.getSimpleName();
    private static final String APP_ID_KEY = "wechat_appKey";
    /**
     * Size bound passed to BitmapUtils.getZoomImage when the thumbnail is shrunk.
     */
    private static final int WX_CIRCLE_BYTE_ARR_MAX_SIZE = 31;//朋友圈缩略图大小限制最大为32k

    public FriendsCircleShareWidget(String widgetName) {
        this.mWidgetName = widgetName;
    }
    public FriendsCircleShareWidget(String widgetName, int widgetIcon) {
        this.mWidgetName = widgetName;
        this.mWidgetIcon = widgetIcon;
    }

    @Override
    public void init(Context context, JSONObject jsonObject) {
        try {
            // A missing key is only logged, so mAppKey may stay null.
            mAppKey = jsonObject.getString(APP_ID_KEY);
        }catch (JSONException e){
            Log.e(TAG,e.toString());
        }
    }

    @Override
    public void share() {
        if (getWXShareApi((Activity) mContext) == null) {//分享出错
            MessageUtils.showToast(mContext, "分享异常");
        } else if (!isWXInstalled((Activity) mContext)) {//微信未安装
            MessageUtils.showToast(mContext, "请确认您手机上已安装微信");
        } else if (mBitmap == null) {//截图为空
            MessageUtils.showToast(mContext, "获取分享截图失败");
            Log.e(TAG, "mBitmap is null");
        }else if(mBitmap.isRecycled()){//截图已被回收
            MessageUtils.showToast(mContext, "分享截图已被回收");
            Log.e(TAG,"mBitmap is recycled");
        }else {//分享内容正常
            //朋友圈只显示标题，所以把title和desc拼接后作为标题
            String title = "";
            // Null or empty parts become "". For example, title "A" with no description gives
            // "A\n", and with both empty the result is just "\n".
            title += TextUtils.isEmpty(mTitle)?"":mTitle;
            title += "\n";
            title += TextUtils.isEmpty(mDesc)?"":mDesc;
            // The description is passed as "", because its text is already inside the title.
            shareToWeiXin((Activity) mContext,title,"",mUrl,mBitmap);
        }

    }

    private void shareToWeiXin(Activity shareActivity, String title,String desc, String url, Bitmap bitmap) {
        try {
            //初始化一个WXWebpageObject对象
            WXWebpageObject webpageObject = new WXWebpageObject();
            WXMediaMessage mediaMessage;
            //微信分享为web页面
            webpageObject.webpageUrl = url;
            //构造Message
            mediaMessage = new WXMediaMessage(webpageObject);
            // Text of 511 or more characters is cut to its first 511. For example, 600 characters
            // becomes 511, and 100 characters stays as is.
            mediaMessage.title = title.length()>=511?title.substring(0,511):title;//微信的标题和描述有长度限制，防止超长，做一下处理
            // desc is never null here, because share always passes "".
            mediaMessage.description = desc.length()>=1023?desc.substring(0,1023):desc;
            //设置分享bitmap图
            mediaMessage.thumbData = BitmapUtils.bitmapToByteArray(BitmapUtils.getZoomImage(bitmap, WX_CIRCLE_BYTE_ARR_MAX_SIZE),false);//分享图标转换成byte[]
            //构造Request
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as a string, labels this request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = mediaMessage;
            // The Timeline scene sends the share to Moments, not to a chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            //调用api接口发送数据到微信
            boolean result = getWXShareApi(shareActivity).sendReq(req);
            // A false return from sendReq only shows a toast. Exceptions from the thumbnail work
            // or the send are caught below.
            if (!result) {
                MessageUtils.showToast(shareActivity,"分享失败");
            }
        }catch (Exception e){
            MessageUtils.showToast(shareActivity,"分享异常!");
            e.printStackTrace();
        }

    }

    private boolean isWXInstalled(Activity shareActivity){
        return getWXShareApi(shareActivity).isWXAppInstalled();
    }

    private IWXAPI getWXShareApi(Activity shareActivity){
        return WXAPIFactory.createWXAPI(shareActivity,mAppKey);
    }
}
