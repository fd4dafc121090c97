/*
 * Seeds the stub server through its admin and user endpoints, launches the app and reads the
 * discover and share lists back from their adapters. discoverRows turns discover rows into
 * strings: a null-titled banner row, then date-header rows and item titles, newest day first.
 * openDiscoverTab also checks the banner pager. The tests cover an offline relaunch served from
 * the local cache, and the share list's 20-item first page and footer-driven second page. They
 * also cover a refresh after the query time is pushed back 16 minutes, and the banner executor
 * shutting down with the home activity.
 */
package com.wellebex.light.componentshow.fragment;

import static com.wellebex.light.componentshow.AppStarter.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.model.DiscoverItem;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.util.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import pinke.stub.PinkeServer;

/** 首页的“发现”和“分享”标签：数据来自服务端（替身），发现列表缓存在本地数据库，断网时展示缓存；分享列表分页加载 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverScreensTest {
    /**
     * Title that marks a date-header row rather than an item, in both the discover and the share
     * list adapters.
     */
    private static final String DATE_TAB = "key_discover_date_tab";
    private PinkeServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppStarter.startServer();
        AppStarter.initFramework();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void discoverTabShowsTheServersListsAndOfflineTheCachedOnes() throws Exception {
        // Two days back is 2*24*3600 = 172800 seconds, times 1000L = 172800000 ms; the L keeps the
        // product in long arithmetic.
        long now = System.currentTimeMillis();
        long earlier = now - 2 * 24 * 3600 * 1000L;
        // top=1 makes this item the banner entry instead of a list row; its icon name feeds the
        // banner image address checked in openDiscoverTab.
        post("/admin/discover", "title=top1&type=1&url=http%3A%2F%2Ftop.example%2F&top=1&icon=banner1", null);
        post("/admin/discover", "title=old&type=1&url=http%3A%2F%2Fold.example%2F&create_date=" + earlier, null);
        post("/admin/discover", "title=new&type=1&url=http%3A%2F%2Fnew.example%2F&create_date=" + now, null);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        // Five rows: the banner, then each day's date header followed by that day's items, today
        // before two days ago.
        List<String> expected = List.of("banner", day.format(now), "new", day.format(earlier), "old");

        Activity home = AppStarter.launch(true);
        assertEquals(expected, openDiscoverTab(home));

        // 断网后重新打开程序（15分钟内）：列表和横幅来自本地缓存
        home.finish();
        // Both the server and the reported network go down, so nothing can be fetched on the
        // relaunch.
        mServer.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(expected, openDiscoverTab(AppStarter.launch(true)));
    }

    @Test
    public void shareTabLoadsOtherUsersPublicFavoritesPageByPageUntilNoMore() throws Exception {
        String token = serverLogin("13900000002", "小明");
        // A private favorite that must not appear among the public titles.
        post("/api/favorite/add", "item_url=http%3A%2F%2Fprivate.example%2F&item_title=private&share_type=private", token);
        // Posts 25 public favorites, pub0 to pub24, five more than the first page of 20.
        for (int i = 0; i < 25; i++) {
            post("/api/favorite/add", "item_url=http%3A%2F%2Fp" + i + ".example%2F&item_title=pub" + i + "&share_type=public", token);
        }

        Activity home = AppStarter.launch(true);
        AppStarter.tapTab(home, 3);
        ListView list = (ListView) home.findViewById(R.id.public_fav_list_listview);
        // The first page holds 20 items, newest first: pub24 down to pub5.
        waitUntil("first page", () -> publicTitles(list).size() == 20);
        assertEquals("pub24", publicTitles(list).get(0));
        assertEquals("pub5", publicTitles(list).get(19));
        // Each row shows the owner's nickname.
        assertTrue(AppStarter.visibleTexts(list).contains("小明"));

        // Clicking the footer's parent view asks for the next page.
        TextView footer = (TextView) list.findViewById(R.id.tv_listview_footer_state);
        ((View) footer.getParent()).performClick();
        // The second page adds the remaining 5, ending at pub0, and the footer switches to its
        // all-loaded text.
        waitUntil("second page", () -> publicTitles(list).size() == 25);
        assertEquals("pub0", publicTitles(list).get(24));
        assertEquals("已经全部加载完毕", footer.getText().toString());
    }

    @Test
    public void discoverListLinkWithoutAContainerOpensTheDiscoverPage() throws Exception {
        Activity home = AppStarter.launch(true);
        // 网页里的 gmu://discover_list 链接：在新的页面里打开发现列表
        GmuManager.getInstance().openGmu(home, "gmu://discover_list");
        // openGmu only records an activity start; building the FragmentWrapperActivity from that
        // intent and idling lets it attach the discover page.
        Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        AppStarter.idle();
        assertTrue(PageManager.getInstance().getCurrentPage() instanceof DiscoverListFragment);
    }

    @Test
    public void dailyListIsNewestFirstAndShownAgainOnTheNextStartWithoutATopList() throws Exception {
        long now = System.currentTimeMillis();
        long earlier = now - 2 * 24 * 3600 * 1000L;
        // These are posted newest first, the reverse of the first test, yet the expected order is
        // the same, so rows follow the dates and not the posting order.
        post("/admin/discover", "title=new&type=1&url=http%3A%2F%2Fnew.example%2F&create_date=" + now, null);
        post("/admin/discover", "title=old&type=1&url=http%3A%2F%2Fold.example%2F&create_date=" + earlier, null);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        // There is no top=1 item here, yet the first row is still the null-titled banner row.
        List<String> expected = List.of("banner", day.format(now), "new", day.format(earlier), "old");

        Activity home = AppStarter.launch(true);
        assertEquals(expected, discoverRows(home, 5));
        home.finish();
        // A second launch in the same process must show the same five rows.
        assertEquals(expected, discoverRows(AppStarter.launch(true), 5));
    }

    @Test
    public void listRefreshedLaterShowsAnIconOnEachRowAndTheBannerStopsWithTheHome() throws Exception {
        post("/admin/discover", "title=top1&type=1&url=http%3A%2F%2Ftop.example%2F&top=1&icon=banner1", null);
        post("/admin/discover", "title=a&type=1&url=http%3A%2F%2Fa.example%2F", null);
        Activity home = AppStarter.launch(true);
        // Three rows: banner, one date header, item a.
        discoverRows(home, 3);
        ListView list = (ListView) home.findViewById(R.id.discover_list_listview);
        waitUntil("rows shown", () -> list.getChildCount() == 3);

        // 一刻钟后再回到“发现”标签：列表重新查询，多了一条
        post("/admin/discover", "title=b&type=1&url=http%3A%2F%2Fb.example%2F", null);
        // 16 minutes ago is past the quarter hour, so the stored query time no longer counts as
        // recent.
        SharedPrefUtil.putLong(home, "discover_query_time", System.currentTimeMillis() - 16 * 60 * 1000L);
        // Tapping tab 0 and then tab 1 inside discoverRows leaves the discover tab and comes back.
        AppStarter.tapTab(home, 0);
        // Four rows now: banner, date header, then b ahead of a.
        assertEquals("b", discoverRows(home, 4).get(2));
        waitUntil("rows shown", () -> list.getChildCount() == 4);
        // Indexes 2 and 3 are the item rows, and each must have a decoded bitmap in its icon view.
        for (int i = 2; i < 4; i++) {
            ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.discover_icon_iv);
            assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        }

        // 退出首页：横幅的轮播线程随之停止
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnStop(home);
        instrumentation.callActivityOnDestroy(home);
        // The adapter's private scheduledExecutorService drives the banner rotation; reflection
        // reads it to check that it was shut down.
        ScheduledExecutorService banner = ReflectionHelpers.getField(list.getAdapter(), "scheduledExecutorService");
        assertTrue(banner.isShutdown());
    }

    /** 点“发现”标签，等列表出来有 count 行：返回各行（横幅行为"banner"，日期行为日期，其余为标题） */
    private static List<String> discoverRows(Activity home, int count) throws Exception {
        AppStarter.tapTab(home, 1);
        ListView list = (ListView) home.findViewById(R.id.discover_list_listview);
        // The wait needs exactly count adapter rows, so count must match the rows the server data
        // produces.
        waitUntil("discover list", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // Date headers are formatted as yyyy/MM/dd in the default time zone, the same pattern the
        // tests use for their expected lists.
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            DiscoverItem item = (DiscoverItem) list.getAdapter().getItem(i);
            rows.add(item.getTitle() == null ? "banner" : DATE_TAB.equals(item.getTitle()) ? day.format(item.getDate()) : item.getTitle());
        }
        return rows;
    }

    /** 点“发现”标签，等列表和横幅出来：返回各行 */
    private static List<String> openDiscoverTab(Activity home) throws Exception {
        List<String> rows = discoverRows(home, 5);
        ListView list = (ListView) home.findViewById(R.id.discover_list_listview);
        // The banner pager sits inside the list and gets its adapter after the rows appear, so it
        // is waited for separately.
        waitUntil("banner", () -> list.findViewById(R.id.item_viewpager) != null
                && ((ViewPager) list.findViewById(R.id.item_viewpager)).getAdapter() != null);
        ViewPager banner = (ViewPager) list.findViewById(R.id.item_viewpager);
        assertEquals(1, banner.getAdapter().getCount());
        // The page tag joins position 0 with the full image address built from the icon name
        // banner1.
        assertEquals("0_https://res.example/data/file/banner1", banner.getChildAt(0).getTag());
        return rows;
    }

    private static List<String> publicTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The list carries a footer, so its adapter is a HeaderViewListAdapter around the item
        // adapter. Before that wrapper exists this returns an empty list, which keeps the callers'
        // waits polling.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                String title = ((FavoritesItem) adapter.getItem(i)).getTitle();
                // Date-header rows are skipped so only favorite titles are counted.
                if (!DATE_TAB.equals(title)) {
                    titles.add(title);
                }
            }
        }
        return titles;
    }

    /** 另一个用户在服务端的登录页登录，取回令牌 */
    private String serverLogin(String phone, String nickName) throws Exception {
        // submitLogin returns an address with a query string, and the user's token is read from
        // it.
        String query = AppStarter.submitLogin(mServer, "http%3A%2F%2Fcb.example%2F", phone, nickName);
        // Everything after the first '?' is split into key=value pairs; with no '?', indexOf gives
        // -1 and the whole string is parsed.
        for (String pair : query.substring(query.indexOf('?') + 1).split("&")) {
            if (pair.startsWith("user_token=")) {
                // 11 is the length of "user_token=", so the substring is the still-encoded token
                // value, which is then decoded as UTF-8.
                return URLDecoder.decode(pair.substring(11), "UTF-8");
            }
        }
        // A reply with no token fails the test, with the reply as the message.
        throw new AssertionError(query);
    }

    /**
     * Sends the body to the stub server with the optional token, which is null for the admin
     * calls. It fails the test unless the reply contains "err_no":0, so a setup call the server
     * rejects stops the test at once.
     */
    private String post(String path, String body, String token) throws Exception {
        String result = AppStarter.post(mServer, path, body, token);
        assertTrue(result, result.contains("\"err_no\":0"));
        return result;
    }
}
