/*
 * PreferenceFragment version of the hybrid page that shares its host BaseActivity's header and
 * footer and is switched with other pages in the same activity by hiding and showing. It registers
 * and unregisters with the page manager around its view's lifetime. onHiddenChanged drives
 * onVisible and onInVisible: showing restores this page's titles and back button, and hiding
 * clears the back button and the four side buttons. Its back-button rule counts only pages that
 * are not hidden fragments.
 */
package com.wellebex.hybrid.page;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.hybrid.api.IHybridPage;
import com.wellebex.hybrid.layout.NavBarLayout;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.PageManager;

/**
 * <p>
 * Description: A Base PreferenceFragment for Hybrid Page. Using onHiddenChanged to switch too the PreferenceFragment in one Activity.
 * </p>
 */
public class BasePreferenceFragment extends PreferenceFragment implements IHybridPage {

	protected String mPageId = null;
	/**
	 * Cached by default.
	 */
	protected boolean mIsCached = true;
	protected CharSequence mTitle;
	protected CharSequence mSecondTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		if (getPageLifecycleCallbacks() != null) {
			getPageLifecycleCallbacks().onPageCreated(this);
		}
		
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
		// Example: a stack of activity A, a hidden fragment in A and a visible fragment in A
		// counts 2. The pair check below still reads indexes 0 and 1 of the full stack, here A and
		// the hidden fragment: same activity and not both fragments, so the back button is hidden.
		int stackPageCount = 0;
		// count the pages that are not hidden fragments
		for(int i = 0; i < pageManager.getPageCount(); i++){
			IHybridPage page = pageManager.getPageAt( i );
			if ( !(page instanceof Fragment) || !((Fragment)page).isHidden()){
				stackPageCount++;
			}
		}
		boolean isShowBackButton = false;
		if (stackPageCount > 2) {
			isShowBackButton = true;
		} else {
			if (stackPageCount == 2) {
				IHybridPage page1 = pageManager.getPageAt(0);
				IHybridPage page2 = pageManager.getPageAt(1);

				if (page1.getActivity() != page2.getActivity()
						|| (page1 instanceof Fragment
								&& page2 instanceof Fragment)) {
					isShowBackButton = true;
				}
			}
		}

		getHeader().getBackBtn().setVisibility(
				isShowBackButton ? View.VISIBLE : View.GONE);
	}

	public NavBarLayout getHeader() {
		// Casts the host to BaseActivity without a type check, unlike BaseFragment.getHeader.
		return  ((BaseActivity) getActivity()).getHeader();
	}
	
	/**
	 * get the footer of the page
	 */
	public LinearLayout getFooter() {
		return ((BaseActivity) getActivity()).getFooter();
	}
	
	public void setTitle(CharSequence title) {
		// The title is stored so onVisible can write it back when this page is shown again.
		mTitle = title;
		getHeader().setTitle( title );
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
	public void close(){
		// Removes only this fragment; the commit runs asynchronously, and onDestroyView reports
		// destruction once it executes.
		FragmentManager fragMgr = getActivity().getFragmentManager();
		FragmentTransaction fragTransaction = fragMgr.beginTransaction();
		fragTransaction.remove(this);
		fragTransaction.commit();
	}
	
	@Override
	public Object onMessage( String id, Object param) {
		return null;
	}
	
	@Override
	public void onBackButtonClicked( View v) {	
		HybridApplication.getInstance().getPageManager().back();
	}


	@Override
	public void onLeft1ButtonClicked( View v) {

	}

	@Override
	public void onLeft2ButtonClicked( View v) {

	}

	@Override
	public void onRight1ButtonClicked( View v) {

	}

	@Override
	public void onRight2ButtonClicked( View v) {

	}
	
	/**
	 * Unlike onInVisible, this leaves the side buttons as they are; restoreBackButton decides the
	 * back button again.
	 */
	public void onVisible(){
		getHeader().setTitle( mTitle );
		getHeader().setSecondTitle( mSecondTitle );
		restoreBackButton();
	}
	
	public void onInVisible(){
		getHeader().getBackBtn().setVisibility( View.GONE);
		getHeader().getLeftBtn1().setVisibility( View.GONE);
		getHeader().getLeftBtn2().setVisibility( View.GONE);
		getHeader().getRightBtn1().setVisibility( View.GONE);
		getHeader().getRightBtn2().setVisibility( View.GONE);
	}
	
	@Override
	public void onHiddenChanged( boolean hidden ) {
		super.onHiddenChanged( hidden );
		// Both branches notify the page manager before updating the header: onPageHidden before
		// onInVisible, and onPageShow before onVisible counts the stack.
		if ( hidden ) {
			if ( getPageLifecycleCallbacks() != null) {
				getPageLifecycleCallbacks().onPageHidden( this );
			}
			onInVisible();
		} else {
			if ( getPageLifecycleCallbacks() != null) {
				getPageLifecycleCallbacks().onPageShow( this );
			}
			onVisible();
		}
	}

}
