/*
 * Drives LightJSBridgePlugin actions the way a loaded web page would: it calls the exec method the
 * bridge exposes to JavaScript and decodes the replies. setUp serves a small page from a local
 * HTTP server and opens it in a WebGMUFragment. It then answers the gap_init prompt to learn the
 * bridge secret and finds exec by reflection, so call works only after setUp. Replies are kept in
 * answers by callback id, so a result delivered later to an earlier call, as with audio recording,
 * can still be read. Tests cover stored data, clipboard, recording, header, opening and fetching
 * URLs, and back handling.
 */
package com.wellebex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.hybrid.page.BaseActivity;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webgmu.WebPages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 网页像 cordova.js 那样调用 JS 桥: _cordovaNative.exec(密钥, 服务, action, 回调id, 参数) */
@RunWith(RobolectricTestRunner.class)
public class LightJSBridgePluginTest {

    /**
     * Local server for the test page and the fetchURL targets; stopped in tearDown.
     */
    private HttpServer server;
    private WebGMUFragment page;
    private CordovaWebView webView;
    /**
     * The JavaScript interface object registered as _cordovaNative, and its exec method found by
     * reflection.
     */
    private Object cordovaNative;
    private Method nativeExec;
    /**
     * Secret returned by the gap_init prompt; every exec call must pass it.
     */
    private int bridgeSecret;
    /**
     * Incremented on each call so each call gets a new callback id; the third call, for example,
     * uses LightJSBridgePlugin3.
     */
    private int callbackId = 0;
    /** 回调id -> 最近一次回传给页面的结果 */
    private final Map<String, JSONObject> answers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = WebPages.serve("<html><head><title>JS桥</title></head><body></body></html>");
        String url = WebPages.url(server, "/bridge.html");
        page = WebPages.open(url);
        webView = page.getHyBirdView().getWebView();
        WebPages.pageLoaded(webView, url, "JS桥");

        // cordova.js 启动时用 prompt("gap_init:模式") 取得桥的密钥
        final String[] secret = new String[1];
        // The prompt answer arrives through this receiver; secret[0] is read right after
        // onJsPrompt, so it must be delivered synchronously.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                secret[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        // The same prompt text cordova.js sends at start-up; the answer is the secret as a decimal
        // string.
        webView.getWebChromeClient().onJsPrompt(webView, WebPages.url(server, ""), "", "gap_init:0", result);
        bridgeSecret = Integer.parseInt(secret[0]);
        // WebView 按 @JavascriptInterface 反射调用它的方法
        cordovaNative = shadowOf(webView).getJavascriptInterface("_cordovaNative");
        // Signature exec(secret, service, action, callbackId, arguments); setAccessible lets
        // reflection call it even if the class is not public.
        nativeExec = cordovaNative.getClass().getMethod("exec", int.class, String.class, String.class, String.class, String.class);
        nativeExec.setAccessible(true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** 调用一个 action, 返回回传给页面的结果 ({data:..} 或 {info:..}), 没有回传时为 null */
    private JSONObject call(String action, String args) throws Exception {
        String id = "LightJSBridgePlugin" + (++callbackId);
        // Arguments are wrapped in a JSON array as cordova.js sends them; the return value is the
        // encoded queue of pending messages for the page, possibly null or empty.
        String encoded = (String) nativeExec.invoke(cordovaNative, bridgeSecret, "LightJSBridgePlugin", action, id, "[" + args + "]");
        // 消息编码: "长度 S11 回调id 载荷"
        while (encoded != null && !encoded.isEmpty()) {
            // Each message is a decimal length, a space, then that many characters, with the next
            // message following directly; e.g. "10 S11 cb1 {}" yields the message "S11 cb1 {}".
            int space = encoded.indexOf(' ');
            int len = Integer.parseInt(encoded.substring(0, space));
            String msg = encoded.substring(space + 1, space + 1 + len);
            encoded = encoded.substring(space + 1 + len);
            // Splitting into at most three parts gives status prefix, callback id and JSON
            // payload, so spaces inside the payload survive; a later payload for the same id
            // replaces the earlier one.
            String[] parts = msg.split(" ", 3);
            answers.put(parts[1], new JSONObject(parts[2]));
        }
        // Null when nothing has been delivered for this id yet.
        return answers.get(id);
    }

    @Test
    public void nativeAndMediaApis() throws Exception {
        assertEquals("1.0.0", call("native.version", "{}").getJSONObject("data").getString("version"));

        // 数据读写删
        assertEquals("success", call("native.writeData", "{\"key\":\"k1\",\"value\":{\"a\":\"b\"}}")
                .getJSONObject("data").getString("result"));
        assertEquals("b", call("native.readData", "{\"key\":\"k1\"}")
                .getJSONObject("data").getJSONObject("result").getString("a"));
        call("native.deleteData", "{\"key\":\"k1\"}");
        JSONObject missing = call("native.readData", "{\"key\":\"k1\"}");
        // A read after the delete answers with an info object that holds errorcode 10005 and an
        // error message, instead of data.
        assertEquals("10005", missing.getJSONObject("info").getString("errorcode"));
        assertTrue(missing.getJSONObject("info").has("errormessage"));

        ClipboardManager clipboard = (ClipboardManager) page.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", "http://example.com/a"));
        assertEquals("http://example.com/a", call("native.getClipBoardContent", "{}")
                .getJSONObject("data").getString("result"));

        // 录音: 用户授予录音权限; 录音结束时读出文件, base64 回传
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The recording is read from files/data/mediaAudioRecordFile.aac, so the folder is created
        // here and known bytes are written there before stopping.
        File dataDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data"); // 启动页把 www 复制到这里
        dataDir.mkdirs();
        // startRecord gives no immediate answer; its callback id is saved because the recording is
        // delivered to it.
        assertNull(call("media.audio.startRecord", "{\"duration\":5}"));
        String recordCallback = "LightJSBridgePlugin" + callbackId;
        byte[] audio = {1, 2, 3, 4};
        try (FileOutputStream out = new FileOutputStream(new File(dataDir, "mediaAudioRecordFile.aac"))) {
            out.write(audio); // 麦克风写入的录音数据
        }
        // 录音结果回传给开始录音那次调用的回调
        assertNull(call("media.audio.stopRecord", "{}"));
        assertEquals(Base64.encodeToString(audio, Base64.DEFAULT),
                answers.get(recordCallback).getJSONObject("data").getString("result"));
        // A second stop, after the recording was delivered, fails with errorcode 10000.
        assertEquals("10000", call("media.audio.stopRecord", "{}").getJSONObject("info").getString("errorcode"));

        // 本程序未包含的模块: 不回传, 也不崩溃
        assertNull(call("quote.query", "{}"));

        call("native.close", "{}");
        // native.close takes effect only once the main looper runs, so the looper is drained
        // before checking that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void headSystemAndBackApis() throws Exception {
        BaseActivity activity = (BaseActivity) page.getActivity();

        call("head.setTitle", "{\"title\":\"新标题\"}");
        // Header changes are posted to the main thread; idling runs them before the view is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新标题", activity.getHeader().getTitle().toString());

        call("head.addButton", "{\"title\":\"扫一扫\",\"action\":\"gmu://scanning\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.getHeader().getRightBtn2().getVisibility());
        assertEquals("扫一扫", activity.getHeader().getRightBtn2().getText().toString());
        activity.getHeader().getRightBtn2().performClick();
        assertEquals("com.wellebex.scanninggmu.ScanningGMUActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // 网页常写的简写颜色 "#f00" 不能解析: 回传失败, 不崩溃
        assertEquals("10000", call("head.setBackgroundColor", "{\"color\":\"#f00\"}").getJSONObject("info").getString("errorcode"));
        // Drains anything the failed call posted before the next action.
        shadowOf(Looper.getMainLooper()).idle();

        // openURL starts a VIEW intent for the URL instead of loading it in the web view.
        call("system.openURL", "{\"url\":\"http://example.com/b\"}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/b", view.getDataString());

        // 返回: 先问页面 JS 是否可以返回, JS 回答 true 后关闭页面
        call("native.back", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // The plugin asks the page by loading a JavaScript URL that feeds pageShouldBack() into
        // handleBackButtonEvent; the test plays the page and answers through the callnativemethod
        // interface directly.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("handleBackButtonEvent(LightJSBridge.pageShouldBack())"));
        ((WebGMUFragment) shadowOf(webView).getJavascriptInterface("callnativemethod")).handleBackButtonEvent("true");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** native.fetchURL: 取回网页内容; 读取中途连接断开时回传失败, 不把半截内容当成功 */
    @Test
    public void fetchUrlReturnsThePageOrAFailureWhenCutOff() throws Exception {
        JSONObject page = call("native.fetchURL", "{\"url\":\"" + WebPages.url(server, "/a.html") + "\"}");
        // The result holds the served page itself, recognised by the start of its title.
        assertTrue(page.getJSONObject("data").getString("result").contains("<title>JS"));

        // Sending length 0 makes the server stream the body with no fixed length; the handler
        // writes the start of a page, flushes, then throws so the connection breaks mid-body.
        server.createContext("/cut", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html><head>".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("连接断开");
        });
        JSONObject cut = call("native.fetchURL", "{\"url\":\"" + WebPages.url(server, "/cut") + "\"}");
        // The partial body must come back as errorcode 10000, not as data.
        assertEquals("10000", cut.getJSONObject("info").getString("errorcode"));
    }
}
