/*
 * Tests the web page screen, a WebPageFragment inside FragmentWrapperActivity. The page is opened
 * from a favorite, from the discover list, or directly through GmuManager. The tests check the
 * footer's comment count, previous/next within a group, sharing, collecting into a chosen group
 * and the comment page. Comments and discover entries are posted to the PinkeServer before the app
 * launches. open() claims the started intent, builds the page, checks the loaded URL, reports the
 * load through WebPages.pageLoaded and waits until the web view is visible. @Config installs
 * ShadowPageWebView for every test here: getUrl ignores javascript: loads, and setFrame gives the
 * WebView a real size, which the share screenshot needs.
 */
package com.wellebex.light.componentshow.fragment;

import static com.wellebex.light.componentshow.AppStarter.idle;
import static com.wellebex.light.componentshow.AppStarter.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webgmu.WebPages;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.net.URLEncoder;
import java.util.Map;

import pinke.stub.PinkeServer;

/** 网页页面: 从首页的收藏夹打开一条收藏, 底部栏的上一条/下一条、评论数、评论页、分享、采集 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageFragmentTest.ShadowPageWebView.class)
public class WebPageFragmentTest {
    private PinkeServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = AppStarter.startServer();
        mApp = RuntimeEnvironment.getApplication();
        // Server first, then framework setup, for every test. tearDown stops the server.
        AppStarter.initFramework();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** 收藏夹里点一条收藏: 打开其网址, 底部栏显示服务端的评论数, 上一条/下一条在同组收藏间切换 */
    @Test
    public void favoriteOpensItsPageFooterCountsCommentsAndStepsThroughTheGroup() throws Exception {
        String first = mServer.getBaseUrl() + "/feedback?first";
        // Same path with different queries, so the two favorites have distinct URLs on one server.
        String second = mServer.getBaseUrl() + "/feedback?second";
        comment(second, "好文");
        // Two comments are posted before launch, so the footer of the second page should read 2.
        comment(second, "收藏了");
        Activity home = AppStarter.launch(true);
        GroupItem group = DBManager.getInstance().queryGroup("group_name=?", new String[]{"微信收藏"});
        AppStarter.addFavorite(group, first, "第一条");
        // Added first then second. The list puts the newest first, so row 0 is "第二条".
        AppStarter.addFavorite(group, second, "第二条");

        // 收藏夹列表: 第一行是“微信收藏”, 新加的收藏在前
        ((ListView) home.findViewById(R.id.group_list_listview)).performItemClick(null, 1, 0);
        // Builds the favorites list from the intent the group click started.
        Activity favList = Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().get();
        ListView favs = (ListView) favList.findViewById(R.id.fav_list_listview);
        // The adapter is filled asynchronously, so the test waits until both rows are there.
        waitUntil("favorites", () -> favs.getAdapter() != null && favs.getCount() == 2);
        favs.performItemClick(null, 0, 0);

        Activity web = open(second, "意见反馈").get();
        TextView num = (TextView) web.findViewById(R.id.Foot_Num);
        waitUntil("comment count", () -> "2".contentEquals(num.getText()));
        // The other footer field shows the same count padded with one space on each side.
        assertEquals(" 2 ", ((TextView) web.findViewById(R.id.Foot_new)).getText().toString());

        web.findViewById(R.id.Foot_up).performClick();
        // The page opened from row 0 has no row above it, so "up" starts nothing.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        web.findViewById(R.id.Foot_down).performClick();
        // "Down" finishes this page and starts the page for row 1, which is claimed next by
        // open(first, ...).
        assertTrue(web.isFinishing());
        Activity next = open(first, "意见反馈").get();
        next.findViewById(R.id.Foot_up).performClick();
        // "Up" from row 1 starts the page for row 0. Its URL travels as startPage in the JSON
        // under bundle_key_gmu_input_params.
        assertEquals(second, new JSONObject(shadowOf(mApp).getNextStartedActivity()
                .getStringExtra("bundle_key_gmu_input_params")).getString("startPage"));
    }

    /** 发现列表打开的网页: 分享把网页截图和标题交给分享框; 采集经分组弹框存入所选收藏夹 */
    @Test
    public void shareHandsPageToShareSheetAndCollectStoresIntoPickedGroup() throws Exception {
        String url = mServer.getBaseUrl() + "/feedback?daily";
        // A discover entry of type 1 whose url points to a page on the server; title and url are
        // form-encoded.
        post("/admin/discover", "title=" + enc("每日一条") + "&desc=d&type=1&url=" + enc(url));
        Activity home = AppStarter.launch(true);
        // The tab is found by its visible label in the decor view, because no id is used for it.
        find(home.getWindow().getDecorView(), "发现").performClick();
        idle();
        ListView discover = (ListView) home.findViewById(R.id.discover_list_listview);
        waitUntil("discover list", () -> find(discover, "每日一条") != null);
        // getPositionForView turns the row's view into the adapter position that performItemClick
        // needs.
        discover.performItemClick(null, discover.getPositionForView(find(discover, "每日一条")), 0);
        Activity web = open(url, "意见反馈").get();

        // Cleared so the assertions below only see the request made by this share.
        IWXAPI.lastReq = null;
        web.findViewById(R.id.Foot_share).performClick();
        waitUntil("share sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gridView);
        // The position is used as a child index, which matches while the grid is scrolled to its
        // start.
        targets.getChildAt(targets.getPositionForView(find(targets, "微信"))).performClick();
        idle();
        SendMessageToWX.Req req = IWXAPI.lastReq;
        assertEquals("每日一条", req.message.title);
        assertEquals(url, req.message.mediaObject.webpageUrl);
        // thumbData comes from the page screenshot. It is only non-empty because the shadow's
        // setFrame gives the WebView a non-zero size.
        assertTrue(req.message.thumbData.length > 0);

        TextView collect = (TextView) web.findViewById(R.id.Foot_collects);
        // The collect label is filled in asynchronously, so the test waits for the "采集" state
        // before clicking.
        waitUntil("collect button", () -> "采集".contentEquals(collect.getText()));
        collect.performClick();
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView groups = (ListView) popup.getContentView().findViewById(R.id.popup_group_lv);
        waitUntil("groups", () -> find(groups, "微博收藏") != null);
        groups.performItemClick(null, groups.getPositionForView(find(groups, "微博收藏")), 0);
        // Picking a group closes the popup at once. The stored result is then checked
        // asynchronously.
        assertFalse(popup.isShowing());
        waitUntil("collected", () -> "已采集".contentEquals(collect.getText()));
        // Looks the favorite up by URL. The URL is put between quotes inside the where clause.
        FavoritesItem stored = DBManager.getInstance().queryFavorites("favorites_url='" + url + "'").get(0);
        assertEquals("每日一条", stored.getTitle());
        assertEquals("微博收藏", stored.getGroupName());
    }

    /** 点评论区打开评论页: 替身服务端按网页地址提供评论页; 在评论页发表后回到网页, 评论数随之更新 */
    @Test
    public void commentAreaOpensTheServersCommentPageForThisUrl() throws Exception {
        String url = mServer.getBaseUrl() + "/feedback?c";
        Activity home = AppStarter.launch(true);
        JSONObject params = new JSONObject().put("title", "评论测试").put("startPage", url)
                .put("isFromPage", FavoritesListFragment.class.getName()).put("list_idx", 0);
        GmuManager.getInstance().openGmu(home, "gmu://web", params, null);
        ActivityController<FragmentWrapperActivity> web = open(url, "意见反馈");
        TextView num = (TextView) web.get().findViewById(R.id.Foot_Num);
        // With no comments, the count is blank and not "0".
        assertEquals("", num.getText().toString());

        web.get().findViewById(R.id.Foot_commentArea).performClick();
        // Pauses the web page as the system would before the comment page covers it.
        web.pause();
        ActivityController<FragmentWrapperActivity> comment = Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup();
        WebGMUFragment commentPage = (WebGMUFragment) PageManager.getInstance().getCurrentPage();
        String commentUrl = mServer.getBaseUrl() + "/comment?url=" + enc(url);
        // The comment page is the server's /comment path, with this page's URL form-encoded as its
        // url parameter.
        assertEquals(commentUrl, shadowOf(commentPage.getHyBirdView().getWebView()).getLastLoadedUrl());
        assertEquals("评论", comment.get().getHeader().getTitle().toString());

        // 网页内核的角色: 用户在评论页的表单里发表一条评论, 然后返回网页
        assertTrue(post("/comment?url=" + enc(url), "content=" + enc("写得好")).contains("写得好"));
        comment.pause().stop().destroy();
        // Once the comment page is gone, resuming the web page fetches the count again, and it
        // becomes 1.
        web.resume();
        waitUntil("comment count", () -> "1".contentEquals(num.getText()));
    }

    /** 下一个启动的页面应是打开 url 的网页页面; 启动它, 并像网页内核那样加载完成 */
    private ActivityController<FragmentWrapperActivity> open(String url, String title) throws Exception {
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        // The intent must name WebPageFragment in bundle_key_fragment_class; any other page fails
        // here.
        assertEquals(WebPageFragment.class.getName(), intent.getStringExtra("bundle_key_fragment_class"));
        ActivityController<FragmentWrapperActivity> web = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup();
        WebPageFragment page = (WebPageFragment) PageManager.getInstance().getCurrentPage();
        assertEquals(url, shadowOf(page.getHyBirdView().getWebView()).getLastLoadedUrl());
        View webView = page.getHyBirdView().getWebView();
        // Reports the page as loaded with its title, which the real web view would otherwise do.
        WebPages.pageLoaded(page.getHyBirdView().getWebView(), url, title);
        // Cordova 的启动画面插件: 首个网页在加载完成约 2 秒后才显示
        waitUntil("page shown", () -> webView.getVisibility() == View.VISIBLE);
        // Returns the controller so callers can pause and resume the page later.
        return web;
    }

    /** 手机上的 WebView 执行 javascript: 不改变网页地址 (getUrl); Robolectric 的 ShadowWebView 却返回最后一次 loadUrl 的参数 */
    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        @RealObject
        private WebView mRealWebView;
        /**
         * Last non-javascript URL passed to loadUrl; null until one is loaded.
         */
        private String mPageUrl;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            // super still records javascript: URLs for getLastLoadedUrl. Only getUrl skips them.
            if (!url.startsWith("javascript:")) {
                mPageUrl = url;
            }
        }

        @Implementation
        @Override
        protected String getUrl() {
            return mPageUrl;
        }

        /** 手机上的 WebView 占着父视图给它的位置 (截图用其宽高); Robolectric 的 WebView.setFrame 什么也不做, 宽高总是 0 */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // The @Direct reflector calls View's own setFrame instead of the shadowed one, so the
            // WebView's width and height follow the layout.
            return reflector(ViewFrame.class, mRealWebView).setFrame(left, top, right, bottom);
        }
    }

    /**
     * Reflector interface that exposes View.setFrame for the direct call above.
     */
    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    private void comment(String url, String text) throws Exception {
        post("/comment?url=" + enc(url), "content=" + enc(text));
    }

    /**
     * Depth-first search that checks the view itself and then its children in order, and returns
     * the first TextView whose text equals the given text. Returns null if nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String enc(String s) throws Exception {
        // Form encoding in UTF-8; a space becomes '+'.
        return URLEncoder.encode(s, "UTF-8");
    }

    private String post(String path, String body) throws Exception {
        return AppStarter.post(mServer, path, body, null);
    }
}
