/*
 * Recognises and extracts http/https links. It checks whole strings for a URL, finds the first
 * link in free text, pulls image addresses out of html, and tests for the light-app domain and
 * path. A fixed list of link prefixes decides between the share icon and the default icon, which
 * urlMatchIcon then looks up by drawable name.
 */
package com.wellebex.light.componentshow.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.wellebex.light.componentshow.constant.Consts;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 链接相关的工具：URL判断与提取、网页图片提取、根据URL匹配本地图标
 */
public class HttpUtil {

    // 完整的http/https链接（可含中文等非ASCII字符）
    private static final Pattern FULL_URL_PATTERN = Pattern.compile("https?://[^\\s/?#]+[^\\s]*", Pattern.CASE_INSENSITIVE);
    // 文本中的http/https链接
    private static final Pattern URL_PATTERN = Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]",
            Pattern.CASE_INSENSITIVE);
    // <img ...> 标签
    private static final Pattern IMG_TAG_PATTERN = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    // src 属性
    private static final Pattern IMG_SRC_PATTERN = Pattern.compile("\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

    // 收藏夹分享链接的地址，使用品客分享的本地图标
    private static final String[] GROUP_SHARE_URLS = {
            Consts.KEY_GROUP_SHARE_URL,
            "https://share.sample-portal.example",
            "https://share-host.example",
            "https://favshare.example",
            "https://share.example",
            "https://pkshare1.portal.example"
    };
    private static final String GROUP_SHARE_ICON = "pinkeshare_source_icon";
    // 无法匹配时的默认图标
    private static final String DEFAULT_ICON = "url_default_icon";

    /**
     * 是否为http/https链接
     */
    public static boolean isUrl(String url) {
        return url != null && FULL_URL_PATTERN.matcher(url.trim()).matches();
    }

    /**
     * 是否为轻应用链接（轻应用平台域名下/apps/路径的页面）
     */
    public static boolean isLightUrl(String url) {
        if (!isUrl(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String host = uri.getHost();
        String path = uri.getPath();
        // Prefixing a dot lets both the bare domain and its subdomains match a suffix that starts
        // with a dot, and the path must start with /apps/.
        return host != null && path != null && ("." + host).endsWith(Consts.KEY_USER_COOKIE_DOMAIN) && path.startsWith("/apps/");
    }

    /**
     * 从文本中取出第一个链接
     * @return 链接，没有时为空串
     */
    public static String fetchUrlFromText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * 取出html中所有的img标签
     */
    public static List<String> getImageUrl(String html) {
        List<String> imgTags = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return imgTags;
        }
        Matcher matcher = IMG_TAG_PATTERN.matcher(html);
        // Collects each whole <img ...> tag in document order.
        while (matcher.find()) {
            imgTags.add(matcher.group());
        }
        return imgTags;
    }

    /**
     * 取出img标签中的图片地址（只保留http/https地址）
     */
    public static List<String> getImageSrc(List<String> imgTags) {
        List<String> srcs = new ArrayList<>();
        if (imgTags == null) {
            return srcs;
        }
        for (String tag : imgTags) {
            // Captures the src value, quoted or not, up to a quote, space or >. Only the first src
            // in a tag is used.
            Matcher matcher = IMG_SRC_PATTERN.matcher(tag);
            if (matcher.find()) {
                String src = matcher.group(1);
                if (src.startsWith("//")) {
                    // Protocol-relative addresses get http: so they can pass isUrl; relative paths
                    // fail isUrl and are dropped.
                    src = "http:" + src;
                }
                if (isUrl(src)) {
                    srcs.add(src);
                }
            }
        }
        return srcs;
    }

    /**
     * 是否为有本地图标的链接
     */
    public static Boolean isSpecificSourceUrl(String url) {
        if (url == null) {
            return false;
        }
        for (String shareUrl : GROUP_SHARE_URLS) {
            // Plain case-sensitive prefix comparison against each listed share address.
            if (url.startsWith(shareUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据链接取本地图标的drawable名称
     */
    public static String getIconNameByUrl(Context context, String url) {
        return isSpecificSourceUrl(url) ? GROUP_SHARE_ICON : DEFAULT_ICON;
    }

    /**
     * 根据链接匹配本地图标
     * @return BitmapDrawable，无法匹配时为默认图标
     */
    public static Drawable urlMatchIcon(Context context, String url) {
        // Looks the drawable up by name in this app's package and decodes it into a bitmap
        // drawable.
        int id = context.getResources().getIdentifier(getIconNameByUrl(context, url), "drawable", context.getPackageName());
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), id));
    }
}
