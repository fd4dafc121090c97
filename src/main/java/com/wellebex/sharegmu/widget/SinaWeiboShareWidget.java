/*
 * Shares the current screenshot, title, description and URL to the Sina Weibo app through the
 * Weibo SDK. init reads the app key from the supplied JSON under "weibo_appKey" and registers the
 * app, so it has to run before share. share relies on mAppKey and on the context, bitmap and text
 * fields held by AbstractShareWidget. It checks in turn that an API object can be created, that
 * Weibo is installed and that the bitmap exists and is not recycled, and it stops with a toast at
 * the first failure. Otherwise it builds one multi-message with text, image and webpage parts and
 * sends it.
 */
package com.wellebex.sharegmu.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.sharegmu.utils.BitmapUtils;
import com.wellebex.sharegmu.utils.MessageUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import org.json.JSONObject;

public class SinaWeiboShareWidget extends AbstractShareWidget implements
		IShareWidget {
	// 分享图片大小限制 实际值低于此值<= 31
	private static final int SINA_BYTE_ARR_MAX_SIZE = 31;

	private static final String TAG = SinaWeiboShareWidget.class.getSimpleName();
	private static final String APP_ID_KEY = "weibo_appKey";

	public SinaWeiboShareWidget(String widgetName) {
		this.mWidgetName = widgetName;
	}

	public SinaWeiboShareWidget(String widgetName, int widgetIcon) {
		this.mWidgetName = widgetName;
		this.mWidgetIcon = widgetIcon;
	}

	@Override
	public void init(Context context, JSONObject appKeyJsonObject) {
		try {
			mAppKey = appKeyJsonObject.getString(APP_ID_KEY);
			// Registration uses the key read on the line above. A context that is not an Activity
			// fails the cast and lands in the catch, which only logs, leaving the app
			// unregistered.
			initAndRegisterApp((Activity) context);
		} catch (Exception e) {
			Log.e(TAG, "init():   " + e.toString());
		}
	}

	@Override
	public void share() {
		if (null == getSinaWeiboShareApi((Activity) mContext)) {
			MessageUtils.showToast(mContext, "分享异常");
		} else if (!isSinaWeiboInstalled((Activity) mContext)) {
			MessageUtils.showToast(mContext, "请确认您手机上已安装新浪微博");
		} else if (mBitmap == null) {
			MessageUtils.showToast(mContext, "获取分享截图失败");
			Log.e(TAG, "mBitmap is null");
		} else if (mBitmap.isRecycled()) {
			MessageUtils.showToast(mContext, "分享截图已被回收");
			Log.e(TAG, "mBitmap is recycled");
		} else {
			String title = TextUtils.isEmpty(mTitle) ? "" : mTitle;
			String desc = TextUtils.isEmpty(mDesc) ? "" : mDesc;
			// Null or empty parts become "", so a title "Hi" with no description gives the text
			// "Hi\n".
			String text = title + "\n" + desc;// 分享文本：标题与描述
			shareToSinaWeibo((Activity) mContext, true, true, true, text, mUrl,
					mBitmap);
		}
	}

	private void initAndRegisterApp(Activity activity) {
		IWeiboShareAPI shareApi = getSinaWeiboShareApi(activity);
		shareApi.registerApp(); // 将应用注册到微博客户端
	}

	private void shareToSinaWeibo(Activity activity, boolean textChoose,
			boolean imageChoose, boolean webChoose, String text, String shareURL,
			Bitmap shareBitmap) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (textChoose) {
			TextObject textObject = new TextObject();
			textObject.text = text;
			textObject.actionUrl = shareURL;
			weiboMessage.textObject = textObject;
		}

		if (imageChoose) {
			ImageObject imageObject = new ImageObject();
			imageObject.actionUrl = shareURL;
			imageObject.setImageObject(shareBitmap);
			weiboMessage.imageObject = imageObject;
		}

		if (webChoose) {
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = "";
			mediaObject.description = "";
			// The thumbnail is a scaled copy of the screenshot, while the full bitmap goes into
			// the image part above.
			mediaObject.setThumbImage(BitmapUtils.getZoomImage(shareBitmap,
					SINA_BYTE_ARR_MAX_SIZE));
			mediaObject.actionUrl = shareURL;
			mediaObject.defaultText = "";
			weiboMessage.mediaObject = mediaObject;
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		weiboMessage.checkArgs();
		getSinaWeiboShareApi(activity).sendRequest(activity, request);
	}

	private boolean isSinaWeiboInstalled(Activity activity) {
		return getSinaWeiboShareApi(activity).isWeiboAppInstalled();
	}

	/**
	 * Creates a new API object on every call, so a share() that passes all its checks builds three
	 * of them.
	 */
	private IWeiboShareAPI getSinaWeiboShareApi(Activity activity) {
		return WeiboShareSDK.createWeiboAPI(activity,
				mAppKey);
	}
}
