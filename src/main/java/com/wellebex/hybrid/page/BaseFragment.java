/*
 * Fragment base for hybrid pages that use the hosting BaseActivity's header and footer instead of
 * owning their own. It registers with the page manager when its view is created and unregisters
 * when the view is destroyed. It keeps its own title and second title so onVisible can write them
 * back into the shared header each time it becomes visible: on the first resume, on later resumes
 * while visible, and when it is shown again through onHiddenChanged. Hiding reports to the manager
 * and calls onInVisible, an empty hook for subclasses.
 */
package com.wellebex.hybrid.page;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.hybrid.api.IHybridPage;
import com.wellebex.hybrid.layout.NavBarLayout;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.PageManager;

public class BaseFragment extends Fragment implements IHybridPage {
	protected String mPageId = null;
	/**
	 * Cached by default, unlike BaseActivity, which starts uncached.
	 */
	protected boolean mIsCached = true;

	protected CharSequence mTitle;
	protected CharSequence mSecondTitle;
	/**
	 * Set back to true with each new view, so the first onResume after view creation syncs the
	 * header even before isVisible turns true.
	 */
	private boolean mIsFirstRun = true;
	/**
	 * Read from the argument "bundle_key_menu_fragment"; when true, onPause calls onInVisible only
	 * while the fragment is visible.
	 */
	private boolean isMenuFragment = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A plain Fragment's default onCreateView returns null, so subclasses supply the real
		// view.
		View result = super.onCreateView(inflater, container, savedInstanceState);

		if (getPageLifecycleCallbacks() != null) {
			getPageLifecycleCallbacks().onPageCreated(this);
		}
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("bundle_key_menu_fragment")) {
			isMenuFragment = bundle.getBoolean("bundle_key_menu_fragment");
		}

		mIsFirstRun = true;

		return result;
	}

	@Override
	public void onDestroyView() {
		if (getPageLifecycleCallbacks() != null) {
			getPageLifecycleCallbacks().onPageDestroyed(this);
		}
		super.onDestroyView();
	}

	/**
	 * Judge whether need to show back button.
	 */
	public void restoreBackButton() {
		PageManager pageManager = HybridApplication.getInstance()
				.getPageManager();
		int stackPageCount = pageManager.getPageCount();
		boolean isShowBackButton = false;
		if (stackPageCount > 2) {
			isShowBackButton = true;
		} else {
			if (stackPageCount == 2) {
				IHybridPage page1 = pageManager.getPageAt(0);
				IHybridPage page2 = pageManager.getPageAt(1);

				if (page1.getActivity() != page2.getActivity()
						|| (page1 instanceof Fragment && page2 instanceof Fragment)) {
					isShowBackButton = true;
				}
			}
		}

		getHeader().getBackBtn().setVisibility(
				isShowBackButton ? View.VISIBLE : View.GONE);
	}

	/**
	 * get the header of the page
	 */
	public NavBarLayout getHeader() {
		// Returns null when the host is not a BaseActivity; onVisible checks the host type before
		// using the header.
		return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity())
				.getHeader() : null;
	}

	/**
	 * get the footer of the page
	 */
	public LinearLayout getFooter() {
		return ((BaseActivity) getActivity()).getFooter();
	}

	public void setTitle(CharSequence title) {
		// The title is stored so onVisible can write it back after another page has changed the
		// shared header.
		mTitle = title;
		getHeader().setTitle(title);
	}

	@Override
	public IPageLifecycleCallbacks getPageLifecycleCallbacks() {
		return HybridApplication.getInstance() == null ? null
				: HybridApplication.getInstance().getPageManager();
	}

	@Override
	public boolean isCached() {
		return mIsCached;
	}

	@Override
	public void setCached(boolean isCached) {
		mIsCached = isCached;
	}

	@Override
	public boolean isEnableAnimation() {
		return true;
	}

	@Override
	public String getPageId() {
		return mPageId;
	}

	@Override
	public void setPageId(String id) {
		mPageId = id;
	}

	@Override
	public void close() {
		// Removes only this fragment. The commit runs asynchronously, and onDestroyView with its
		// onPageDestroyed report follows when the transaction executes.
		FragmentManager fragMgr = getActivity()
				.getFragmentManager();
		FragmentTransaction fragTransaction = fragMgr
				.beginTransaction();
		fragTransaction.remove(this);
		fragTransaction.commit();
	}

	@Override
	public Object onMessage(String id, Object param) {
		return null;
	}

	@Override
	public void onBackButtonClicked(View v) {
		HybridApplication.getInstance().getPageManager().back();
	}

	@Override
	public void onLeft1ButtonClicked(View sender) {

	}

	@Override
	public void onLeft2ButtonClicked(View sender) {

	}

	@Override
	public void onRight1ButtonClicked(View sender) {

	}

	@Override
	public void onRight2ButtonClicked(View sender) {

	}

	/**
	 * when Fragment is visible, should call this method to sync title,
	 * buttons..etc
	 */
	public void onVisible() {

		// Syncs only when the host is a BaseActivity and the manager still lists this page, so a
		// fragment already off the stack leaves the header alone.
		if (BaseFragment.this.getActivity() instanceof BaseActivity
				&& PageManager.getInstance().containPage(this)) {

			getHeader().setTitle(mTitle);
			getHeader().setSecondTitle(mSecondTitle);
			restoreBackButton();

			getHeader().getLeftBtn1().setVisibility(View.GONE);
			getHeader().getLeftBtn2().setVisibility(View.GONE);
			getHeader().getRightBtn1().setVisibility(View.GONE);
			getHeader().getRightBtn2().setVisibility(View.GONE);
		} else {
			Log.d("BaseFragment,",
					"current page activity is not baseActivity");
		}

	}

	public void onInVisible() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// isVisible requires the fragment to be added, not hidden, and to have a view attached to
		// a window; mIsFirstRun covers the first resume, when that may not hold yet.
		if (mIsFirstRun || isVisible()) {
			onVisible();
			mIsFirstRun = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Example: a non-menu fragment always gets onInVisible on pause; a menu fragment gets it
		// only while visible.
		if ( isVisible() ||!isMenuFragment ) {
			onInVisible();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When hidden, onInVisible runs before the manager is told. When shown, the manager hears
		// first, so it knows of the show before onVisible reads its page list.
		if (hidden) {
			onInVisible();
			if (getPageLifecycleCallbacks() != null) {
				getPageLifecycleCallbacks().onPageHidden(this);
			}
		} else {
			if (getPageLifecycleCallbacks() != null) {
				getPageLifecycleCallbacks().onPageShow(this);
			}
			onVisible();
		}
	}

}
