// Stand-in for the DingTalk SDK's com.android.dingtalk.share.ddsharemodule.IDDShareApi: acts as an installed DingTalk and keeps the last request.
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public class IDDShareApi {

    /** 最近一次发给钉钉的请求 */
    public static SendMessageToDD.Req lastReq;

    public boolean isDDAppInstalled() {
        return true;
    }

    public boolean isDDSupportAPI() {
        return true;
    }

    public boolean sendReq(SendMessageToDD.Req req) {
        if (req == null || req.mMediaMessage == null) {
            return false;
        }
        lastReq = req;
        return true;
    }
}
