/*
 * Shares a webpage link with title, description and a screenshot thumbnail to a WeChat chat
 * through the WeChat SDK. init only reads the app key under "wechat_appKey" and registers nothing,
 * unlike the Weibo widget. share depends on that key plus the context, bitmap and text fields from
 * AbstractShareWidget. It runs the same checks for the API, the installed app and a usable bitmap.
 * It then reshapes the description and hands everything to shareToWeiXin, which clamps lengths,
 * builds the thumbnail and sends the request.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinShareWidget extends AbstractShareWidget implements
		IShareWidget {
	// 分享图片大小限制 实际值低于次值<=31K
	private static final int WX_BYTE_ARR_MAX_SIZE = 31;

	private static final String TAG = WeiXinShareWidget.class.getSimpleName();
	private static final String APP_ID_KEY = "wechat_appKey";

	public WeiXinShareWidget(String widgetName) {
		this.mWidgetName = widgetName;
	}

	public WeiXinShareWidget(String widgetName, int widgetIcon) {
		this.mWidgetName = widgetName;
		this.mWidgetIcon = widgetIcon;
	}

	@Override
	public void init(Context context, JSONObject appKeyJsonObject) {
		try {
			mAppKey = appKeyJsonObject.getString(APP_ID_KEY);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void share() {
		if (null == getWXShareApi((Activity) mContext)) {
			MessageUtils.showToast(mContext, "分享异常");
		} else if (!isWXInstalled((Activity) mContext)) {
			MessageUtils.showToast(mContext, "请确认您手机上已安装微信");
		} else if (mBitmap == null) {
			MessageUtils.showToast(mContext, "获取分享截图失败");
			Log.e(TAG, "mBitmap is null");
		} else if (mBitmap.isRecycled()) {
			MessageUtils.showToast(mContext, "分享截图已被回收");
			Log.e(TAG, "mBitmap is recycled");
		} else {
			String title = TextUtils.isEmpty(mTitle) ? "" : mTitle;
			String contentStr = TextUtils.isEmpty(mDesc) ? "" : mDesc;
			// 手动将默认“\s+”replace为“\n”
			Pattern p = Pattern.compile("\\s+");
			Matcher m = p.matcher(contentStr);
			contentStr = m.replaceAll(" ");
			// Every whitespace run ends as one newline: "a  b\tc" becomes "a b c" and then
			// "a\nb\nc".
			String desc = contentStr.replace(" ", "\n");
			shareToWeiXin((Activity) mContext, title, desc, mUrl, mBitmap);
		}
	}

	/**
	 * 微信分享
	 * 
	 * @param activity
	 */
	private void shareToWeiXin(Activity activity, String title, String desc,
			String shareURL, Bitmap shareBitmap) {
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// A title of 600 characters is cut to its first 511, and one of exactly 511 is kept
			// whole.
			msg.title = title.length() >= 511 ? title.substring(0, 511) : title;// 不能超过512字符
			msg.description = desc.length() >= 1023 ? desc.substring(0, 1023)
					: desc;// 不能超过1024字符

			// The scaled screenshot is turned into the byte array WeChat uses as the link's
			// thumbnail.
			Bitmap thumbBmp = BitmapUtils.getZoomImage(shareBitmap,
					WX_BYTE_ARR_MAX_SIZE);
			msg.thumbData = BitmapUtils.bitmapToByteArray(thumbBmp, false);// 大小不能超过32kb

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// WXSceneSession sends to a chat conversation rather than to Moments.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// A false return, or any exception thrown while building or sending, ends in a toast
			// instead of reaching the caller.
			boolean isSuccess = getWXShareApi(activity).sendReq(req);
			if (!isSuccess) {
				MessageUtils.showToast(activity, "分享失败");
			}
		} catch (Exception e) {
			MessageUtils.showToast(activity, "分享异常!");
			e.printStackTrace();
		}
	}

	private boolean isWXInstalled(Activity activity) {
		return getWXShareApi(activity).isWXAppInstalled();
	}

	private IWXAPI getWXShareApi(Activity activity) {
		return WXAPIFactory.createWXAPI(activity, mAppKey);
	}
}
