// Stand-in for the QQ SDK's com.tencent.tauth.Tencent: acts as an installed QQ, keeps the last share and answers the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** 最近一次分享到QQ / QQ空间的参数 */
    public static Bundle lastQQBundle;
    public static Bundle lastQzoneBundle;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastQQBundle = params;
        complete(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastQzoneBundle = params;
        complete(listener);
    }

    private void complete(IUiListener listener) {
        if (listener == null) {
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
        }
        listener.onComplete(response);
    }
}
