/*
 * Tests ShareManager's sheet and each share target against the SDK classes, whose last request is
 * read from static fields such as IWXAPI.lastReq and Tencent.lastQQBundle. setUp sets the share
 * params once, on a fresh activity with a 300-square noise bitmap, and opens the sheet. Tapping a
 * target closes the sheet, so each later target needs showShareDialog and a looper idle again.
 * Other tests cover the "更多" send intent with its stream URI, and MessageUtils.showDialog after
 * its previous page has been destroyed.
 */
package com.wellebex.sharegmu.manager;

import static com.wellebex.light.componentshow.AppStarter.tapShareTarget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.TextView;

import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.light.componentshow.R;
import com.wellebex.sharegmu.utils.MessageUtils;
import com.wellebex.sharegmu.widget.QZoneShareWidget;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    private static final String TITLE = "品客收藏";
    private static final String URL = "https://share.sample-portal.example/index.html?g=1";
    /**
     * The space is kept here; the session share turns it into a newline.
     */
    private static final String DESC = "我的 收藏夹";

    private Activity activity;
    private Bitmap bitmap;

    @Before
    public void openSheet() throws Exception {
        // 启动页做的初始化；GmuManager 是进程内单例，每个测试从新的开始
        AppStarter.initFramework();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 噪点图，PNG 远大于 32K，需缩小后才能作微信缩略图
        bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise, and so the PNG size, the same on every run.
        Random random = new Random(1);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Alpha is forced to 0xFF, so every pixel is opaque with a random 24-bit colour.
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        ShareManager.getInstance().setShareParams(activity, TITLE, URL, DESC, bitmap);
        ShareManager.getInstance().showShareDialog();
        // Runs queued main-thread work so the dialog is shown and its grid is laid out before the
        // tests look at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GridView grid() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Asserts the sheet is still up before returning its grid.
        return (GridView) dialog.findViewById(R.id.share_gridView);
    }

    @Test
    public void sheetListsTheTargetsShareGmuEnables() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("分享到", ((TextView) dialog.findViewById(R.id.share_title)).getText().toString());
        GridView grid = grid();
        List<String> names = new ArrayList<>();
        // getChildCount counts laid-out item views, which is why setUp idles the looper.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.itemName)).getText().toString());
        }
        // Seven targets in sheet order. QQ space is absent, so it is tested through its widget
        // below.
        assertEquals(Arrays.asList("朋友圈", "微信", "微博", "QQ", "钉钉", "复制", "更多"), names);
    }

    @Test
    public void wechatSessionAndMomentsGetTheLinkAndASmallThumbnail() {
        tapShareTarget("微信");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SendMessageToWX.Req req = IWXAPI.lastReq;
        // The session scene uses the title as title and the description as text, with the
        // description's space turned into a newline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(URL, req.message.mediaObject.webpageUrl);
        assertEquals(TITLE, req.message.title);
        assertEquals("我的\n收藏夹", req.message.description);
        // The thumbnail must be under 32 * 1024 = 32768 bytes, and the noise bitmap's PNG is far
        // larger, so this passes only if the image is shrunk.
        assertTrue(req.message.thumbData.length < 32 * 1024);

        // The sheet is reopened because the previous tap closed it.
        ShareManager.getInstance().showShareDialog();
        shadowOf(Looper.getMainLooper()).idle();
        tapShareTarget("朋友圈");
        req = IWXAPI.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(URL, req.message.mediaObject.webpageUrl);
        // The timeline scene puts title and description together in the title, joined by a
        // newline, and keeps the space in DESC.
        assertEquals(TITLE + "\n" + DESC, req.message.title);
        assertTrue(req.message.thumbData.length < 32 * 1024);
    }

    @Test
    public void qqQzoneWeiboAndDingTalkGetTheLinkAndTitle() throws Exception {
        tapShareTarget("QQ");
        assertEquals(URL, Tencent.lastQQBundle.getString("targetUrl"));
        assertEquals(TITLE, Tencent.lastQQBundle.getString("title"));
        // The toast text is the JSON response the share call reported.
        assertEquals("{\"ret\":0}", ShadowToast.getTextOfLatestToast());

        // QQ空间不在分享框里，直接用控件分享
        QZoneShareWidget qzone = new QZoneShareWidget("QQ空间");
        // init reads the app id from the JSON config; setParams and share follow in that order.
        qzone.init(activity, new JSONObject().put("qq_appId", "pinke_qq_appid"));
        qzone.setParams(activity, TITLE, URL, DESC, bitmap);
        qzone.share();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(URL, Tencent.lastQzoneBundle.getString("targetUrl"));
        assertEquals(TITLE, Tencent.lastQzoneBundle.getString("title"));

        ShareManager.getInstance().showShareDialog();
        shadowOf(Looper.getMainLooper()).idle();
        tapShareTarget("微博");
        WeiboMultiMessage weibo = IWeiboShareAPI.lastRequest.multiMessage;
        // The message text puts title and description on two lines, and both the text and media
        // objects link to URL.
        assertEquals(TITLE + "\n" + DESC, weibo.textObject.text);
        assertEquals(URL, weibo.textObject.actionUrl);
        assertEquals(URL, weibo.mediaObject.actionUrl);

        ShareManager.getInstance().showShareDialog();
        shadowOf(Looper.getMainLooper()).idle();
        tapShareTarget("钉钉");
        assertEquals(URL, IDDShareApi.lastReq.mMediaMessage.mMediaObject.mUrl);
        assertEquals(TITLE, IDDShareApi.lastReq.mMediaMessage.mTitle);
    }

    @Test
    public void copyPutsTheLinkOnTheClipboardAndMoreSendsTheText() {
        tapShareTarget("复制");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast confirms the copy.
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        ShareManager.getInstance().showShareDialog();
        shadowOf(Looper.getMainLooper()).idle();
        tapShareTarget("更多");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(TITLE + "\n" + DESC, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** “更多”发出的截图地址，接收的应用能打开 */
    @Test
    public void moreSendsAScreenshotTheReceiverCanOpen() throws Exception {
        tapShareTarget("更多");
        // EXTRA_STREAM carries a URI that a receiving app opens through the content resolver.
        Uri stream = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            // A width of 300 matches the bitmap given to setShareParams.
            assertEquals(300, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    /** 弹框未点按钮、它的页面就被销毁后，别的页面的弹框照常显示 */
    @Test
    public void dialogShowsAgainAfterThePageOfTheLastOneIsDestroyed() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The dialog is left showing, because no button is tapped before its page is destroyed.
        MessageUtils.showDialog(first.get(), "网络异常", null, "提示", "确定");
        Dialog old = ShadowDialog.getLatestDialog();
        first.pause().stop().destroy();
        // 设备上页面销毁时系统移除它留下的窗口
        IBinder token = ReflectionHelpers.callInstanceMethod(first.get(), "getActivityToken");
        WindowManagerGlobal.getInstance().closeAll(token, "Activity", "Activity");

        MessageUtils.showDialog(activity, "网络异常", null, "提示", "确定");
        // A new Dialog object, not the stale one, must be the one showing.
        assertNotSame(old, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
