package com.wellebex.webgmu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.PageManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 测试用: 本机回环上的网页, 以及像程序那样经 gmu:// 打开网页页面 */
public class WebPages {

    /** 在 127.0.0.1 的随机端口上提供一个 HTML 页面 */
    public static HttpServer serve(final String html) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** 启动页做的初始化, 然后从一个宿主页面打开 gmu://comment?startPage=url, 返回打开的网页页面 */
    public static WebGMUFragment open(String url) throws Exception {
        HybridApplication.initHybridFramework(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GmuManager.getInstance().openGmu(host, "gmu://comment?startPage=" + URLEncoder.encode(url, "UTF-8"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (WebGMUFragment) PageManager.getInstance().getCurrentPage();
    }

    /** 浏览器内核的角色: 页面开始加载、收到标题、加载完成 */
    public static void pageLoaded(CordovaWebView webView, String url, String title) {
        webView.getWebViewClient().onPageStarted(webView, url, null);
        webView.getWebChromeClient().onReceivedTitle(webView, title);
        webView.getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
