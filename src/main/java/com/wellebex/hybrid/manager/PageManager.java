/*
 * Keeps an ordered stack of hybrid pages that the page lifecycle callbacks feed. Creating or
 * re-showing a page moves it to the end of mPages, which is the top. Hiding a page only flags it
 * in mHiddenPages, and destroying it removes it from both. back() pops the top page. It closes
 * only that Fragment page when a visible Fragment of the same Activity lies beneath it. Otherwise
 * it finishes the whole Activity and drops every page that belongs to it.
 */
package com.wellebex.hybrid.manager;

import android.app.Activity;
import android.app.Fragment;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.api.IHybridPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 页面栈管理：由页面(Activity/Fragment)的生命周期回调维护，栈顶为当前页面
 */
public class PageManager implements IHybridPage.IPageLifecycleCallbacks {
    public static final String TAG = PageManager.class.getSimpleName();

    /** 页面栈，最后一个为栈顶 */
    private final List<IHybridPage> mPages = new ArrayList<IHybridPage>();
    /** 被隐藏的页面 */
    private final Set<IHybridPage> mHiddenPages = new HashSet<IHybridPage>();

    PageManager() {
    }

    /**
     * Returns null when the application object is not available yet.
     */
    public static PageManager getInstance() {
        HybridApplication app = HybridApplication.getInstance();
        return app == null ? null : app.getPageManager();
    }

    @Override
    public void onPageCreated(IHybridPage page) {
        // Removing first keeps each page in the stack at most once, so a repeated create just
        // moves it to the top.
        mPages.remove(page);
        mPages.add(page);
        mHiddenPages.remove(page);
        LogUtils.d(TAG, "onPageCreated %s, count %d", page, mPages.size());
    }

    @Override
    public void onPageShow(IHybridPage page) {
        // 重新显示的页面成为栈顶
        if (mPages.remove(page)) {
            mPages.add(page);
        }
        mHiddenPages.remove(page);
    }

    @Override
    public void onPageHidden(IHybridPage page) {
        // Pages that are not in the stack are never flagged, so the hidden set stays a subset of
        // mPages.
        if (mPages.contains(page)) {
            mHiddenPages.add(page);
        }
    }

    @Override
    public void onPageDestroyed(IHybridPage page) {
        mPages.remove(page);
        mHiddenPages.remove(page);
    }

    public int getPageCount() {
        return mPages.size();
    }

    public IHybridPage getPageAt(int index) {
        if (index < 0 || index >= mPages.size()) {
            return null;
        }
        return mPages.get(index);
    }

    /** 栈顶页面，没有页面时返回null */
    public IHybridPage getCurrentPage() {
        return mPages.isEmpty() ? null : mPages.get(mPages.size() - 1);
    }

    /** 当前页面所在的Activity */
    public Activity getCurrentActivity() {
        IHybridPage page = getCurrentPage();
        return page == null ? null : page.getActivity();
    }

    public boolean containPage(Object page) {
        return mPages.contains(page);
    }

    public boolean isHiddenPage(IHybridPage page) {
        return mHiddenPages.contains(page);
    }

    /**
     * 关闭栈顶页面：同一Activity中还有下层显示的Fragment页面时只移除该Fragment，否则关闭其所在的Activity
     */
    public void back() {
        IHybridPage page = getCurrentPage();
        if (page == null) {
            return;
        }
        Activity activity = page.getActivity();
        // Example: in stack [F1, F2], both Fragments of one Activity with F1 visible, only F2 is
        // closed. If F1 is hidden, or F2 is the lowest page of that Activity, the Activity is
        // finished instead.
        if (page instanceof Fragment && hasFragmentBelow(page, activity)) {
            page.close();
            onPageDestroyed(page);
        } else if (activity != null) {
            activity.finish();
            // 该Activity及其中的页面全部出栈
            for (int i = mPages.size() - 1; i >= 0; i--) {
                if (mPages.get(i).getActivity() == activity) {
                    onPageDestroyed(mPages.get(i));
                }
            }
        } else {
            onPageDestroyed(page);
        }
    }

    /**
     * 依次关闭栈顶页面，直到栈中只剩count个页面（back(0)关闭全部页面）
     */
    public void back(int count) {
        // Every branch of back() removes the top page, so the loop ends. A negative count is
        // treated as 0.
        while (mPages.size() > Math.max(count, 0)) {
            back();
        }
    }

    private boolean hasFragmentBelow(IHybridPage page, Activity activity) {
        // Starts just below page. An absent page gives index -1, so the loop does not run and the
        // result is false. The walk stops at the first page of another Activity and skips the same
        // Activity's hidden pages and non-Fragment pages.
        for (int i = mPages.indexOf(page) - 1; i >= 0; i--) {
            IHybridPage below = mPages.get(i);
            if (below.getActivity() != activity) {
                return false;
            }
            if (below instanceof Fragment && !mHiddenPages.contains(below)) {
                return true;
            }
        }
        return false;
    }
}
