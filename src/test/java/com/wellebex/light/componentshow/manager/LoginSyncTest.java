package com.wellebex.light.componentshow.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.dialog.NormalDialog;
import com.wellebex.light.componentshow.fragment.LoginRegistFragment;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.provider.Contract;
import com.wellebex.light.componentshow.provider.PinkeProvider;
import com.wellebex.light.componentshow.util.ToolUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import pinke.stub.PinkeServer;

/**
 * 登录与同步：经由替身服务端的登录页登录，LoginManager 同步分组和收藏，删除分组、令牌过期、退出登录。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSyncTest {
    private static final String PHONE = "13800000001";
    private static final String CALLBACK = "https://passport.example/index.html";

    private PinkeServer server;
    private Context context;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = PinkeServer.start(0);
        System.setProperty("pinke.server", server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PinkeProvider.class, Contract.AUTHORITY);
        HybridApplication.initHybridFramework(context);
        GmuManager.getInstance().destroyGmuManager();
        // LoginManager 是单例，保存着创建它时的 Context：每个测试的应用是新的
        Field instance = LoginManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("pinke.server");
    }

    @Test
    public void loginUploadsLocalDataAndNextSyncBringsDownAnotherDevicesFavorite() throws Exception {
        GroupItem travel = localGroupWithFavorite("旅行", "http://travel.example/?a=1&b=2", "旅行网");

        String token = logIn();
        assertEquals("true", AppConfig.getConfig("is_login"));
        assertEquals(token, AppConfig.getConfig("user_token"));
        waitUntil("local ids replaced by the server's", () -> uploaded(local(), travel.getName()));
        JSONObject store = store();
        JSONObject group = store.getJSONArray("groups").getJSONObject(0);
        JSONObject favorite = store.getJSONArray("favorites").getJSONObject(0);
        assertEquals("旅行", group.getString("group_name"));
        assertEquals("http://travel.example/?a=1&b=2", favorite.getString("item_url"));
        assertEquals(group.getString("_id"), favorite.getString("group_id"));
        assertEquals(group.getString("_id"), DBManager.getInstance().queryAllGroups(true).get(0).getGroupId());

        // 同一用户的另一台设备加了一条收藏
        post("/api/favorite/add", "item_url=http%3A%2F%2Fnews.example%2F&item_title=news&group_id=" + group.getString("_id"),
                token, "another-device");
        LoginManager.getInstance(context).syncLoginInformation(null);
        waitUntil("the other device's favorite", () -> {
            for (FavoritesItem item : local()) {
                if ("http://news.example/".equals(item.getUrl())) {
                    return group.getString("_id").equals(item.getGroupId()) && item.getFavoriteId().length() == 24;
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
        DBAsyncTask.getNewInstance(null, 530).execute(DBManager.getInstance().queryAllGroups(true).get(0));
        waitUntil("group gone locally", () -> DBManager.getInstance().queryAllGroups(false).isEmpty());
        JSONObject store = store();
        assertEquals(0, store.getJSONArray("groups").length());
        assertEquals(0, store.getJSONArray("favorites").length());
    }

    @Test
    public void expiredTokenShowsTheReloginDialog() throws Exception {
        logIn();
        GmuManager.getInstance().openGmu(host, "gmu://dogset", null, null);
        Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        post("/admin/expire", "phone=" + PHONE, null, null);

        FavoritesItem item = new FavoritesItem();
        item.setUrl("http://late.example/");
        item.setTitle("late");
        item.setDate(System.currentTimeMillis());
        item.setOperate("finish");
        DBAsyncTask.getNewInstance(null, 520).execute(item);
        waitUntil("relogin dialog", () -> ShadowDialog.getLatestDialog() instanceof NormalDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("登录已过期,请重新登录",
                ((TextView) dialog.findViewById(R.id.normal_dialog_title)).getText().toString());
    }

    @Test
    public void logoutClearsTheUsersDataAndLoginState() throws Exception {
        localGroupWithFavorite("音乐", "http://music.example/", "music");
        logIn();
        waitUntil("upload", () -> uploaded(local(), "音乐"));

        ToolUtil.clearDataWithLogout(context, false, null);
        assertTrue(local().isEmpty());
        assertTrue(DBManager.getInstance().queryAllGroups(false).isEmpty());
        assertNull(AppConfig.getConfig("is_login"));
        assertNull(AppConfig.getConfig("user_token"));
        assertNull(AppConfig.getConfig("auth_id"));
        // 服务端仍保存着该用户的数据
        assertEquals(1, store().getJSONArray("favorites").length());
    }

    /** 未登录时本地建的分组和其中一条收藏 */
    private GroupItem localGroupWithFavorite(String name, String url, String title) {
        GroupItem group = new GroupItem();
        group.setName(name);
        group.setDesc("");
        group.setOperate("finish");
        DBManager.getInstance().insertGroup(group);
        GroupItem local = DBManager.getInstance().queryAllGroups(true).get(0);
        FavoritesItem item = new FavoritesItem();
        item.setUrl(url);
        item.setTitle(title);
        item.setGroupId(local.getGroupId());
        item.setGroupName(name);
        item.setDate(System.currentTimeMillis());
        item.setShareType("private");
        item.setOperate("finish");
        DBManager.getInstance().insertFavorite(item);
        return local;
    }

    /** 在替身的登录页登录，由登录页（LoginRegistFragment）接住回调地址，等同步结束、登录页关闭 */
    private String logIn() throws Exception {
        JSONObject params = new JSONObject();
        params.put("startPage", server.getBaseUrl() + "/login?callback=" + CALLBACK);
        LoginRegistFragment.openGMU(host, params, new Bundle());
        FragmentWrapperActivity page = Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        LoginRegistFragment fragment = (LoginRegistFragment) page.getFragmentManager()
                .findFragmentById(page.getmLayout().getContent().getId());

        HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + "/login/submit?callback=" + CALLBACK
                + "&phone=" + PHONE + "&nickName=tester").openConnection();
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        String callbackUrl = conn.getHeaderField("Location");
        assertTrue(callbackUrl.startsWith(CALLBACK + "?"));

        fragment.onMessage("onPageStarted", callbackUrl);
        waitUntil("login sync finished", page::isFinishing);
        return AppConfig.getConfig("user_token");
    }

    private static ArrayList<FavoritesItem> local() {
        return DBManager.getInstance().queryAllFavorites();
    }

    private static boolean uploaded(ArrayList<FavoritesItem> favorites, String groupName) {
        GroupItem group = DBManager.getInstance().queryGroup("group_name=?", new String[]{groupName});
        return group != null && group.getGroupId().length() == 24 && !favorites.isEmpty()
                && favorites.get(0).getFavoriteId() != null && favorites.get(0).getFavoriteId().length() == 24
                && group.getGroupId().equals(favorites.get(0).getGroupId());
    }

    private JSONObject store() throws Exception {
        return new JSONObject(request("GET", "/admin/store?phone=" + PHONE, null, null, null)).getJSONObject("data");
    }

    private String post(String path, String body, String token, String deviceUid) throws Exception {
        return request("POST", path, body, token, deviceUid);
    }

    private String request(String method, String path, String body, String token, String deviceUid) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        conn.setRequestMethod(method);
        if (token != null) {
            conn.setRequestProperty("Authorization", "UserToken " + token);
            conn.setRequestProperty("Cookie", "light.auth={\"auth_id\":\"" + AppConfig.getConfig("auth_id")
                    + "\",\"user_token\":\"" + token + "\",\"device_uid\":\"" + deviceUid + "\"}");
        }
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
