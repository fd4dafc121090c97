package com.wellebex.webgmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebSettings;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.page.BaseActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebGMUFragmentTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = WebPages.serve("<html><head><title>品客测试页</title></head>"
                + "<body><a href=\"gmu://scanning\">扫一扫</a><a href=\"/next.html\">下一页</a></body></html>");
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** 打开网页页面: CordovaWebView 加载 startPage, 标题取自网页的 title */
    @Test
    public void opensWebPageWithTitleFromPage() throws Exception {
        String url = WebPages.url(server, "/page.html");
        WebGMUFragment page = WebPages.open(url);

        CordovaWebView webView = page.getHyBirdView().getWebView();
        // The shadow records the last URL given to loadUrl, which must be the startPage unchanged.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // https 页面中的 http 脚本不运行
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());

        String html;
        // Fetches the served HTML over real HTTP, so the title handed to pageLoaded is the one the
        // page actually carries.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The greedy group works as long as the page has a single title element.
        Matcher m = Pattern.compile("<title>(.*)</title>").matcher(html);
        assertTrue(m.find());
        WebPages.pageLoaded(webView, url, m.group(1));

        BaseActivity activity = (BaseActivity) page.getActivity();
        // The header shows the title reported when the page finished loading.
        assertEquals("品客测试页", activity.getHeader().getTitle().toString());
    }

    /** 网页中的 gmu:// 链接打开原生页面, 普通链接留在网页里 */
    @Test
    public void gmuLinkOpensNativePageOrdinaryLinkStays() throws Exception {
        String url = WebPages.url(server, "/page.html");
        WebGMUFragment page = WebPages.open(url);
        CordovaWebView webView = page.getHyBirdView().getWebView();
        WebPages.pageLoaded(webView, url, "品客测试页");
        Activity activity = page.getActivity();

        // Returning false lets the WebView load the ordinary link itself, and no activity is
        // started.
        assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(webView, WebPages.url(server, "/next.html")));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Returning true means the fragment took over the gmu link. Idling the looper runs any
        // posted work before the started intent is read.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "gmu://scanning"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.wellebex.scanninggmu.ScanningGMUActivity", started.getComponent().getClassName());
    }

    /** 配置了跳转提示: 按正在打开的网页判断, 白名单内的本站不提示, 跳到别的网站时提示 */
    @Test
    public void redirectWarningJudgesThePageBeingStarted() throws Exception {
        String url = WebPages.url(server, "/page.html");
        HybridApplication.initHybridFramework(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        // The warning switch arrives through the GmuConfig parcel in the open arguments.
        args.putParcelable("bundle_key_gmu_config", new GmuConfig(new JSONObject("{\"config\":{\"show3rdRedirectWarning\":true}}")));
        GmuManager.getInstance().openGmu(host, "gmu://comment?startPage=" + URLEncoder.encode(url, "UTF-8"),
                new JSONObject().put("3rdRedirectWhiteList", new JSONArray().put("127.0.0.1")), args);
        // Runs the wrapper activity from the started intent. Idling then lets the fragment attach,
        // so PageManager reports it as the current page.
        Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebGMUFragment page = (WebGMUFragment) PageManager.getInstance().getCurrentPage();
        CordovaWebView webView = page.getHyBirdView().getWebView();

        WebPages.pageLoaded(webView, url, "品客测试页");
        // Loading the whitelisted page shows no toast; getTextOfLatestToast is null when no toast
        // has been shown.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // A page start on another host brings the warning, judged by the URL being started rather
        // than by the page already loaded.
        webView.getWebViewClient().onPageStarted(webView, "http://example.com/landing", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在跳转第三方网站...", ShadowToast.getTextOfLatestToast());
    }
}
