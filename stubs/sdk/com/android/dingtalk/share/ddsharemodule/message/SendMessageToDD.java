// Stand-in for the DingTalk SDK's com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD.
package com.android.dingtalk.share.ddsharemodule.message;

public class SendMessageToDD {

    public static class Req {
        public DDMediaMessage mMediaMessage;
    }
}
