/*
 * Builds a bottom tab bar from the configured main menus and opens the GMU for whichever tab is
 * selected into the content area. onSetContentView inflates the tab layout into the footer and may
 * add a splash overlay. onInitPage then reads menu colors and menus, fills one Bundle per tab in
 * mGmuBundles and selects tab 0. beforeTabChange, the tab bar callback, relies on mGmuBundles and
 * mMenusLength from onInitPage to restyle every button, open the chosen GMU and hide the previous
 * one. Both finish and onDestroy tear down the GmuManager.
 */
package com.wellebex.frameworkgmu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.IGMUPage;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.GMUBaseActivity;
import com.wellebex.hybrid.api.IHybridPage;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.update.UpdateAndCheckService;
import com.wellebex.hybrid.widget.FragmentGroup;
import com.wellebex.hybrid.widget.TabBarButton;
import com.wellebex.hybrid.widget.TabBarGroup;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GMUActivity
 * @Description 标准GMU窗口实现
 */
public class GMUActivity extends GMUBaseActivity implements
		FragmentGroup.ITabBarCallback {
	/**
	 * fragment onactivityresult tag
	 */
	public static final String FRAGMENT_ON_ACTIVITY_RESULT_TAG = "fragmentOnActivityResultTag";

	/**
	 * gmu集合
	 */
	private Bundle[] mGmuBundles = null;
	/**
	 * gmu对象集合
	 */
	private Object[] mGmuObjects = null;
	/**
	 * 页面id
	 */
	private String mPageId = null;
	/**
	 * menu长度
	 */
	private int mMenusLength = 0;
	/**
	 * 覆盖view
	 */
	private View mOverlayView;
	/**
	 * Default selected-tab text color, replaced when the style's menu has titleSelectedColor;
	 * normalColor below plays the same role for unselected tabs with titleColor.
	 */
	private int highLightColor = 0xff838383;
	private int normalColor = 0xffe81f1f;
	private UpdateAndCheckService mUpdateService;

	/**
	 * Created on the thread that constructs the activity; used only to re-enable tab buttons after
	 * a delay.
	 */
	private Handler postDelayHandler = new Handler();

	/**
	 * The context is cast to Activity, so it must be one. Input parameters travel as their JSON
	 * string, and the method returns true in every case.
	 */
	public static boolean openGMU(Context context, JSONObject inputParam,
			Bundle bundle) {
		Activity activity = (Activity) context;
		Intent intent = new Intent();
		intent.setClass(activity, GMUActivity.class);
		if (inputParam != null) {
			bundle.putSerializable("bundle_key_gmu_input_params",
					inputParam.toString());
		}
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Together with FLAG_ACTIVITY_NO_ANIMATION set in openGMU, this suppresses the opening
		// transition.
		overridePendingTransition(0, 0);
	}

	public static String getGMUName() {
		return "main";
	}

	@Override
	protected void onSetContentView(Context context, ViewGroup root) {
		// init tab group
		View.inflate(this, ResUtil.getLayout(context, "activity_gmu"), mLayout.getFooter());
		if (mInputParam != null
				&& mInputParam.has("splash_overlay_webview_till_load_finish")) {
			mOverlayView = new ImageView(context);
			mOverlayView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mOverlayView.setBackgroundDrawable(ResUtil.getDrawable(context,
					"splash_bg"));
			// Index 0 makes the overlay the first child of the base layout; dismissOverlayView
			// removes it again.
			getBaseLayout().addView(mOverlayView, 0);
		}
	}

	@Override
	protected void onInitPage() {
		TabBarGroup tabBarGroup = getTabBarGroup();
		tabBarGroup.setOnCheckedChangeListener(this);
		JSONArray menus;
		// Color.parseColor throws on an unparseable string; the catch keeps the defaults, and a
		// failure on the first color also leaves the second at its default.
		try {
			JSONObject style = mGmuConfig.getStyle();
			if (style != null && style.has("menu")) {
				String colorString = style.optJSONObject("menu").optString(
						"titleSelectedColor");
				if (!TextUtils.isEmpty(colorString)) {
					highLightColor = Color.parseColor(colorString);
				}
				colorString = style.optJSONObject("menu").optString("titleColor");
				if (!TextUtils.isEmpty(colorString)) {
					normalColor = Color.parseColor(colorString);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		menus = mGmuConfig.getMainMenus();
		if (menus == null || menus.length() == 0) {
			return;
		}
		mMenusLength = menus.length();
		int childCount = tabBarGroup.getChildCount();
		// Menus beyond the number of tab buttons are dropped, e.g. 7 menus with 5 buttons gives 5
		// tabs.
		if (mMenusLength > childCount) {
			mMenusLength = childCount;
		}
		int color = mGmuConfig.getStyleColor("menu", "backgroundColor");
		tabBarGroup.setBackgroundColor(color);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Buttons share the screen width equally, e.g. 1080 px with 4 menus gives 270 px each.
		int width = dm.widthPixels / mMenusLength;
		mGmuBundles = new Bundle[mMenusLength];
		mGmuObjects = new Object[mMenusLength];
		for (int i = 0; i < mMenusLength; i++) {
			mGmuObjects[i] = null;
			JSONObject menu = menus.optJSONObject(i);
			// Each tab's bundle comes from GmuManager by the menu's action and is tagged with
			// title, icons and the menu-fragment flag; the title later forms the page key.
			mGmuBundles[i] = GmuManager.getInstance().getGmuBundle(
					menu.optString("action"));
			mGmuBundles[i].putString("bundle_key_gmu_title",
					menu.optString("title"));
			mGmuBundles[i].putString("bundle_key_gmu_icon",
					menu.optString("icon"));
			mGmuBundles[i].putString("bundle_key_gmu_selected_icon",
					menu.optString("icon_sel"));
			mGmuBundles[i].putBoolean("bundle_key_menu_fragment", true);
			TabBarButton tabBarButton = (TabBarButton) tabBarGroup
					.getChildAt(i);
			tabBarButton.setText(menu.optString("title"));
			// Tab 0 starts highlighted because it is the one checked at the end of this method.
			if (i == 0) {
				tabBarButton.setTextColor(highLightColor);
			} else {
				tabBarButton.setTextColor(normalColor);
			}
			tabBarButton.setWidth(width);
		}
		// invisible tab which is not inflated
		for (int i = mMenusLength; i < childCount; i++) {
			tabBarGroup.getChildAt(i).setVisibility(View.GONE);
		}
		color = mGmuConfig.getStyleColor("menu", "backgroundColor");
		((View) tabBarGroup.getParent()).setBackgroundColor(color);
		tabBarGroup.setBackgroundColor(color);
		// With a single menu the bar and its separator line are hidden, but tab 0 is still checked
		// so its page opens.
		if (mMenusLength == 1) {
			tabBarGroup.setVisibility(View.GONE);
			findViewById(ResUtil.getID(this, "framework_tab_bar_sep_line"))
					.setVisibility(View.GONE);
		}
		tabBarGroup.setChecked(0);
		if (mOverlayView != null) {
			// The key is class name plus "." plus title, the same form beforeTabChange passes as
			// pageid. A CommonWebFragment keeps the overlay for 3 seconds; any other page removes
			// it at once.
			Object page = GmuManager
					.getInstance()
					.getPageObjectFromGmuHasMap(
							getClass().getName()
									+ "."
									+ mGmuBundles[0]
											.getString("bundle_key_gmu_title"));
			if (page instanceof CommonWebFragment) {
				mOverlayView.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismissOverlayView();
					}
				}, 3 * 1000);
			} else {
				dismissOverlayView();
			}

		}
	}

	private void dismissOverlayView() {
		getBaseLayout().removeView(mOverlayView);
		// Clearing the field marks the overlay as gone.
		mOverlayView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public TabBarGroup getTabBarGroup() {
		return (TabBarGroup) findViewById(ResUtil.getID(this, "framework_tab_bar"));
	}

	public void switchTab(int index) {
		// Bounded by the child count rather than mMenusLength, so a hidden tab's index is still
		// accepted.
		if (index < getTabBarGroup().getChildCount() && index >= 0) {
			getTabBarGroup().setChecked(index);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public boolean beforeTabChange(int lastId, int currentId) {
		IHybridPage currentPage = PageManager.getInstance().getCurrentPage();
		if (currentPage != null) {
			currentPage.onMessage("onLeftTab", null);
		}
		Drawable drawable = null;
		final TabBarGroup tabBar = getTabBarGroup();
		for (int i = 0; i < mMenusLength; i++) {
			TabBarButton tabButton = (TabBarButton) tabBar.getChildAt(i);
			if (tabButton == null) {
				// Stops early when the bar has fewer children than mMenusLength.
				return false;
			}
			tabButton.setTextColor(normalColor);
			int id = tabButton.getId();
			// 根据配置重置title
			String title = mGmuBundles[i].getString("bundle_key_gmu_title");
			tabButton.setText(title);
			// Same page key format used in onInitPage to look up the first tab's page.
			String key = getClass().getName() + "." + title;
			String iconFile = null;
			if (id == currentId) {
				tabButton.setTextColor(highLightColor);
				// Icon names follow the index, e.g. tab 2 uses "menu_2_sel" when selected and
				// "menu_2" otherwise.
				iconFile = "menu_" + i + "_sel";
				String url = mGmuBundles[i].getString("bundle_key_gmu_url");
				try {
					JSONObject param = new JSONObject();
					// The GMU is told to open into the content container and is registered under
					// the page key.
					param.put("containerId", mLayout
							.getContent().getId());
					param.put("pageid", key);
					GmuManager.getInstance().openGmu(getActivity(), url, param,
							mGmuBundles[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (id == lastId) {
				// The tab being left gets hideGmu on its page object, if one is stored under its
				// key.
				iconFile = "menu_" + i + "";
				// 发送gmu切走
				IGMUPage gmuDelegate = (IGMUPage) GmuManager.getInstance()
						.getPageObjectFromGmuHasMap(key);
				if (gmuDelegate != null) {
					gmuDelegate.hideGmu();
				}
			} else {
				iconFile = "menu_" + i + "";
			}
			// The icon is replaced only when assets contain the name plus ".png"; otherwise the
			// button keeps its current drawable.
			if (checkGmuIconExist(iconFile)) {
				drawable = GmuUtils
						.getDrawable(
								getActivity(),
								GmuManager.getInstance().getGMUIconDirectory(
										iconFile));
				if (drawable != null) {
					// The drawable's intrinsic size is passed through GmuUtils.dip2px before the
					// bounds are set.
					int width = GmuUtils.dip2px(getApplicationContext(),
							drawable.getIntrinsicWidth());
					int height = GmuUtils.dip2px(getApplicationContext(),
							drawable.getIntrinsicHeight());
					drawable.setBounds(0, 0, width, height);
					tabButton.setCompoundDrawables(null, drawable, null, null);
				}
			}
		}
		for (int i = 0; i < mMenusLength; i++) {
			TabBarButton tabButton = (TabBarButton) tabBar.getChildAt(i);
			// All tab buttons stay disabled for 300 ms, so taps during that window are ignored.
			tabButton.setEnabled(false);
			tabButton.setClickable(false);
		}
		postDelayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mMenusLength; i++) {
					TabBarButton tabButton = (TabBarButton) tabBar.getChildAt(i);
					tabButton.setEnabled(true);
					tabButton.setClickable(true);
				}
			}
		}, 300);
		return false;
	}

	@Override
	public void afterTabChanged(FragmentGroup group) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A fragment registered under FRAGMENT_ON_ACTIVITY_RESULT_TAG gets the result before the
		// base class handles it.
		Fragment fragment = getFragmentManager().findFragmentByTag(
				FRAGMENT_ON_ACTIVITY_RESULT_TAG);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean checkGmuIconExist(String fileName) {
		String folder = "gmu/gmu_icon";
		try {
			// Any IOException while listing the folder is treated as the icon not existing.
			String[] names = getAssets().list(folder);
			int size = names.length;
			for (int i = 0; i < size; i++) {
				if (names[i].equals(fileName + ".png")) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// destroy manager
		if (GmuManager.getInstance() != null) {
			// finish and onDestroy both call destroyGmuManager, each guarded by the null check.
			GmuManager.getInstance().destroyGmuManager();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 停止时保留GMU管理器(标签页仍在)，在onDestroy中销毁
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (GmuManager.getInstance() != null) {
			GmuManager.getInstance().destroyGmuManager();
		}
	}

}
