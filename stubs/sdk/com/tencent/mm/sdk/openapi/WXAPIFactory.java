// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (only what the share widgets call).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI();
    }
}
