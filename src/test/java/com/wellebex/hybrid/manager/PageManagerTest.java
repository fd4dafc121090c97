package com.wellebex.hybrid.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.NavigationFragment;
import com.wellebex.hybrid.page.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageManagerTest {
    private FragmentWrapperActivity activity;
    private PageManager pages;

    @Before
    public void setUp() throws Exception {
        HybridApplication.initHybridFramework(RuntimeEnvironment.getApplication());
        // GmuManager lives for the whole process; destroying it keeps pages from earlier tests out
        // of the counts below.
        GmuManager.getInstance().destroyGmuManager();
        pages = PageManager.getInstance();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GmuManager.getInstance().openGmu(host, "gmu://dogset", null, null);
        // Under Robolectric openGmu only records the start intent; building the activity from that
        // intent is what creates the pages.
        activity = Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void pagesFollowTheirLifecycleAndBackClosesTheTopOne() {
        // Index 0 is the activity itself; the navigation fragment above it is the current page.
        assertEquals(2, pages.getPageCount());
        assertSame(activity, pages.getPageAt(0));
        assertTrue(pages.getCurrentPage() instanceof NavigationFragment);
        assertSame(activity, pages.getCurrentActivity());

        BaseFragment second = addFragment();
        assertEquals(3, pages.getPageCount());
        assertSame(second, pages.getCurrentPage());

        pages.back();
        // back() commits the removal without running it; executing pending transactions applies it
        // before the checks.
        activity.getFragmentManager().executePendingTransactions();
        assertFalse(second.isAdded());
        assertFalse(activity.isFinishing());
        assertTrue(pages.getCurrentPage() instanceof NavigationFragment);

        // With only the navigation fragment left, back finishes the activity, and the page count
        // drops to zero.
        pages.back();
        assertTrue(activity.isFinishing());
        assertEquals(0, pages.getPageCount());
    }

    @Test
    public void shownPageBecomesCurrentAndHiddenPagesAreNotGoneBackTo() {
        NavigationFragment nav = (NavigationFragment) pages.getCurrentPage();
        FragmentManager fm = activity.getFragmentManager();
        // New fragments go into the content view of the wrapper's layout, as addFragment also
        // does.
        int container = activity.getmLayout().getContent().getId();

        // 像首页切换标签：隐藏当前页、显示另一页
        BaseFragment second = new BaseFragment();
        fm.beginTransaction().hide(nav).add(container, second).commit();
        fm.executePendingTransactions();
        assertTrue(pages.isHiddenPage(nav));
        assertSame(second, pages.getCurrentPage());

        fm.beginTransaction().hide(second).show(nav).commit();
        fm.executePendingTransactions();
        assertSame(nav, pages.getCurrentPage());
        assertTrue(pages.isHiddenPage(second));

        // second is hidden, so back does not return to it and finishes the activity instead.
        pages.back();
        assertTrue(activity.isFinishing());
    }

    private BaseFragment addFragment() {
        BaseFragment fragment = new BaseFragment();
        activity.getFragmentManager().beginTransaction()
                .add(activity.getmLayout().getContent().getId(), fragment).commit();
        activity.getFragmentManager().executePendingTransactions();
        return fragment;
    }
}
