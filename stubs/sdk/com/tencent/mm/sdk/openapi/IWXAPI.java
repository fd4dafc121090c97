// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI: acts as an installed WeChat and keeps the last request.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class IWXAPI {

    /** 最近一次发给微信的请求 */
    public static SendMessageToWX.Req lastReq;

    public boolean isWXAppInstalled() {
        return true;
    }

    public boolean sendReq(SendMessageToWX.Req req) {
        if (req == null || req.message == null) {
            return false;
        }
        lastReq = req;
        return true;
    }
}
