// Stand-in for the DingTalk SDK's com.android.dingtalk.share.ddsharemodule.DDShareApiFactory.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;

public class DDShareApiFactory {

    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        return new IDDShareApi();
    }
}
