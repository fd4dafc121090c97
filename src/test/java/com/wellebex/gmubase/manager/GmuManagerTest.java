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
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.NavigationFragment;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.activity.AboutActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GmuManagerTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Starts the framework before anything looks up page names or templates. host is a bare
        // Activity used only to start others.
        AppStarter.initFramework();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void gmuUrlOpensTheNamedPageWithItsArgsAndConfigUnderItsNavBar() {
        // The note query value is percent-encoded and must arrive decoded. title is not in the
        // URL, so it has to come from the dogset page's own configuration.
        int result = GmuManager.getInstance().openGmu(host, "gmu://dogset?note=%E5%B0%8F%E7%8B%97%20A#dog", null, null);

        assertEquals(GmuResults.RES_OK, result);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FragmentWrapperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NavigationFragment.class.getName(), intent.getStringExtra("bundle_key_fragment_class"));
        GmuConfig config = intent.getExtras().getParcelable("bundle_key_gmu_config");
        assertEquals("小狗 A", config.getInputParams().optString("note"));
        assertEquals("盯盘狗", config.getInputParams().optString("title"));

        // Building the wrapper activity from the captured Intent runs the real page, whose
        // navigation bar must show both texts.
        FragmentWrapperActivity page = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        assertTrue(PageManager.getInstance().getCurrentPage() instanceof NavigationFragment);
        List<String> texts = AppStarter.visibleTexts(page.getWindow().getDecorView());
        // Passing the list as the message shows which texts were visible when the check fails.
        assertTrue(texts.toString(), texts.contains("设置") && texts.contains("历史"));
    }

    @Test
    public void httpUrlOpensTheWebTemplateWithItsStartPage() {
        String url = "http://127.0.0.1:8090/page?a=1";
        // A plain http URL is not looked up by name. It opens the class the web template names,
        // with the full URL passed as startPage.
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
        // RES_ERR_PAGE_NOT_FOUND must come with no Intent started at all.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void configStoreIsSharedWithTheFrameworkAndKeptAcrossInstances() throws Exception {
        // Written through the framework and read through AppConfig, so both must use one store.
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
        // An unset runtime key reads as an empty string, not null.
        assertEquals("", AppConfig.getRuntimeConfig("group_need_update"));
    }

    @Test
    public void tabBundleNamesTheTemplateClassAndPageMapOutlivesRemoveAllPages() {
        // gmu://名称#页面id: 类名按模板名查找
        Bundle bundle = GmuManager.getInstance().getGmuBundle("gmu://dogset#dog");
        assertEquals(NavigationFragment.class.getName(), bundle.getString("bundle_key_gmu_class"));

        // Clearing all pages first shows that removeAllPages leaves the map usable: a page saved
        // afterwards is found again.
        GmuManager.getInstance().removeAllPages();
        GmuManager.getInstance().savePageObjectToGmuHashMap("dog", host);
        assertEquals(host, GmuManager.getInstance().getPageObjectFromGmuHasMap("dog"));
    }

    @Test
    public void nonGmuStyleParamsSurviveAParcel() {
        // Parsed without params or style; the extra style params are attached afterwards.
        GmuConfig config = GmuManager.getInstance().parseGmuConfig("dogset", null, null);
        HashMap<String, String> params = new HashMap<>();
        params.put("fontSize", "14");
        config.setNonGmuStyleParams(params);

        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        GmuConfig copy = GmuConfig.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The params are read back out of the copy's style, so they must travel inside it through
        // the parcel.
        assertEquals(params, GmuConfig.getNonGmuStyleParams(copy.getStyle()));
    }

    /** 另一个页面盖在上面(页面停止)再返回: 已打开的页面仍留在管理器中 */
    @Test
    public void openPagesStayInTheManagerWhileTheirScreenIsStopped() {
        // Starts the main screen directly with a parsed config, which fills the page map with its
        // tabs.
        Intent home = new Intent(host, GMUActivity.class);
        home.putExtra("bundle_key_gmu_config", GmuManager.getInstance().parseGmuConfig("main", null, null));
        ActivityController<GMUActivity> main = Robolectric.buildActivity(GMUActivity.class, home).setup();
        // Copied, so the check after the lifecycle round trip compares against a snapshot rather
        // than the same live map.
        Map<String, Object> tabs = new HashMap<>(GmuManager.getInstance().getGmuPageMap());
        assertFalse(tabs.isEmpty());
        // The pause-to-resume chain mimics another screen covering this one and then returning to
        // it.
        main.pause().stop().restart().start().resume();
        assertEquals(tabs, GmuManager.getInstance().getGmuPageMap());

        // pageid=dog is the key under which the opened page is stored in the map.
        GmuManager.getInstance().openGmu(host, "gmu://dogset?pageid=dog");
        ActivityController<FragmentWrapperActivity> dog = Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        Object page = GmuManager.getInstance().getPageObjectFromGmuHasMap("dog");
        assertTrue(page instanceof NavigationFragment);
        dog.pause().stop().restart().start().resume();
        assertEquals(page, GmuManager.getInstance().getPageObjectFromGmuHasMap("dog"));
    }

    /** 不带参数启动: 页面照常创建内容; 没有可显示 Fragment 的包装页关闭而不崩溃 */
    @Test
    public void pagesStartedWithoutExtras() {
        // Built without an Intent, AboutActivity must still fill in its version text.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V 1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        FragmentWrapperActivity empty = Robolectric.buildActivity(FragmentWrapperActivity.class).setup().get();
        // With no fragment class to show, the wrapper finishes itself during setup instead of
        // throwing.
        assertTrue(empty.isFinishing());
    }
}
