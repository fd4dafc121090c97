package com.wellebex.hybrid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.light.componentshow.activity.MainActivity;
import com.wellebex.light.componentshow.fragment.DiscoverListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pinke.stub.PinkeServer;

@RunWith(RobolectricTestRunner.class)
public class TabBarButtonTest {

    /** 首页标签上的角标：显示、隐藏，标签栏的子View不变，点标签照常切换 */
    @Test
    public void badgeOnAHomeTabShowsHidesAndTheTabsStillSwitch() throws Exception {
        PinkeServer server = AppStarter.startServer();
        try {
            AppStarter.initFramework();
            MainActivity home = (MainActivity) AppStarter.launch(true);
            TabBarGroup tabBar = home.getTabBarGroup();
            int tabs = tabBar.getChildCount();
            TabBarButton button = (TabBarButton) tabBar.getChildAt(1);

            button.setRedPointEffect(TabBarButton.RED_POINT_STYLE_NEW);
            BadgeView badge = button.getRedPointEffect();
            assertTrue(badge.isShown());
            assertEquals("NEW", badge.getText().toString());
            assertEquals(tabs, tabBar.getChildCount());
            assertTrue(tabBar.getChildAt(1) == button);

            AppStarter.tapTab(home, 1);
            assertTrue(PageManager.getInstance().getCurrentPage() instanceof DiscoverListFragment);
            button.closeRedPointEffect();
            assertEquals(View.GONE, badge.getVisibility());
            button.redPointShowCustomer();
            assertTrue(badge.isShown());
        } finally {
            server.stop();
        }
    }
}
