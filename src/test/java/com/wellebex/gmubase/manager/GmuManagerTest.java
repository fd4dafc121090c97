package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.NavigationFragment;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.light.componentshow.AppStarter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GmuManagerTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        AppStarter.initFramework();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void gmuUrlOpensTheNamedPageWithItsArgsAndConfigUnderItsNavBar() {
        int result = GmuManager.getInstance().openGmu(host, "gmu://dogset?note=%E5%B0%8F%E7%8B%97%20A#dog", null, null);

        assertEquals(GmuResults.RES_OK, result);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FragmentWrapperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NavigationFragment.class.getName(), intent.getStringExtra("bundle_key_fragment_class"));
        GmuConfig config = intent.getExtras().getParcelable("bundle_key_gmu_config");
        assertEquals("小狗 A", config.getInputParams().optString("note"));
        assertEquals("盯盘狗", config.getInputParams().optString("title"));

        FragmentWrapperActivity page = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        assertTrue(PageManager.getInstance().getCurrentPage() instanceof NavigationFragment);
        List<String> texts = AppStarter.visibleTexts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("设置") && texts.contains("历史"));
    }

    @Test
    public void httpUrlOpensTheWebTemplateWithItsStartPage() {
        String url = "http://127.0.0.1:8090/page?a=1";
        int result = GmuManager.getInstance().openGmu(host, url, null, null);

        assertEquals(GmuResults.RES_OK, result);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(HybridApplication.getInstance().getTemplateParser().getTemplate("web").getClazz().getName(),
                intent.getStringExtra("bundle_key_fragment_class"));
        GmuConfig config = intent.getExtras().getParcelable("bundle_key_gmu_config");
        assertEquals(url, config.getInputParams().optString("startPage"));
    }

    @Test
    public void unknownGmuNameOpensNothing() {
        assertEquals(GmuResults.RES_ERR_PAGE_NOT_FOUND,
                GmuManager.getInstance().openGmu(host, "gmu://no_such_page?x=1", null, null));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void configStoreIsSharedWithTheFrameworkAndKeptAcrossInstances() throws Exception {
        HybridApplication.getInstance().writeConfig("is_login", "true");
        AppConfig.setConfig("nickName", "小明");
        assertTrue(AppConfig.checkLoginAuth(host));

        // 新的框架实例从存储中重新读取
        Context other = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        HybridApplication.initHybridFramework(other);
        assertEquals("小明", AppConfig.getConfig("nickName"));
        AppConfig.deleteConfig("is_login");
        assertNull(HybridApplication.getInstance().readConfig("is_login"));
        assertFalse(AppConfig.checkLoginAuth(host));
        assertEquals("", AppConfig.getRuntimeConfig("group_need_update"));
    }
}
