/*
 * Reads a page title out of static html, and supplies a JavaScript expression that yields the
 * page's visible text.
 */
package com.wellebex.light.componentshow.util;

import android.text.Html;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网页内容解析
 */
public class ParserUtil {

    /**
     * DOTALL lets a title span lines, and the lazy group stops at the first </title>.
     */
    private static final Pattern TITLE_PATTERN = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * 取网页的标题（&lt;title&gt;的内容）
     * @param url  网页地址
     * @param html 网页的静态html
     * @return 标题；网页没有标题时为网页地址（同浏览器内核），没有网页内容时为空串
     */
    public static String getElementTitle(String url, String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        Matcher matcher = TITLE_PATTERN.matcher(html);
        // Entities are decoded and whitespace runs collapse to one space, so a title "A &amp; B"
        // split over lines gives "A & B".
        String title = matcher.find() ? Html.fromHtml(matcher.group(1)).toString().replaceAll("\\s+", " ").trim() : "";
        return title.isEmpty() && url != null ? url : title;
    }

    /**
     * 取网页正文文字的JavaScript表达式，在网页中执行后得到页面的文字内容
     * @param url 网页地址
     */
    public static String getElementContent(String url) {
        // Yields an empty string when the page has no body, and collapses whitespace the same way
        // titles do.
        return "(document.body ? document.body.innerText : '').replace(/\\s+/g, ' ').trim()";
    }
}
