// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject object) {
        mediaObject = object;
    }
}
