// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI: acts as an installed Weibo and keeps the last request.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public class IWeiboShareAPI {

    /** 最近一次发给微博的请求 */
    public static SendMultiMessageToWeiboRequest lastRequest;

    public boolean registerApp() {
        return true;
    }

    public boolean isWeiboAppInstalled() {
        return true;
    }

    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
        if (request == null || request.multiMessage == null || !request.multiMessage.checkArgs()) {
            return false;
        }
        lastRequest = request;
        return true;
    }
}
