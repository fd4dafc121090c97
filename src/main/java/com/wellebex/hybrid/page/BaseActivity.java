/*
 * Activity base for hybrid pages: it builds a BaseLayout with a header and footer and registers
 * itself with the application's page manager through the lifecycle callbacks. Header button taps
 * go to whatever page the manager reports as current, which may be a fragment hosted here rather
 * than this activity. onResume resets the header title, hides the four side buttons and lets
 * restoreBackButton decide the back button from the manager's page stack. finish and onDestroy
 * both report destruction to the manager, and finish also reports every fragment page whose host
 * is this activity.
 */
package com.wellebex.hybrid.page;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.wellebex.hybrid.api.IHybridPage;
import com.wellebex.hybrid.layout.BaseLayout;
import com.wellebex.hybrid.layout.NavBarLayout;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.gmubase.utils.ResUtil;

/**
 * <p>
 * Description: Base Activity for hybrid pages, hosting the header and footer layout.
 * </p>
 */
public class BaseActivity extends Activity implements IHybridPage {
	protected String mPageId = null;
	protected boolean mIsCached = false;
	private BaseLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page id is the class name followed by what ResUtil.getID returns for this activity
		// and that class name.
		mPageId = getClass().getName() + ResUtil.getID(this, getClass().getName());

		// The callbacks are null when no HybridApplication instance exists, so registration is
		// skipped in that case.
		if (getPageLifecycleCallbacks() != null) {
			getPageLifecycleCallbacks().onPageCreated(this);
		}

		// requestFeature has to run before setContentView, which is why the content is set only at
		// the end of onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The layout must exist before the getHeader calls below, because getHeader reads it.
		layout = new BaseLayout(this, null);

		getHeader().getBackBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Disabling the button and re-enabling it 300 ms later drops repeated taps within
				// that window, so the handler runs once per burst of taps.
				v.setEnabled(false);
				// Dispatches to the manager's current page, not necessarily this activity, so a
				// fragment shown in this activity receives the tap.
				HybridApplication.getInstance().getPageManager().getCurrentPage()
						.onBackButtonClicked(v);
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						v.setEnabled(true);

					}
				}, 300L);
			}
		});

		getHeader().getLeftBtn1().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				HybridApplication.getInstance().getPageManager().getCurrentPage()
						.onLeft1ButtonClicked(v);
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						v.setEnabled(true);

					}
				}, 300L);
			}
		});

		getHeader().getLeftBtn2().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				HybridApplication.getInstance().getPageManager().getCurrentPage()
						.onLeft2ButtonClicked(v);
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						v.setEnabled(true);

					}
				}, 300L);
			}
		});

		getHeader().getRightBtn1().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				HybridApplication.getInstance().getPageManager().getCurrentPage()
						.onRight1ButtonClicked(v);
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						v.setEnabled(true);

					}
				}, 300L);
			}
		});

		getHeader().getRightBtn2().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				HybridApplication.getInstance().getPageManager().getCurrentPage()
						.onRight2ButtonClicked(v);
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						v.setEnabled(true);

					}
				}, 300L);
			}
		});

		setContentView(layout);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the header from the activity title; a fragment shown afterwards overwrites it in
		// its own onVisible.
		getHeader().setTitle(getTitle());
		getHeader().setSecondTitle(null);

		getHeader().getLeftBtn1().setVisibility(View.GONE);
		getHeader().getLeftBtn2().setVisibility(View.GONE);
		getHeader().getRightBtn1().setVisibility(View.GONE);
		getHeader().getRightBtn2().setVisibility(View.GONE);

		restoreBackButton();
	}

	public void restoreBackButton() {
		PageManager pageManager = HybridApplication.getInstance()
				.getPageManager();
		int stackPageCount = pageManager.getPageCount();
		boolean isShowBackButton = false;
		// Example: three or more pages show the button. With exactly two, it shows only if they
		// belong to different activities or are both fragments; an activity plus one of its own
		// fragments hides it. With zero or one page it stays hidden.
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

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * get layout
	 */
	public BaseLayout getBaseLayout() {
		return layout;
	}

	/**
	 * get the header of the page
	 */
	public NavBarLayout getHeader() {
		return layout.getHeader();
	}

	/**
	 * get the footer of the page
	 */
	public LinearLayout getFooter() {
		return layout.getFooter();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#setTitle(java.lang.CharSequence)
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Keeps the header text in step with the activity title.
		getHeader().setTitle(title);
	}

	@Override
	public IPageLifecycleCallbacks getPageLifecycleCallbacks() {
		// The page manager serves as the lifecycle callbacks; this returns null only when there is
		// no application instance.
		return HybridApplication.getInstance() == null ? null
				: HybridApplication.getInstance().getPageManager();
	}

	@Override
	public Activity getActivity() {
		return this;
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
		finish();
	}

	@Override
	public Object onMessage(String id, Object param) {
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// finish reports this page as well, so an activity closed through finish reaches
		// onPageDestroyed from both methods.
		getPageLifecycleCallbacks().onPageDestroyed(this);
	} 
	
	@Override
	public void finish() {
		super.finish();
		getPageLifecycleCallbacks().onPageDestroyed(this);
		
		//when finish this activity, the fragments in this activity also will be destroyed.
		IHybridPage page;
		// Fragments hosted here are reported as destroyed because they go away with the activity.
		// Walking from the end keeps the remaining indexes valid if reporting removes a page from
		// the stack.
		for(int i = PageManager.getInstance().getPageCount() - 1; i >= 0; i--){
			page = PageManager.getInstance().getPageAt(i);
			if(page instanceof Fragment && page.getActivity() == this){
				getPageLifecycleCallbacks().onPageDestroyed(page);
			}
		}
		
		
	}

	@Override
	public void onBackButtonClicked(View sender) {
		// Back navigation is left entirely to the page manager.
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

	@Override
	public void onBackPressed() {
		// The hardware back key takes the same path as the header back button.
		onBackButtonClicked(getHeader().getBackBtn());
	}

}
