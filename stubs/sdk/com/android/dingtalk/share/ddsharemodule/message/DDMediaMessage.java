// Stand-in for the DingTalk SDK's com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage.
package com.android.dingtalk.share.ddsharemodule.message;

public class DDMediaMessage {
    public DDWebpageMessage mMediaObject;
    public String mTitle;
    public String mContent;
    public String mThumbUrl;
}
