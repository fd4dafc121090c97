/*
 * Hosts the home screen's bottom tab bar, built from the GMU config's main menus, and opens each
 * tab's GMU into the content area when that tab is selected. onInitPage sizes, colours and labels
 * the buttons and stores one bundle per menu in mGmuBundles. beforeTabChange reads those bundles
 * to restyle every button, open the chosen GMU and hide the one it leaves. The button at
 * mCollectBtnIdx is special: beforeTabChange records the previous button in mBtnId, and
 * afterTabChanged selects that button again. Results from started activities are passed to a
 * fragment found by a fixed tag.
 */
package com.wellebex.light.componentshow.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.IGMUPage;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.GMUBaseActivity;
import com.wellebex.hybrid.api.IHybridPage;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.widget.FragmentGroup;
import com.wellebex.hybrid.widget.TabBarButton;
import com.wellebex.hybrid.widget.TabBarGroup;
import com.wellebex.light.componentshow.dialog.ConfirmDialogFragment;
import com.wellebex.light.componentshow.fragment.FavoritesListFragment;
import com.wellebex.light.componentshow.fragment.GroupListFragment;
import com.wellebex.light.componentshow.util.SharedPrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends GMUBaseActivity implements FragmentGroup.ITabBarCallback{
	
	
	/**
	 * A fragment must be added under this tag to receive onActivityResult through this activity.
	 */
	public static final String FRAGMENT_ON_ACTIVITY_RESULT_TAG = "fragmentOnActivityResultTag";
    private static final String TAG = MainActivity.class.getSimpleName();
	private GroupListFragment groupListFragment;
	private FavoritesListFragment favoritesListFragment;

	private ConfirmDialogFragment mConfirmDialog;
	
	/**
	 * Both arrays are indexed like the tab buttons and hold one entry per shown menu; mGmuBundles
	 * carries the title and URL that beforeTabChange reads.
	 */
	private Bundle[] mGmuBundles = null;
	private Object[] mGmuObjects = null;
	private String mPageId = null;
	private int mMenusLength = 0;
	/**
	 * Defaults kept when the style config gives no colour or a colour that cannot be parsed.
	 */
	private int highLightColor = 0xFF838383; // 初始值
	private int normalColor = 0xFFE81F1F; // 初始值
	private int mBtnId;	
	/**
	 * Index of the tab whose selection is remembered and undone; see beforeTabChange.
	 */
	private int mCollectBtnIdx = 2;
	
	/**
	 * context must be an Activity or the cast throws. When input is non-null it is stored in
	 * extras as a JSON string, so extras must not be null in that case.
	 */
	public static boolean openGMU(Context context,JSONObject input, Bundle extras) {
        Activity act = (Activity) context;
        Intent intent = new Intent();
        intent.setClass(act, MainActivity.class);
        if (input != null){
            extras.putSerializable("bundle_key_gmu_input_params",input.toString());
        }
        intent.putExtras(extras);
        act.startActivity(intent);
        return true;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		// Resets the stored "group_tag" preference to empty each time the activity is created.
		SharedPrefUtil.putString(this, "group_tag", "");
	}
	
	public static String getGMUName(){
		return "main";
	}
	
	@Override
	protected void onSetContentView(Context context, ViewGroup container) {
		View.inflate(this, ResUtil.getLayout(context, "activity_gmu"), mLayout.getFooter());
	}

	@Override
	protected void onInitPage() {
		TabBarGroup tbg = getTabBarGroup();
		tbg.setOnCheckedChangeListener(this);
		// Fixes the bar height at 52dp whatever the layout specifies.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GmuUtils.dip2px(getActivity(), 52));
		tbg.setLayoutParams(layoutParams);
		// Colour parse errors, and a "menu" entry that is not an object, are caught here and leave
		// the defaults in place.
		try {
            JSONObject styleObj = mGmuConfig.getStyle();
            if (null != styleObj && styleObj.has("menu")) {
				String str = styleObj.optJSONObject("menu").optString("titleSelectedColor");
				if (!TextUtils.isEmpty(str))
					highLightColor = Color.parseColor(str);
				str = styleObj.optJSONObject("menu").optString("titleColor");
				if (!TextUtils.isEmpty(str))
					normalColor = Color.parseColor(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		JSONArray menus = mGmuConfig.getMainMenus();
		// With no menus the bar keeps its inflated buttons, and no bundles or widths are set up.
		if (null == menus || menus.length() == 0)
			return;
		mMenusLength = menus.length();
		int maxMenu = tbg.getChildCount();
		// Caps the tabs at the number of buttons in the layout; for example, 7 menus and 5 buttons
		// give 5 tabs.
		if(mMenusLength > maxMenu) {
			mMenusLength = maxMenu;
		}

		int bkColor = mGmuConfig.getStyleColor("menu", "backgroundColor");
		tbg.setBackgroundColor(bkColor);
		// Splits the screen width evenly; for example, 1080px over 4 tabs gives 270px each.
		int width = getResources().getDisplayMetrics().widthPixels / mMenusLength;
		
		mGmuBundles = new Bundle[mMenusLength];
		mGmuObjects = new Object[mMenusLength];
		for (int i = 0; i < mMenusLength; i++) {
			mGmuObjects[i] = null;

			JSONObject menu = menus.optJSONObject(i);
			// The bundle comes from the menu's action; the title and icons are added to it so the
			// tab-change code can read them later.
			mGmuBundles[i] = GmuManager.getInstance().getGmuBundle(menu.optString("action"));
            mGmuBundles[i].putString("bundle_key_gmu_title", menu.optString("title"));
			mGmuBundles[i].putString("bundle_key_gmu_icon", menu.optString("icon"));
			mGmuBundles[i].putString("bundle_key_gmu_selected_icon", menu.optString("icon_sel"));
			mGmuBundles[i].putBoolean("bundle_key_menu_fragment", true);

			TabBarButton tb = (TabBarButton) tbg.getChildAt(i);
			
			tb.setText(menu.optString("title"));
			// Only the first tab starts highlighted, which matches the setChecked(0) call at the
			// end.
			if (i == 0) {
				tb.setTextColor(highLightColor);
			} else {
				tb.setTextColor(normalColor);
			}
			tb.setWidth(width);

		}
		// Buttons beyond the menu count are hidden.
		for (int i = mMenusLength; i < maxMenu; i++) {
			tbg.getChildAt(i).setVisibility(View.GONE);
		}
		// 设置所有背景色
		int color = mGmuConfig.getStyleColor("menu", "backgroundColor");
		((View)tbg.getParent()).setBackgroundColor(color);
		tbg.setBackgroundColor(color);

		// A single menu needs no bar, so the bar and its separator line are hidden.
		if (1 ==mMenusLength){
			tbg.setVisibility(View.GONE);
			findViewById(ResUtil.getID(this,"framework_tab_bar_sep_line")).setVisibility(View.GONE);
		}
		tbg.setChecked(0);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	public TabBarGroup getTabBarGroup(){
		return (TabBarGroup)findViewById(ResUtil.getID(this,"framework_tab_bar"));
	}
	
	/**
	 * True only when curId is the id of the child at mCollectBtnIdx.
	 */
	public boolean isCollectBtn(int curId, TabBarGroup tbg){
		if(tbg == null)
			return false;
		
		for (int i = 0; i < tbg.getChildCount(); i++) {
			if(tbg.getChildAt(i).getId() == curId && i == mCollectBtnIdx) {
				return true;
			}
		}
		
		return false;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
	public boolean beforeTabChange(int lastId, int curId) {
		boolean bFavBtn = false;
		IHybridPage page = PageManager.getInstance().getCurrentPage();
		if (null != page)
			page.onMessage("onLeftTab", null);
		TabBarGroup tbg = getTabBarGroup();
		bFavBtn = isCollectBtn(curId, tbg);
		// 点击收藏按钮时记下上一个按钮，切换后再选回该按钮
		if(bFavBtn){
			// lastId is cleared so the previous tab's GMU is not hidden, and mBtnId lets
			// afterTabChanged select that button again.
			mBtnId = lastId;
			lastId = -1;
		}
		for (int i = 0; i < mMenusLength; i++) {
			TabBarButton btn = (TabBarButton) tbg.getChildAt(i);
			// Stops early with false if the bar has fewer buttons than menus.
			if (null == btn)
				return false;
			btn.setTextColor(normalColor);
			int id = btn.getId();
			String str = mGmuBundles[i].getString("bundle_key_gmu_title");
			String iconPath = null;
			// Built from the tab title, for example "<activity class>.Home"; the same key is used
			// to find the page object when the tab is left.
			String pageid = getClass().getName() + "." + str;
			btn.setText(str);
			if (id == curId) {
				btn.setTextColor(highLightColor);
				// Icon names follow "menu_<index>" with a "_sel" suffix when selected, for example
				// "menu_1_sel"; they are resolved inside the GMU icon directory.
				iconPath = "menu_" +i + "_sel";
				String url = mGmuBundles[i].getString("bundle_key_gmu_url");
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject();
					jsonObject.put("containerId",mLayout.getContent().getId());
					jsonObject.put("pageid", pageid);
					GmuManager.getInstance().openGmu(getActivity(), url, jsonObject, mGmuBundles[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (id == lastId) {
				iconPath = "menu_" +i;
				IGMUPage gmuPage = (IGMUPage)GmuManager.getInstance().getPageObjectFromGmuHasMap(pageid);
				if(gmuPage != null)
					gmuPage.hideGmu();
			}else
				iconPath = "menu_" +i;
			
			iconPath = GmuManager.getInstance().getGMUIconDirectory(iconPath);
			Drawable drawable = GmuUtils.getDrawable(getActivity(), iconPath);
			if(null != drawable){
				int iconWidth = 0;
				int iconHeight = 0;
				// The button at index 2 gets a 36dp icon; all other buttons get 26dp.
				if(2 == i){
					iconWidth = GmuUtils.dip2px(getApplicationContext(), 36);
					iconHeight = GmuUtils.dip2px(getApplicationContext(), 36);
				} else{
					iconWidth = GmuUtils.dip2px(getApplicationContext(), 26);
					iconHeight = GmuUtils.dip2px(getApplicationContext(), 26);
				}
				drawable.setBounds(0, 0, iconWidth, iconHeight);
				btn.setCompoundDrawables(null,drawable,null, null);

			}

			btn.setGravity(Gravity.CENTER|Gravity.BOTTOM);
			btn.setSelected(false);
		}
		return bFavBtn;
	}

	@Override
	public void afterTabChanged(FragmentGroup group) {
		// Selects the button whose id equals mBtnId, or the first button if none does, which
		// includes the case where mBtnId was never set.
		TabBarGroup tbg = getTabBarGroup();
		int num = tbg.getChildCount();
		int i = 0;
		for (; i < num; i++) {
			if(tbg.getChildAt(i).getId() ==  mBtnId)
				break;
		}
		
		if(i < num) {
			tbg.setChecked(i);
		} else {
			tbg.setChecked(0);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// 同GMUActivity：首页关闭时销毁GMU管理器，再次启动时重新创建各标签页
		GmuManager.getInstance().destroyGmuManager();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tagged fragment gets the result before the activity's own handling runs.
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_ON_ACTIVITY_RESULT_TAG);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
