package com.wellebex.light.componentshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.light.componentshow.fragment.LoginRegistFragment;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.LoginManager;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import pinke.stub.PinkeServer;

/**
 * Starts the program as a phone would, in Robolectric (the host): the stand-in server, then the launcher
 * activity taken from the manifest; grants the permissions a user grants in the system dialog, idles the
 * main looper until the home screen and prints the activity reached and the texts on screen.
 * Not part of the normal test run: README's start command runs it (mvn test -Dtest=AppStarter).
 * Its static helpers are the tests' shared support: the stand-in server and its admin endpoints, the
 * framework's singletons made fresh, waiting for background work, and the user's taps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStarter {
    /** Where the login pages send the user back to, as the app's login page (LoginRegistFragment) expects. */
    public static final String LOGIN_CALLBACK = "https://passport.example/index.html";

    /**
     * Prints the activity reached and its visible texts; it asserts nothing.
     */
    @Test
    public void start() throws Exception {
        PinkeServer server = startServer();
        try {
            Activity home = launch(true);
            System.out.println("activity: " + home.getClass().getName());
            for (String text : visibleTexts(home.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
        }
    }

    /** The stand-in server on a free loopback port, with the app pointed at it. */
    public static PinkeServer startServer() throws Exception {
        PinkeServer server = PinkeServer.start(0);
        // The app reads "pinke.server"; it is not cleared here, so it stays set for the JVM until
        // the next startServer.
        System.setProperty("pinke.server", server.getBaseUrl());
        return server;
    }

    /** Starts the launcher activity and follows the activities it starts; returns the last one reached. */
    public static Activity launch(boolean grantPermissions) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String launcher = intent.getComponent().getClassName();
        Activity current = start(intent);
        // Gives up after 30 s. The loop also ends when the current activity finishes or nothing
        // new starts for 1 s after leaving the launcher, or for 5 s while still on it.
        long deadline = System.currentTimeMillis() + 30000;
        long lastChange = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each started intent is returned once, so every activity start is handled exactly
            // once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // A permissions activity is answered and the caller stays current; any other
                // activity is started and becomes current.
                current = next.getComponent().getClassName().endsWith("PermissionsActivity")
                        ? answerPermissions(current, next, grantPermissions) : start(next);
                lastChange = System.currentTimeMillis();
                // Skips the sleep, so a chain of activity starts is followed without delay.
                continue;
            }
            boolean left = !current.getClass().getName().equals(launcher);
            if (current.isFinishing() || System.currentTimeMillis() - lastChange > (left ? 1000 : 5000)) {
                break;
            }
            Thread.sleep(50);
        }
        return current;
    }

    /** What the system dialog does: the user grants (or refuses) what the app asks for. */
    private static Activity answerPermissions(Activity caller, Intent request, boolean grant) throws Exception {
        ActivityController<? extends Activity> c = controller(request);
        Activity permissions = c.setup().get();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Every permission asked gets the same answer.
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // Granted at application level too, so later permission checks agree with the results
            // delivered.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // The request code is read back from the recorded request, so the activity matches its own
        // result.
        permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode,
                asked, results);
        shadowOf(Looper.getMainLooper()).idle();
        // The permissions activity's result goes back to the caller as a result for the request
        // intent.
        shadowOf(caller).receiveResult(request, shadowOf(permissions).getResultCode(),
                shadowOf(permissions).getResultIntent());
        return caller;
    }

    private static Activity start(Intent intent) throws Exception {
        return controller(intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        // Unchecked cast: the class named in the intent is taken to be an Activity.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent);
    }

    /** The texts of the visible TextViews under a view, in screen order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible view hides all its descendants, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** What the splash screen initialises; GmuManager is a process-wide singleton, so each test starts a fresh one. */
    public static void initFramework() throws Exception {
        HybridApplication.initHybridFramework(RuntimeEnvironment.getApplication());
        // Destroyed after init so pages and state from earlier tests do not carry over.
        GmuManager.getInstance().destroyGmuManager();
    }

    /** LoginManager is a singleton holding the Context it was made with: each test's application is a new one. */
    public static void resetLoginManager() throws Exception {
        // Reflection on the field "sInstance": renaming it makes this throw NoSuchFieldException
        // at run time.
        Field instance = LoginManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Static field, so the target object is null; the next getInstance() builds it with the
        // current application.
        instance.set(null, null);
    }

    /** A group made on this device (not yet uploaded), as the group pages save it. */
    public static void addGroup(String name) {
        GroupItem group = new GroupItem();
        group.setName(name);
        group.setDesc("");
        group.setOperate("finish");
        DBManager.getInstance().insertGroup(group);
    }

    /** A private favorite made now on this device in the group, as the add page saves it. */
    public static void addFavorite(GroupItem group, String url, String title) {
        FavoritesItem item = new FavoritesItem();
        item.setUrl(url);
        item.setTitle(title);
        item.setGroupId(group.getGroupId());
        item.setGroupName(group.getName());
        // The time now in milliseconds.
        item.setDate(System.currentTimeMillis());
        item.setShareType("private");
        item.setOperate("finish");
        DBManager.getInstance().insertFavorite(item);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (background tasks run on their own threads); fails after 20 s.
     * A condition that throws or fails (a row half written, or not yet shown) counts as not holding yet.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Reset each round, so a timeout carries the latest failure as its cause, or none if
            // the condition simply returned false.
            Throwable last = null;
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException | AssertionError e) {
                last = e;
            }
            // The condition is checked before the deadline, so it runs at least once even after a
            // long stall.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what, last);
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** Taps the home screen's tab at index on the framework's tab bar. */
    public static void tapTab(Activity home, int index) {
        // The id is looked up by name; if it is missing, getIdentifier returns 0 and findViewById
        // finds no view.
        ViewGroup tabs = (ViewGroup) home.findViewById(home.getResources()
                .getIdentifier("framework_tab_bar", "id", home.getPackageName()));
        tabs.getChildAt(index).performClick();
        idle();
    }

    /** Taps the target named name on the share sheet that is showing. */
    public static void tapShareTarget(String name) {
        // Idles first, so the dialog opened by the preceding tap is showing.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(R.id.share_gridView);
        // Only the grid items created as child views are searched.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (name.contentEquals(((TextView) item.findViewById(R.id.itemName)).getText())) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    /**
     * Submits the stand-in server's login page with a phone number and nickname, as the user does, without
     * following its redirect: returns the callback address it redirects to (carrying the user's token).
     */
    public static String submitLogin(PinkeServer server, String callback, String phone, String nickName) throws Exception {
        // Callback and phone go into the URL as given; only nickName is URL-encoded.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + "/login/submit?callback=" + callback
                + "&phone=" + phone + "&nickName=" + URLEncoder.encode(nickName, "UTF-8")).openConnection();
        // The redirect is not followed, so its Location header can be read; a 302 is required.
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        return conn.getHeaderField("Location");
    }

    /**
     * On the login page that the app opened with intent (shown in page): checks that it is the stand-in server's
     * /login, submits it with the phone number and nickname and hands the callback address to the page.
     */
    public static void submitOnLoginPage(PinkeServer server, Intent intent, FragmentWrapperActivity page, String phone,
                                         String nickName) throws Exception {
        String startPage = new JSONObject(intent.getStringExtra("bundle_key_gmu_input_params")).getString("startPage");
        assertTrue(startPage, startPage.startsWith(server.getBaseUrl() + "/login?"));
        // Takes the value of the callback parameter from the start page and URL-decodes it.
        String callback = URLDecoder.decode(startPage.replaceAll(".*[?&]callback=([^&]*).*", "$1"), "UTF-8");
        LoginRegistFragment login = (LoginRegistFragment) page.getFragmentManager()
                .findFragmentById(page.getmLayout().getContent().getId());
        // "onPageStarted" with the callback address is how the login page notices the redirect.
        login.onMessage("onPageStarted", submitLogin(server, callback, phone, nickName));
    }

    /**
     * Logs in from the activity from through the stand-in server's login page: the login page (LoginRegistFragment)
     * catches the callback address; waits until the login sync ends and the login page closes. Returns the token.
     */
    public static String logIn(Activity from, PinkeServer server, String phone) throws Exception {
        JSONObject params = new JSONObject();
        params.put("startPage", server.getBaseUrl() + "/login?callback=" + LOGIN_CALLBACK);
        LoginRegistFragment.openGMU(from, params, new Bundle());
        // openGMU only records an intent on from; the wrapper activity is built from it by hand.
        FragmentWrapperActivity page = Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        LoginRegistFragment fragment = (LoginRegistFragment) page.getFragmentManager()
                .findFragmentById(page.getmLayout().getContent().getId());
        String callbackUrl = submitLogin(server, LOGIN_CALLBACK, phone, "tester");
        assertTrue(callbackUrl.startsWith(LOGIN_CALLBACK + "?"));
        fragment.onMessage("onPageStarted", callbackUrl);
        // The login page finishing marks the end of the login sync.
        waitUntil("login sync finished", page::isFinishing);
        // The token the sync stored in AppConfig.
        return AppConfig.getConfig("user_token");
    }

    /** What the stand-in server stores for the user with this phone number (GET /admin/store?phone=): its data. */
    public static JSONObject store(PinkeServer server, String phone) throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + "/admin/store?phone=" + phone).openStream()) {
            // Only the "data" member of the answer is returned.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** POSTs the form body to the stand-in server's path, with the user's token when given; returns the answer. */
    public static String post(PinkeServer server, String path, String body, String token) throws Exception {
        try (InputStream in = send(server, path, body, token).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Sets the stand-in server's latest and lowest app versions (POST /admin/version). */
    public static void setServerVersion(PinkeServer server, String latest, String lowest) throws Exception {
        // The versions are not URL-encoded, so they must be form-safe as given.
        assertEquals(200, send(server, "/admin/version", "lastest=" + latest + "&lowest=" + lowest, null)
                .getResponseCode());
    }

    private static HttpURLConnection send(PinkeServer server, String path, String body, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        if (token != null) {
            // The token is sent with the "UserToken " scheme.
            conn.setRequestProperty("Authorization", "UserToken " + token);
        }
        // With output enabled, HttpURLConnection sends the request as a POST.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The request completes when the caller reads the response code or stream.
        return conn;
    }
}
