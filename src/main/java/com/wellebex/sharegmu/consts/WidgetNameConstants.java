/*
 * Drawable resource IDs for the share target icons, one constant per target, with the target named
 * in the comment beside each.
 */
package com.wellebex.sharegmu.consts;

import com.wellebex.light.componentshow.R;

/**
 * 功能描述:分享控件的图标
 */
public class WidgetNameConstants {
    public static final int FRIENDS_ICON = R.drawable.qii_weixin_friends_icon;// 朋友圈
    public static final int WEIXIN_ICON = R.drawable.qii_weixin_iocn;// 微信
    public static final int SINA_WEIBO_ICON = R.drawable.qii_sina_weibo_icon;// 微博
    public static final int QQ_ICON = R.drawable.qii_qq_icon;// QQ
    public static final int DINGDING_ICON = R.drawable.qii_dingding_icon;// 钉钉
    public static final int COPY_ICON = R.drawable.qii_copy_icon;// 复制
    public static final int MORE_ICON = R.drawable.qii_more_icon;// 更多
}
