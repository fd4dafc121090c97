/*
 * Checks two tab bar behaviours. HybridTabBar, once it finishes inflating, is expected to move the
 * buttons written inside it into its TabBarGroup in the same order. On the running app's home
 * screen, a TabBarButton's badge is shown and hidden without changing the group's children or
 * stopping tab switching. The second test launches the app through AppStarter against a local
 * server, which it stops in finally even when an assertion fails.
 */
package com.wellebex.hybrid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.light.componentshow.activity.MainActivity;
import com.wellebex.light.componentshow.fragment.DiscoverListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pinke.stub.PinkeServer;

@RunWith(RobolectricTestRunner.class)
public class TabBarButtonTest {

    /** 布局中写在标签栏里的按钮按原顺序移入TabBarGroup，点击可选中 */
    @Test
    public void hybridTabBarKeepsTheTabsInLayoutOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridTabBar bar = (HybridTabBar) LayoutInflater.from(activity).createView(
                HybridTabBar.class.getName(), null, Robolectric.buildAttributeSet().build());
        for (String text : new String[]{"收藏", "发现", "我的"}) {
            RadioButton tab = new RadioButton(activity);
            tab.setText(text);
            bar.addView(tab);
        }
        // Called by hand because createView does not call onFinishInflate.
        bar.onFinishInflate();
        TabBarGroup tabs = bar.getTabBar();
        assertEquals("收藏", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertEquals("我的", ((RadioButton) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(1).performClick();
        // A click is expected to mark the tab as selected; the test checks isSelected, not
        // isChecked.
        assertTrue(tabs.getChildAt(1).isSelected());
    }

    /** 首页标签上的角标：显示、隐藏，标签栏的子View不变，点标签照常切换 */
    @Test
    public void badgeOnAHomeTabShowsHidesAndTheTabsStillSwitch() throws Exception {
        PinkeServer server = AppStarter.startServer();
        try {
            AppStarter.initFramework();
            // true grants every permission the app asks for. launch returns the last activity
            // reached, expected to be the home MainActivity.
            MainActivity home = (MainActivity) AppStarter.launch(true);
            TabBarGroup tabBar = home.getTabBarGroup();
            int tabs = tabBar.getChildCount();
            TabBarButton button = (TabBarButton) tabBar.getChildAt(1);

            button.setRedPointEffect(TabBarButton.RED_POINT_STYLE_NEW);
            BadgeView badge = button.getRedPointEffect();
            assertTrue(badge.isShown());
            assertEquals("NEW", badge.getText().toString());
            // Showing the badge must neither add a view to the tab group nor replace the button at
            // index 1.
            assertEquals(tabs, tabBar.getChildCount());
            assertTrue(tabBar.getChildAt(1) == button);

            // Tapping tab 1 is expected to make DiscoverListFragment the current page while the
            // badge is still showing.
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
