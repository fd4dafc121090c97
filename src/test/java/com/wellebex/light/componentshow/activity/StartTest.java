/*
 * Launches the app through AppStarter against a fresh stub server per test and checks where
 * start-up ends. The outcomes are: the home screen with its tabs and default groups, a finishing
 * splash when permission is refused, the too-old-version dialog on the splash, and the page each
 * home tab opens. The row count of the groups content provider shows whether the first-run step
 * wrote its defaults.
 */
package com.wellebex.light.componentshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.fragment.DiscoverListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pinke.stub.PinkeServer;

/** 程序的启动: 启动页 -> 权限 -> 版本检查 -> 首次运行 -> 首页 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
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

    /**
     * Counts the rows the groups URI returns; try-with-resources closes the cursor once the count
     * is read.
     */
    private static int groupCount() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://pinkeprovider/groups"), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void startReachesTheHomeTabsAndWritesTheDefaultGroupsOnce() throws Exception {
        // With the flag true, launch reaches the home screen; launch(false) in the permission test
        // stops at the splash instead.
        Activity home = AppStarter.launch(true);
        assertEquals(MainActivity.class, home.getClass());
        List<String> texts = AppStarter.visibleTexts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("收藏", "发现", "分享", "我的", "品客(全部)", "微信收藏")));
        // Four default groups are written on the first start.
        assertEquals(4, groupCount());

        // 退出首页后在同一进程里再次启动：分组列表照常显示，标签打开各自的页面
        home.finish();
        Activity again = AppStarter.launch(true);
        assertEquals(MainActivity.class, again.getClass());
        // Still four after the second launch, so the defaults are not written again.
        assertEquals(4, groupCount());
        ListView groups = (ListView) again.findViewById(R.id.group_list_listview);
        // The group list fills asynchronously, so the test waits until the adapter holds more than
        // two rows.
        AppStarter.waitUntil("groups shown", () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 2);
        AppStarter.tapTab(again, 1);
        // Tab index 1 opens the discover page, which becomes the page manager's current page.
        assertTrue(PageManager.getInstance().getCurrentPage() instanceof DiscoverListFragment);
    }

    @Test
    public void refusedPermissionEndsTheSplash() throws Exception {
        Activity splash = AppStarter.launch(false);
        assertEquals(SplashActivity.class, splash.getClass());
        assertTrue(splash.isFinishing());
        // No groups, so the first-run step was never reached.
        assertEquals(0, groupCount());
    }

    @Test
    public void versionBelowTheServersLowestAsksForTheUpdate() throws Exception {
        // Both server versions are 2.0.0, above the 1.0.0 the app reports on its About screen.
        AppStarter.setServerVersion(mServer, "2.0.0", "2.0.0");

        Activity splash = AppStarter.launch(true);
        assertEquals(SplashActivity.class, splash.getClass());
        // The splash stays on screen and shows the update dialog instead of moving on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = AppStarter.visibleTexts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("当前版本过低"));
        assertEquals(View.VISIBLE, dialog.getWindow().getDecorView().getVisibility());
    }

    @Test
    public void eachTabOpensItsPageWithItsOwnTitleAndAddress() throws Exception {
        Activity home = AppStarter.launch(true);
        // Each row is {tab index, expected page title, expected page address}, checked against the
        // page's arguments bundle.
        String[][] tabs = {{"1", "发现", "gmu://discover_list"}, {"3", "分享", "gmu://public_list"}, {"4", "我的", "gmu://personal_list"}};
        for (String[] tab : tabs) {
            AppStarter.tapTab(home, Integer.parseInt(tab[0]));
            Fragment page = (Fragment) PageManager.getInstance().getCurrentPage();
            assertEquals(tab[1], page.getArguments().getString("bundle_key_gmu_title"));
            assertEquals(tab[2], page.getArguments().getString("bundle_key_gmu_url"));
        }
    }
}
