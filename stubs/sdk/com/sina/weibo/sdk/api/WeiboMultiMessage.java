// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;

    /** 至少要有一项内容 */
    public boolean checkArgs() {
        return textObject != null || imageObject != null || mediaObject != null;
    }
}
