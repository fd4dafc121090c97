/*
 * Runs the favorites screens end to end under Robolectric: listing and opening favorites, adding a
 * link by hand, offering a link found on the clipboard, editing, deleting and drag reordering.
 * Each test starts a stub server, launches the home activity and seeds favorites straight into
 * DBManager. It then moves from page to page by clicking views and building whatever activity the
 * current page started. startNext idles the main looper before and after building that activity.
 * Tests that check uploads log in through the stub login page first, then poll the stub server's
 * per-phone store with waitUntil. Title fetches hit a local HttpServer that each test stops in
 * finally.
 */
package com.wellebex.light.componentshow.fragment;

import static com.wellebex.light.componentshow.AppStarter.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.activity.MainActivity;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.webgmu.WebPages;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pinke.stub.PinkeServer;

/** 收藏夹里的收藏：列表与打开、手动添加、剪贴板侦测、修改、删除、拖动排序 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesScreensTest {
    /**
     * Used both to log in and as the key for reading the stub server's store, so logIn and store()
     * see the same account.
     */
    private static final String PHONE = "13800000002";
    /**
     * A new stub server is started for every test and stopped in tearDown.
     */
    private PinkeServer server;
    private Application app;
    /**
     * The activity launched in setUp; openGroup, openAll and logIn all start from it.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // The server is started before the framework is initialised and home is launched.
        server = AppStarter.startServer();
        app = RuntimeEnvironment.getApplication();
        AppStarter.initFramework();
        AppStarter.resetLoginManager();
        home = AppStarter.launch(true);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared after stopping the server so the property does not survive into the next test.
        System.clearProperty("pinke.server");
    }

    @Test
    public void groupShowsItsFavoritesAndATapOpensTheLinkInTheWebPage() throws Exception {
        // firstGroupWith(2) inserts fav0 with order 3000 and fav1 with order 2000, so the higher
        // order, fav0, is expected first.
        ListView listView = listView(openGroup(firstGroupWith(2)));
        assertEquals(Arrays.asList("fav0", "fav1"), titles(listView));

        // Position 1 is fav1. The started intent names WebPageFragment and carries a GmuConfig
        // whose startPage is the clicked favorite's URL.
        listView.performItemClick(null, 1, 1);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebPageFragment.class.getName(), web.getStringExtra("bundle_key_fragment_class"));
        GmuConfig config = web.getExtras().getParcelable("bundle_key_gmu_config");
        assertEquals("http://fav1.example/", config.getInputParams().optString("startPage"));
    }

    @Test
    public void addTabRefusesBadLinksThenSavesWithFetchedTitleChosenGroupAndPrivacyAndUploads() throws Exception {
        // The title has leading and trailing spaces; the add page is expected to store it trimmed,
        // as "品客 测试页".
        HttpServer page = WebPages.serve("<html><head><title>  品客 测试页 </title></head><body>hi</body></html>");
        try {
            // Logged in first so the saved favorite is also uploaded and can be checked in the
            // store.
            logIn();
            ((MainActivity) home).getTabBarGroup().getChildAt(2).performClick();
            Activity add = startNext();
            assertTrue(PageManager.getInstance().getCurrentPage() instanceof FavoritesAddFragment);
            EditText link = (EditText) add.findViewById(R.id.link_address_et);
            EditText title = (EditText) add.findViewById(R.id.add_title_et);

            // An empty link is refused with the hint tagged InputUrlHint.
            add.findViewById(R.id.add_btn).performClick();
            assertEquals("请输入链接地址", hint(add, "InputUrlHint"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // 提示自动消失
            link.setText("not a link");
            add.findViewById(R.id.add_btn).performClick();
            // Text that is not a URL gets a second hint, tagged UrlFormatHint, showing the
            // link_tips string.
            assertEquals(add.getString(R.string.link_tips), hint(add, "UrlFormatHint"));

            // 输入链接后离开链接框，标题从网页取得
            String url = WebPages.url(page, "/article");
            link.requestFocus();
            link.setText(url);
            title.requestFocus();
            // Polls until the fetched title appears in the title field with the spaces around it
            // removed.
            waitUntil("title fetched", () -> "品客 测试页".equals(title.getText().toString()));

            // 分组弹出框里选分组，开关切到私密
            add.findViewById(R.id.add_group_et).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            ListView groups = (ListView) popup.getContentView().findViewById(R.id.popup_group_lv);
            // The popup's group list fills asynchronously, so the test waits for at least one row
            // before reading item 0.
            waitUntil("groups in popup", () -> groups.getAdapter().getCount() > 0);
            GroupItem chosen = (GroupItem) groups.getAdapter().getItem(0);
            groups.performItemClick(null, 0, 0);
            assertEquals(chosen.getName(), ((TextView) add.findViewById(R.id.add_group_et)).getText().toString());
            // One click on the switch turns the share label to 私密收藏, and the row is then saved
            // with share type "private".
            add.findViewById(R.id.switch_btn).performClick();
            assertEquals("私密收藏", ((TextView) add.findViewById(R.id.share_text)).getText().toString());

            add.findViewById(R.id.add_btn).performClick();
            // The add page finishes after saving; only then is the database queried by URL.
            waitUntil("page closed", add::isFinishing);
            FavoritesItem saved = DBManager.getInstance().queryFavorites("favorites_url=?", new String[]{url}).get(0);
            assertEquals("品客 测试页", saved.getTitle());
            assertEquals(chosen.getGroupId(), saved.getGroupId());
            assertEquals("private", saved.getShareType());
            // The upload is asynchronous, so the store is polled until its favorites array
            // contains the fetched title.
            waitUntil("uploaded", () -> store().getJSONArray("favorites").toString().contains("品客 测试页"));
            // Entry 0 of the uploaded favorites is taken to be the one just added.
            JSONObject uploaded = store().getJSONArray("favorites").getJSONObject(0);
            assertEquals(url, uploaded.getString("item_url"));
            assertEquals("private", uploaded.getString("share_type"));
        } finally {
            // stop(0) closes the local HTTP server without waiting for open exchanges.
            page.stop(0);
        }
    }

    @Test
    public void copiedUrlIsOfferedWhenAPageShowsAndCollectingOpensTheAddPagePrefilled() throws Exception {
        HttpServer page = WebPages.serve("<html><head><title>剪贴板里的页面</title></head></html>");
        try {
            String url = WebPages.url(page, "/copied");
            // The URL sits inside ordinary text, so the app has to pick it out of the clipboard
            // content.
            copy("看看这个 " + url + " 不错");
            FavoritesListFragment list = openGroup(firstGroupWith(1));
            // The foot sheet appears only after the page title is fetched; foot() idles the looper
            // and then looks the sheet up by tag.
            waitUntil("foot sheet", () -> foot(list) != null && foot(list).getView() != null);
            DialogFragment foot = foot(list);
            assertEquals("剪贴板里的页面", ((TextView) foot.getView().findViewById(R.id.foot_name_tv)).getText().toString());

            // Collecting from the sheet opens the add page with the copied URL and the fetched
            // title already filled in.
            foot.getView().findViewById(R.id.foot_collect_btn).performClick();
            Activity add = startNext();
            assertTrue(PageManager.getInstance().getCurrentPage() instanceof FavoritesAddFragment);
            assertEquals(url, ((TextView) add.findViewById(R.id.link_address_et)).getText().toString());
            assertEquals("剪贴板里的页面", ((TextView) add.findViewById(R.id.add_title_et)).getText().toString());
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void copiedTextWithoutUrlOffersNothing() throws Exception {
        copy("今天天气不错，没有链接");
        FavoritesListFragment list = openGroup(firstGroupWith(1));
        // Checked right after the list is shown, with no polling; foot() idles the main looper
        // first, so only work already queued there is covered.
        assertNull(foot(list));
    }

    @Test
    public void pageWithoutTitleIsTitledByItsAddress() throws Exception {
        // A page with no <title>, so the sheet is expected to show the URL itself as the name.
        HttpServer page = WebPages.serve("<html><body><h1>无标题</h1></body></html>");
        try {
            String url = WebPages.url(page, "/untitled");
            copy(url);
            FavoritesListFragment list = openGroup(firstGroupWith(1));
            waitUntil("foot sheet", () -> foot(list) != null && foot(list).getView() != null);
            assertEquals(url, ((TextView) foot(list).getView().findViewById(R.id.foot_name_tv)).getText().toString());
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void editChangesLinkTitleAndGroup() throws Exception {
        HttpServer page = WebPages.serve("<html><head><title>新页面</title></head></html>");
        try {
            GroupItem group = firstGroupWith(1);
            FavoritesListFragment list = openGroup(group);
            // The right header button puts the list into edit mode, which exposes each row's edit
            // and select controls.
            list.getHeader().getRightBtn1().performClick();
            listRow(list, 0).findViewById(R.id.fav_edit_rl).performClick();
            Activity edit = startNext();
            assertTrue(PageManager.getInstance().getCurrentPage() instanceof FavoritesEditFragment);
            EditText link = (EditText) edit.findViewById(R.id.link_address_et);
            EditText title = (EditText) edit.findViewById(R.id.add_title_et);
            // Row 0 is fav0, the newest seeded favorite.
            assertEquals("http://fav0.example/", link.getText().toString());

            String url = WebPages.url(page, "/new");
            // Changing the link alone, with no focus change, is enough here for the edit page to
            // fetch the new title.
            link.setText(url);
            waitUntil("title fetched", () -> "新页面".equals(title.getText().toString()));
            // Set only after the fetched title has arrived, so the typed title is the one that
            // gets saved.
            title.setText("改过的标题");
            edit.findViewById(R.id.add_group_et).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            ListView groups = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_group_lv);
            // At least two groups are needed because item 1 is picked.
            waitUntil("groups in popup", () -> groups.getAdapter().getCount() > 1);
            GroupItem other = (GroupItem) groups.getAdapter().getItem(1);
            groups.performItemClick(null, 1, 1);

            ((FavoritesEditFragment) PageManager.getInstance().getCurrentPage()).getHeader().getRightBtn1().performClick();
            waitUntil("page closed", edit::isFinishing);
            // The save can land after the page closes, so the new URL is polled for.
            waitUntil("saved", () -> !DBManager.getInstance().queryFavorites("favorites_url=?", new String[]{url}).isEmpty());
            FavoritesItem saved = DBManager.getInstance().queryFavorites("favorites_url=?", new String[]{url}).get(0);
            assertEquals("改过的标题", saved.getTitle());
            assertEquals(other.getGroupId(), saved.getGroupId());
            // The edit replaces the old row rather than adding a second one: nothing remains under
            // the old URL.
            assertTrue(DBManager.getInstance().queryFavorites("favorites_url=?", new String[]{"http://fav0.example/"}).isEmpty());
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void editModeDeletesTheSelectedFavoritesAfterConfirming() throws Exception {
        GroupItem group = firstGroupWith(3);
        FavoritesListFragment list = openGroup(group);
        list.getHeader().getRightBtn1().performClick();
        // Rows 0 and 2 are fav0 and fav2, so only fav1 should remain.
        listRow(list, 0).findViewById(R.id.fav_select_rl).performClick();
        listRow(list, 2).findViewById(R.id.fav_select_rl).performClick();
        // The same header button, pressed again while items are selected, asks to delete them
        // through a dialog tagged ConfirmDeleteHint.
        list.getHeader().getRightBtn1().performClick();
        // Lets the dialog fragment transaction commit so findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) list.getActivity().getFragmentManager().findFragmentByTag("ConfirmDeleteHint");
        confirm.getView().findViewById(R.id.confirm_ok_btn).performClick();

        // The adapter already shows one row right after confirming, while the database deletion is
        // polled separately.
        assertEquals(1, listView(list).getAdapter().getCount());
        waitUntil("deleted", () -> DBManager.getInstance().queryFavorites(group).size() == 1);
        assertEquals("http://fav1.example/", DBManager.getInstance().queryFavorites(group).get(0).getUrl());
    }

    @Test
    public void draggingTheLastFavoriteToTheTopOfAllKeepsTheOrderAndUploadsIt() throws Exception {
        // Seeds fav0, fav1 and fav2 (orders 3000, 2000, 1000); the "全部" list shows them all.
        firstGroupWith(3);
        // Logged in so the new order is uploaded.
        logIn();
        FavoritesListFragment list = openAll();
        list.getHeader().getRightBtn1().performClick();
        // Drags child row 2 (fav2) onto child row 0.
        drag(listView(list), 2, 0);
        assertEquals("fav2", ((FavoritesItem) listView(list).getAdapter().getItem(0)).getTitle());

        // 重新打开“全部”，顺序保持
        list.getActivity().finish();
        assertEquals(Arrays.asList("fav2", "fav0", "fav1"), titles(listView(openAll())));
        // Polls the store until fav2's allUniqueNumber is above fav0's, the higher number being
        // the one listed first. next > 0 also fails while fav0 is absent, since the loop leaves 0
        // when no entry matches.
        waitUntil("order uploaded", () -> {
            long top = 0, next = 0;
            JSONArray favorites = store().getJSONArray("favorites");
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject f = favorites.getJSONObject(i);
                // Each ternary keeps the earlier value on a non-match, so the last matching entry
                // wins.
                top = f.getString("item_title").equals("fav2") ? f.getLong("allUniqueNumber") : top;
                next = f.getString("item_title").equals("fav0") ? f.getLong("allUniqueNumber") : next;
            }
            return top > next && next > 0;
        });
    }

    @Test
    public void afterDraggingEachFavoriteKeepsItsOwnIcon() throws Exception {
        GroupItem group = DBManager.getInstance().queryAllGroups(true).get(0);
        // Orders 3000, 2000 and 1000 put the share-link favorite "shared" on top, followed by fav1
        // and fav2.
        favorite(group, "https://share.example/index.html?groupName=a", "shared", 3000);
        favorite(group, "http://fav1.example/", "fav1", 2000);
        favorite(group, "http://fav2.example/", "fav2", 1000);
        FavoritesListFragment list = openGroup(group);
        list.getHeader().getRightBtn1().performClick();
        // Dragging child 0 onto child 2 moves "shared" to the bottom.
        drag(listView(list), 0, 2);
        // The left header button leaves edit mode before the rows are read.
        list.getHeader().getLeftBtn1().performClick();
        assertEquals(Arrays.asList("fav1", "fav2", "shared"), titles(listView(list)));
        for (int i = 0; i < 3; i++) {
            ImageView icon = (ImageView) listRow(list, i).findViewById(R.id.fav_icon_iv);
            // The description of a Robolectric shadow bitmap names the drawable it was loaded
            // from, so icons are compared by resource name.
            String drawn = shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getDescription();
            // Row 2 now holds "shared" and must show the share icon; the others show the default
            // icon. This proves icons move with their items and are not bound to positions.
            assertTrue(drawn, drawn.contains(i == 2 ? "pinkeshare_source_icon" : "url_default_icon"));
        }
    }

    /** 首个分组里放 n 条收藏（fav0 最新，在列表最上面） */
    private GroupItem firstGroupWith(int n) {
        GroupItem group = DBManager.getInstance().queryAllGroups(true).get(0);
        for (int i = 0; i < n; i++) {
            // Orders are 3000 - i*1000, so n = 3 gives 3000, 2000 and 1000; fav0 gets the highest
            // order and is listed first.
            favorite(group, "http://fav" + i + ".example/", "fav" + i, 3000 - i * 1000);
        }
        return group;
    }

    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts a plain-text clip on the primary clipboard, where the list page looks for a URL
        // when it shows.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Returns null when the clipboard sheet is not showing; idles the looper first so a pending
     * show is committed.
     */
    private static DialogFragment foot(FavoritesListFragment list) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) list.getActivity().getFragmentManager().findFragmentByTag("setCheckedUrlDataToViewByTitle");
    }

    private static ListView listView(FavoritesListFragment list) {
        return (ListView) list.getView().findViewById(R.id.fav_list_listview);
    }

    private static View listRow(FavoritesListFragment list, int position) {
        ListView listView = listView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt takes a child index, so the adapter position is shifted by the first visible
        // position; only rows currently laid out can be returned.
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    /**
     * Reads titles from the adapter, so rows that are not laid out are included too.
     */
    private static List<String> titles(ListView listView) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            titles.add(((FavoritesItem) listView.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** 按住第 from 行的拖动把手，移到第 to 行松开 */
    private static void drag(ListView listView, int from, int to) {
        // Idles so the rows are laid out before their handle and position are read.
        shadowOf(Looper.getMainLooper()).idle();
        // from and to are child indices, not adapter positions.
        View handle = listView.getChildAt(from).findViewById(R.id.fav_move_rl);
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        // Converts the handle's rect from its own coordinates to the list's, so the touch lands on
        // the handle.
        listView.offsetDescendantRectToMyCoords(handle, rect);
        View target = listView.getChildAt(to);
        float x = rect.centerX();
        // The drop point is the vertical centre of the target row, in list coordinates.
        float toY = target.getTop() + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN on the handle centre, one MOVE straight to the target 100 ms later, and UP at 200
        // ms, all at the same x.
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, rect.centerY(), 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
        // Lets the reorder the list posted run before callers read the adapter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 提示框（ConfirmDialogFragment）的文字 */
    private static String hint(Activity activity, String tag) {
        // Idles so the hint dialog is committed; a missing tag makes the cast dialog null and the
        // next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getView().findViewById(R.id.confirm_desc_tv)).getText().toString();
    }

    /** 在替身服务端的登录页登录（登录页 LoginRegistFragment 接住回调地址），等登录同步结束 */
    private String logIn() throws Exception {
        JSONObject params = new JSONObject();
        // The login page's start URL points at the stub server's /login, with
        // AppStarter.LOGIN_CALLBACK as the callback.
        params.put("startPage", server.getBaseUrl() + "/login?callback=" + AppStarter.LOGIN_CALLBACK);
        GmuManager.getInstance().openGmu(home, "gmu://login", params, null);
        Activity login = startNext();
        LoginRegistFragment fragment = (LoginRegistFragment) PageManager.getInstance().getCurrentPage();
        // Passes the result of submitLogin to the fragment as an onPageStarted message, standing
        // in for the web view reaching the callback URL.
        fragment.onMessage("onPageStarted", AppStarter.submitLogin(server, AppStarter.LOGIN_CALLBACK, PHONE, "tester"));
        // The login activity finishes once the sync after login is done; the token is read from
        // AppConfig only after that.
        waitUntil("login sync finished", login::isFinishing);
        return AppConfig.getConfig("user_token");
    }

    private JSONObject store() throws Exception {
        // The stub server's stored data for PHONE, whose "favorites" array the tests poll.
        return AppStarter.store(server, PHONE);
    }

    /** 首页收藏标签里点分组，打开该分组的收藏列表 */
    private FavoritesListFragment openGroup(GroupItem group) throws Exception {
        ListView groups = (ListView) home.findViewById(R.id.group_list_listview);
        // Waits for more than two rows before scanning, then clicks the first GroupItem row whose
        // name matches.
        waitUntil("groups shown", () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 2);
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            Object item = groups.getAdapter().getItem(i);
            if (item instanceof GroupItem && group.getName().equals(((GroupItem) item).getName())) {
                groups.performItemClick(null, i, i);
                break;
            }
        }
        // If no row matched, nothing was clicked, and startNext fails because no activity was
        // started.
        startNext();
        FavoritesListFragment list = (FavoritesListFragment) PageManager.getInstance().getCurrentPage();
        ListView listView = (ListView) list.getView().findViewById(R.id.fav_list_listview);
        // Returns only once the list adapter has at least one favorite.
        waitUntil("favorites shown", () -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0);
        return list;
    }

    /** 首页收藏标签里点“品客(全部)” */
    private FavoritesListFragment openAll() throws Exception {
        // The "全部" row on the home favorites tab.
        home.findViewById(R.id.group_all_rl).performClick();
        startNext();
        FavoritesListFragment list = (FavoritesListFragment) PageManager.getInstance().getCurrentPage();
        waitUntil("favorites shown", () -> listView(list).getAdapter() != null && listView(list).getAdapter().getCount() > 0);
        return list;
    }

    /** 像手机那样：先处理完当前页面已发出的消息，再启动它要打开的页面 */
    private Activity startNext() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the started intent.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idles again so work the new page posted while starting runs before the caller uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static FavoritesItem favorite(GroupItem group, String url, String title, long order) {
        FavoritesItem item = new FavoritesItem();
        item.setUrl(url);
        item.setTitle(title);
        item.setGroupId(group.getGroupId());
        item.setGroupName(group.getName());
        // The same order value is used for date, uniqueNumber and allUniqueNumber, so one number
        // ranks the item both in its group and in "全部".
        item.setDate(order);
        item.setUniqueNumber(order);
        item.setAllUniqueNumber(order);
        item.setShareType("private");
        item.setOperate("finish");
        // Inserted directly through DBManager, bypassing the UI and any upload.
        DBManager.getInstance().insertFavorite(item);
        return item;
    }
}
