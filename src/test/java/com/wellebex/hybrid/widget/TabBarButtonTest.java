package com.wellebex.hybrid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.wellebex.gmubase.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabBarButtonTest {

    @Test
    public void badgeShowsAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 与GMUActivity一样按名称加载底部标签栏
        activity.setContentView(View.inflate(activity, ResUtil.getLayout(activity, "activity_gmu"), null));
        TabBarGroup tabBar = (TabBarGroup) activity.findViewById(ResUtil.getID(activity, "framework_tab_bar"));
        TabBarButton button = (TabBarButton) tabBar.getChildAt(0);

        button.setRedPointEffect(TabBarButton.RED_POINT_STYLE_NEW);
        BadgeView badge = button.getRedPointEffect();
        assertTrue(badge.isShown());
        assertEquals("NEW", badge.getText().toString());
        assertTrue(badge.getParent() == button.getParent());

        button.closeRedPointEffect();
        assertEquals(View.GONE, badge.getVisibility());
        button.redPointShowCustomer();
        assertTrue(badge.isShown());
    }
}
