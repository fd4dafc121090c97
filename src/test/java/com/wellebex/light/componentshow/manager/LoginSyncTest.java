/*
 * Tests login and the syncing of groups and favorites between the local database and the
 * PinkeServer. The tests cover uploading data made before login, pulling down another device's
 * favorite, deleting a group or a favorite on both sides, the expired-token relogin dialog,
 * logout, and login through the comment page's callback. setUp registers PinkeProvider, resets
 * login state and builds a plain host activity that starts pages and shows dialogs. A server id is
 * 24 characters long, and uploaded() uses that length to tell when sync has replaced local ids.
 * store() reads this user's server record; post() sends requests as a different device.
 */
package com.wellebex.light.componentshow.manager;

import static com.wellebex.light.componentshow.AppStarter.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.dialog.NormalDialog;
import com.wellebex.light.componentshow.interceptor.UrlOverrideInterceptor;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.provider.Contract;
import com.wellebex.light.componentshow.provider.PinkeProvider;
import com.wellebex.light.componentshow.util.LoadingUtil;
import com.wellebex.light.componentshow.util.ToolUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import pinke.stub.PinkeServer;

/**
 * 登录与同步：经由替身服务端的登录页（或评论页）登录，LoginManager 同步分组和收藏，删除分组和收藏、令牌过期、退出登录。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSyncTest {
    /**
     * Used for every login here, and as the key for the server record that store() reads.
     */
    private static final String PHONE = "13800000001";

    private PinkeServer server;
    private Context context;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = AppStarter.startServer();
        context = RuntimeEnvironment.getApplication();
        // Registers the app's content provider under Contract.AUTHORITY before the framework is
        // set up.
        Robolectric.setupContentProvider(PinkeProvider.class, Contract.AUTHORITY);
        AppStarter.initFramework();
        AppStarter.resetLoginManager();
        // A plain Activity that hosts the login pages, gmu pages and dialogs these tests open.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears pinke.server so it does not leak into other test classes.
        System.clearProperty("pinke.server");
    }

    @Test
    public void loginUploadsLocalDataAndNextSyncBringsDownAnotherDevicesFavorite() throws Exception {
        // The URL has two query parameters, to check that "&" survives the upload unchanged.
        GroupItem travel = localGroupWithFavorite("旅行", "http://travel.example/?a=1&b=2", "旅行网");

        String token = logIn();
        assertEquals("true", AppConfig.getConfig("is_login"));
        // The token logIn() returns is the one stored as user_token.
        assertEquals(token, AppConfig.getConfig("user_token"));
        // Upload is asynchronous. uploaded() turns true once the group and favorite carry
        // 24-character server ids that match each other.
        waitUntil("local ids replaced by the server's", () -> uploaded(local(), travel.getName()));
        JSONObject store = store();
        JSONObject group = store.getJSONArray("groups").getJSONObject(0);
        // Index 0 in both arrays, because only one group and one favorite exist.
        JSONObject favorite = store.getJSONArray("favorites").getJSONObject(0);
        assertEquals("旅行", group.getString("group_name"));
        assertEquals("http://travel.example/?a=1&b=2", favorite.getString("item_url"));
        // On the server, the favorite points to the group's server _id.
        assertEquals(group.getString("_id"), favorite.getString("group_id"));
        assertEquals(group.getString("_id"), DBManager.getInstance().queryAllGroups(true).get(0).getGroupId());

        // 同一用户的另一台设备加了一条收藏
        post("/api/favorite/add", "item_url=http%3A%2F%2Fnews.example%2F&item_title=news&group_id=" + group.getString("_id"),
                token, "another-device");
        // A sync started by hand has to pull the new favorite down.
        LoginManager.getInstance(context).syncLoginInformation(null);
        waitUntil("the other device's favorite", () -> {
            for (FavoritesItem item : local()) {
                if ("http://news.example/".equals(item.getUrl())) {
                    // The pulled favorite must sit in the same group and carry a 24-character
                    // server id.
                    return group.getString("_id").equals(item.getGroupId()) && String.valueOf(item.getFavoriteId()).length() == 24;
                }
            }
            return false;
        });
    }

    @Test
    public void deletedGroupDisappearsOnBothSides() throws Exception {
        localGroupWithFavorite("工作", "http://work.example/", "work");
        logIn();
        waitUntil("upload", () -> uploaded(local(), "工作"));

        // 收藏夹编辑页删除分组（GroupListEditAdapter.callbackOperate）
        DBAsyncTask.getNewInstance(null, Consts.DB_DELETE_GROUP_BY_ID).execute(DBManager.getInstance().queryAllGroups(true).get(0));
        waitUntil("group gone locally", () -> DBManager.getInstance().queryAllGroups(false).isEmpty());
        JSONObject store = store();
        assertEquals(0, store.getJSONArray("groups").length());
        // Deleting the group also removes its favorite on the server.
        assertEquals(0, store.getJSONArray("favorites").length());
    }

    @Test
    public void expiredTokenShowsTheReloginDialog() throws Exception {
        logIn();
        GmuManager.getInstance().openGmu(host, "gmu://dogset", null, null);
        Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Expires this user's token on the server only; the app still holds it.
        AppStarter.post(server, "/admin/expire", "phone=" + PHONE, null);

        FavoritesItem item = new FavoritesItem();
        item.setUrl("http://late.example/");
        item.setTitle("late");
        item.setDate(System.currentTimeMillis());
        item.setOperate("finish");
        // Adding a favorite is the server call that meets the expired token, and the relogin
        // dialog follows it.
        DBAsyncTask.getNewInstance(null, Consts.DB_ADD_FAVORITE_ITEM).execute(item);
        waitUntil("relogin dialog", () -> ShadowDialog.getLatestDialog() instanceof NormalDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("登录已过期,请重新登录",
                ((TextView) dialog.findViewById(R.id.normal_dialog_title)).getText().toString());

        // “登录”：清掉过期的登录状态，打开替身服务端的登录页，重新登录
        dialog.findViewById(R.id.normal_dialog_positive_btn).performClick();
        // The positive button clears user_token before it opens the login page.
        assertNull(AppConfig.getConfig("user_token"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentWrapperActivity page = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        // idle() lets the login page load before the form is submitted.
        AppStarter.idle();
        AppStarter.submitOnLoginPage(server, intent, page, PHONE, "tester");
        // The login page closes itself once the new login has gone through.
        waitUntil("logged in again", page::isFinishing);
        assertEquals("true", AppConfig.getConfig("is_login"));
    }

    @Test
    public void logoutClearsTheUsersDataAndLoginState() throws Exception {
        localGroupWithFavorite("音乐", "http://music.example/", "music");
        logIn();
        waitUntil("upload", () -> uploaded(local(), "音乐"));

        ToolUtil.clearDataWithLogout(context, false, null);
        // Logout empties local favorites and groups and removes the three login keys.
        assertTrue(local().isEmpty());
        assertTrue(DBManager.getInstance().queryAllGroups(false).isEmpty());
        assertNull(AppConfig.getConfig("is_login"));
        assertNull(AppConfig.getConfig("user_token"));
        assertNull(AppConfig.getConfig("auth_id"));
        // 服务端仍保存着该用户的数据
        assertEquals(1, store().getJSONArray("favorites").length());
    }

    @Test
    public void favoriteWithALocalIdIsUploadedAtLoginAndDeletingByUrlAndTitleSyncs() throws Exception {
        AppStarter.addGroup("读书");
        GroupItem group = DBManager.getInstance().queryAllGroups(true).get(0);
        // 离线时建的收藏，id 是本机的（不是服务端的24位 id）
        FavoritesItem item = new FavoritesItem();
        // A local id of "1" is one character long, so uploaded() counts it as not synced until the
        // server's 24-character id replaces it.
        item.setFavoriteId("1");
        item.setUrl("http://read.example/");
        item.setTitle("read");
        item.setGroupId(group.getGroupId());
        item.setGroupName(group.getName());
        item.setOperate("finish");
        // Inserted straight into the database as finished, not through the add task.
        DBManager.getInstance().insertFavorite(item);
        logIn();
        waitUntil("uploaded", () -> uploaded(local(), "读书"));
        assertEquals(1, store().getJSONArray("favorites").length());

        // 按地址和标题删除：本地与服务端都删掉；再删时已没有这条收藏
        assertEquals(1, DBManager.getInstance().deleteFavorite("http://read.example/", "read"));
        waitUntil("deleted on the server", () -> store().getJSONArray("favorites").length() == 0);
        // A second delete finds nothing and returns -1.
        assertEquals(-1, DBManager.getInstance().deleteFavorite("http://read.example/", "read"));
    }

    @Test
    public void signingInOnTheCommentPageLogsInAndSyncs() throws Exception {
        localGroupWithFavorite("电影", "http://movie.example/", "movie");
        GmuManager.getInstance().openGmu(host, "gmu://dogset", null, null);
        Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // 在评论页登录后，Cookie 里有 light.auth；回到评论页的地址带昵称和头像（还没有头像时为空）
        String callback = AppStarter.submitLogin(server, "https://comment1.portal.example/index.html", PHONE, "tester");
        Uri uri = Uri.parse(callback);
        JSONObject auth = new JSONObject().put("auth_id", uri.getQueryParameter("auth_id"))
                .put("user_token", uri.getQueryParameter("user_token")).put("phone", PHONE);
        // The cookie value is URL-encoded JSON with auth_id, user_token and phone, set for the
        // comment page's domain.
        CookieManager.getInstance().setCookie(".portal.example", "light.auth=" + URLEncoder.encode(auth.toString(), "UTF-8"));

        // Hands the callback URL to the interceptor the way the web view would. is_login is set
        // before the call returns.
        new UrlOverrideInterceptor().onOverrideUrlLoading(callback);
        assertEquals("true", AppConfig.getConfig("is_login"));
        waitUntil("upload", () -> uploaded(local(), "电影"));
        // The nickname comes from the login submitted above.
        assertEquals("tester", AppConfig.getConfig("nickName"));
    }

    @Test
    public void loadingDialogShownAgainReplacesTheShownOne() {
        LoadingUtil.showLoadingDialog(host, R.layout.loading_progress_dialog, R.style.CustomDialog, "登录中...");
        Dialog first = ShadowDialog.getLatestDialog();
        // A second show while the first dialog is up, to check that one dismiss hides both.
        LoadingUtil.showLoadingDialog(host, R.layout.loading_progress_dialog, R.style.CustomDialog, "登录中...");
        LoadingUtil.dismissLoadingDialog();
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** 未登录时本地建的分组和其中一条收藏 */
    private GroupItem localGroupWithFavorite(String name, String url, String title) {
        AppStarter.addGroup(name);
        // Takes the first group in the list as the one just added.
        GroupItem local = DBManager.getInstance().queryAllGroups(true).get(0);
        AppStarter.addFavorite(local, url, title);
        return local;
    }

    /** 在替身的登录页登录（AppStarter.logIn），等同步结束、登录页关闭 */
    private String logIn() throws Exception {
        // Returns the user token that the login produced.
        return AppStarter.logIn(host, server, PHONE);
    }

    private static ArrayList<FavoritesItem> local() {
        return DBManager.getInstance().queryAllFavorites();
    }

    private static boolean uploaded(ArrayList<FavoritesItem> favorites, String groupName) {
        GroupItem group = DBManager.getInstance().queryGroup("group_name=?", new String[]{groupName});
        // String.valueOf turns a null group id into "null", which has length 4 and fails the check
        // instead of throwing.
        return group != null && String.valueOf(group.getGroupId()).length() == 24 && !favorites.isEmpty()
                && favorites.get(0).getFavoriteId() != null && favorites.get(0).getFavoriteId().length() == 24
                && group.getGroupId().equals(favorites.get(0).getGroupId());
    }

    private JSONObject store() throws Exception {
        return AppStarter.store(server, PHONE);
    }

    /** 以另一台设备（Cookie 中的 device_uid）的身份 POST */
    private String post(String path, String body, String token, String deviceUid) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        // The token goes in the Authorization header as "UserToken <token>".
        conn.setRequestProperty("Authorization", "UserToken " + token);
        // The cookie JSON is built unencoded here. device_uid makes the request come from a
        // different device.
        conn.setRequestProperty("Cookie", "light.auth={\"auth_id\":\"" + AppConfig.getConfig("auth_id")
                + "\",\"user_token\":\"" + token + "\",\"device_uid\":\"" + deviceUid + "\"}");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            // readAllBytes reads the whole reply, which becomes the return value.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
