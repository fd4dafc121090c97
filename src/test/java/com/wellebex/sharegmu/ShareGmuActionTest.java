package com.wellebex.sharegmu;

import static com.wellebex.light.componentshow.AppStarter.tapShareTarget;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.GmuResults;
import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webgmu.WebPages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareGmuActionTest {

    /**
     * Returns the text of the first item of the primary clip. getPrimaryClip is null if nothing
     * was copied, and this line would then fail.
     */
    private static String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        // 启动页做的初始化；GmuManager 是进程内单例，每个测试从新的开始
        AppStarter.initFramework();
    }

    @Test
    public void gmuShareOpensTheSheetWithItsParams() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The url parameter is percent-encoded in the link and must arrive decoded, as the
        // clipboard check below shows.
        assertEquals(GmuResults.RES_OK, GmuManager.getInstance().openGmu(host,
                "gmu://share?title=Pinke&content=hello&url=https%3A%2F%2Fa.example%2Fx"));

        tapShareTarget("复制");
        assertEquals("https://a.example/x", clipboardText());
        // Opened again without url, so "更多" sends the title and content joined by a newline.
        GmuManager.getInstance().openGmu(host, "gmu://share?title=Pinke&content=hello");
        tapShareTarget("更多");
        // 未给 image 时用 share.gmu 的默认图，“更多”有图才能发出
        Intent send = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Pinke\nhello", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void jsSocialShareOpensTheSameSheet() throws Exception {
        // Serves the page over a local HTTP server, stopped in finally so that a failing assertion
        // still frees the port.
        HttpServer server = WebPages.serve("<html><head><title>分享</title></head><body></body></html>");
        try {
            WebGMUFragment page = WebPages.open(WebPages.url(server, "/share.html"));
            // Calls the plugin the way page script does: plugin name, action, callback id, and a
            // JSON array whose first object holds the share params.
            page.getHyBirdView().getWebView().pluginManager.exec("LightJSBridgePlugin", "social.share", "LightJSBridgePlugin1",
                    "[{\"title\":\"JS\",\"content\":\"from page\",\"url\":\"https://b.example/y\"}]");
            tapShareTarget("复制");
            assertEquals("https://b.example/y", clipboardText());
        } finally {
            server.stop(0);
        }
    }
}
