package com.wellebex.sharegmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.GmuResults;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webgmu.WebPages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareGmuActionTest {

    /** 点分享框中的一项 */
    private static void tap(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(R.id.share_gridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (name.contentEquals(((TextView) item.findViewById(R.id.itemName)).getText())) {
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    private static String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        // 启动页做的初始化；GmuManager 是进程内单例，每个测试从新的开始
        HybridApplication.initHybridFramework(RuntimeEnvironment.getApplication());
        GmuManager.getInstance().destroyGmuManager();
    }

    @Test
    public void gmuShareOpensTheSheetWithItsParams() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(GmuResults.RES_OK, GmuManager.getInstance().openGmu(host,
                "gmu://share?title=Pinke&content=hello&url=https%3A%2F%2Fa.example%2Fx"));

        tap("复制");
        assertEquals("https://a.example/x", clipboardText());
        GmuManager.getInstance().openGmu(host, "gmu://share?title=Pinke&content=hello");
        tap("更多");
        // 未给 image 时用 share.gmu 的默认图，“更多”有图才能发出
        Intent send = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Pinke\nhello", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void jsSocialShareOpensTheSameSheet() throws Exception {
        HttpServer server = WebPages.serve("<html><head><title>分享</title></head><body></body></html>");
        try {
            WebGMUFragment page = WebPages.open(WebPages.url(server, "/share.html"));
            page.getHyBirdView().getWebView().pluginManager.exec("LightJSBridgePlugin", "social.share", "LightJSBridgePlugin1",
                    "[{\"title\":\"JS\",\"content\":\"from page\",\"url\":\"https://b.example/y\"}]");
            tap("复制");
            assertEquals("https://b.example/y", clipboardText());
        } finally {
            server.stop(0);
        }
    }
}
