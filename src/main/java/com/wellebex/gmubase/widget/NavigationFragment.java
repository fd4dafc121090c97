/*
 * Tabbed navigation page: a nav bar whose title area holds a row of tab labels built from the GMU
 * config's "tab" array, above a content container in which each tab's page is opened through
 * GmuManager.openGmu. The static openGMU is the entry point. With a nonzero "containerId" it
 * reuses or creates the fragment cached under the input "pageid" and shows it there. With 0 it
 * launches FragmentWrapperActivity to host a new instance. onCreateContentView builds the views
 * and reads the density, and onInitPage parses the config into mTitles, mActions and the labels.
 * onVisible and tab clicks open the selected tab's page, whose page id is this class name plus "."
 * plus the tab title.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.IGMUPage;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.hybrid.layout.NavBarLayout;
import com.wellebex.hybrid.manager.PageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 使用说明：
 *             1.NavigationFragment只作为中间代理类用来管理切换子页面
 *             2.NavigationFragment里有一个标题栏和一个空的容器，子页面在该容器中显示
 *             3.当切换到新的子页面时，原有的页面会被隐藏，显示当前选中子页面
 *             4.子页面须实现IGMUPage
 *             5.标签从GMU配置的"tab"数组读取，每项包含"title"和"action"
 *             6.注意此类打开方法使用静态方法openGMU；containerId为0时在FragmentWrapperActivity中打开.
 */
public class NavigationFragment extends PageBaseFragment implements IGMUPage {

    private NavBarLayout mHeader;
    private LinearLayout mContent;
    private LinearLayout mBtnContainer;

    private Button mBackBtn;
    private Button mLeftBtn1;
    private Button mLeftBtn2;
    private Button mRightBtn1;
    private Button mRightBtn2;
    private String[] mTitles;
    private String[] mActions;

    /**
     * Index of the selected tab. It starts at 0 to match the first label, which is styled as
     * selected, and is updated only after onHeaderButtonClick returns.
     */
    private int mCurrentPageIndex = 0;
    /**
     * Static, so the latest openGMU call sets it for every instance. It chooses hide/show over
     * replace/detach transactions.
     */
    private static boolean isMenuFragment = false;

    private GradientDrawable mBtnContainerBg;
    private GradientDrawable mLeftSelectBg;
    private GradientDrawable mRightSelectBg;
    /**
     * Pixels per dp; it is 1 until onCreateContentView reads the display density. At density 2, a
     * 120 dp label is 240 px.
     */
    private float DP = 1;
    /**
     * Selected text color, default text color and tint color, given as ARGB ints; the main config
     * and the style's "head" block can override them.
     */
    private int SELECTTEXTC = 0xFF444444;
    private int DEFAULTTEXTC = 0xffffffff;
    private int TINTBGC = 0xffffffff;
    private LinearLayout mainLayout;
    private Fragment mCurrentFragment;

    /**
     * 打开GMU应用的入口
     * 
     * @param context
     *            GMU应用所在Activity对象
     * @param inputData
     *            GMU应用的输入数据
     * @param bundle
     * @return 是否打开GMU应用成功
     */
    public static boolean openGMU(Context context, final JSONObject inputData, Bundle bundle) {
        if (inputData == null) {
            return false;
        }
        // A missing key resets the flag to false, so a previous call's value does not carry over.
        if (bundle != null && bundle.containsKey("bundle_key_menu_fragment")) {
            isMenuFragment = bundle.getBoolean("bundle_key_menu_fragment");
        } else {
            isMenuFragment = false;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }

        Activity activity = (Activity) context;
        final FragmentManager fragmentManager = activity.getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 获取Fragment显示容器的视图控件ID
        final int containerId = inputData.optInt("containerId");
        String pageid = inputData.optString("pageid");
        if (containerId != 0) {
            NavigationFragment fragment = (NavigationFragment) GmuManager.getInstance()
                    .getPageObjectFromGmuHasMap(pageid);
            if (fragment == null) {
                fragment = new NavigationFragment();
                if (fragment == null) {
                    return false;
                }
                GmuManager.getInstance().savePageObjectToGmuHashMap(pageid, fragment);
                fragment.setPageId(pageid);
                bundle.putSerializable("bundle_key_gmu_input_params", inputData.toString());
                fragment.setArguments(bundle);

                // A newly created fragment is added only in menu mode; in the other mode the
                // replace below adds it. A cached fragment in menu mode is not added again, only
                // shown.
                if (isMenuFragment && containerId != 0) {
                    transaction.add(containerId, fragment);
                }
            }

            if (isMenuFragment) {
                // 在menufragment模式下，隐藏当前视图
                if (PageManager.getInstance().getCurrentPage() instanceof Fragment) {
                    // Hides the page PageManager reports as current, when it is a Fragment, so the
                    // navigation fragment is shown in its place.
                    transaction.hide((Fragment) PageManager.getInstance().getCurrentPage());
                }
                transaction.show(fragment);
            } else {
                transaction.replace(containerId, fragment);
                // attach re-attaches an instance that hideGmu detached in non-menu mode.
                transaction.attach(fragment);
            }
            transaction.commit();
        } else {
            Intent intent = new Intent();
            intent.setClass(context.getApplicationContext(), FragmentWrapperActivity.class);
            // Carries the class name, page id and cache flag, so FragmentWrapperActivity creates
            // this class and caches it under the same pageid.
            bundle.putString("bundle_key_fragment_class", NavigationFragment.class.getName());
            bundle.putString("pageid", pageid);
            bundle.putBoolean("bundle_key_need_cache", true);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }

        // The only false result is for null inputData.
        return true;
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (getHeader().getVisibility() != View.GONE) {
            // Hides the inherited header, because this class shows its own NavBarLayout inside its
            // content.
            getHeader().setVisibility(View.GONE);
        }
        mBackBtn.setText("");
        try {
            // Opens the current tab's page in mContent. For a tab titled "News" the page id is
            // "com.wellebex.gmubase.widget.NavigationFragment.News", the same id that
            // onHeaderButtonClick later looks up to hide that page.
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("containerId", mContent.getId());
            jsonObject.put("pageid", this.getClass().getName() + "." + mTitles[mCurrentPageIndex]);
            final Bundle argument = new Bundle();
            argument.putBoolean("bundle_key_menu_fragment", isMenuFragment);
            argument.putBoolean("bundle_key_in_navi", true);
            argument.putBoolean("bundle_key_is_page", false);
            // The child is told the id of the navigation page that holds it: the input params'
            // "pageid" if there is one, or else this fragment's own page id.
            if (getGMUInputParam() != null && getGMUInputParam().has("pageid")) {
                argument.putString("bundle_key_navi_pageid", getGMUInputParam().optString("pageid"));
            } else {
                argument.putString("bundle_key_navi_pageid", getPageId());
            }
            GmuManager.getInstance().openGmu(getActivity(), mActions[mCurrentPageIndex], jsonObject, argument);
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mHeader = new NavBarLayout(getActivity());
        mContent = new LinearLayout(getActivity());
        mContent.setId(ResUtil.generateId());
        // The inflated root must be a LinearLayout; the header and then mContent are appended
        // below its existing children.
        mainLayout = (LinearLayout) inflater.inflate(ResUtil.getLayout(getActivity(), "hlgb_navigation_fr"), null);

        // 创建按钮容器
        mBtnContainer = new LinearLayout(getActivity());
        // 设置按钮容器图片
        mBtnContainer.setBackgroundResource(ResUtil.getDrawableId(getActivity(), "simulation_headerbg"));
        mBtnContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The nav bar's custom title slot takes RelativeLayout params, which center the tab row in
        // the bar.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mHeader.setCustomTitleView(mBtnContainer, lp);

        // 讲带tab的layout添加进mainLayout
        mHeader.setClickable(true);
        mBtnContainer.setClickable(true);
        mainLayout.addView(mHeader);
        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 with WRAP_CONTENT height makes the content container take all the height left
        // below the header.
        lpl.weight = 1;
        mainLayout.addView(mContent, lpl);

        DP = getResources().getDisplayMetrics().density;
        mBackBtn = mHeader.getBackBtn();
        mLeftBtn1 = mHeader.getLeftBtn1();
        mLeftBtn2 = mHeader.getLeftBtn2();
        mRightBtn1 = mHeader.getRightBtn1();
        mRightBtn2 = mHeader.getRightBtn2();
        return mainLayout;
    }

    @Override
    protected void onInitPage() {
        GmuConfig mainConfig = GmuManager.getInstance().getMainGmuConfig();
        if (mainConfig != null) {
            // 0xFF444444 is the fallback; Integer.MIN_VALUE is treated as no color. A valid color
            // becomes the selected text color and the header background.
            int maincolor = mainConfig.getMainStandardStyle("mainColor", 0xFF444444);
            if (maincolor != Integer.MIN_VALUE) {
                SELECTTEXTC = maincolor;
                if (mHeader != null) {
                    mHeader.setBackgroundColor(maincolor);
                }
            }
        }

        // Depends on mBtnContainer and DP, both set in onCreateContentView.
        parserGmuConfig();
        getHeader().setVisibility(View.GONE);
    }

    private void parserGmuConfig() {
        if (mGmuConfig != null) {
            final JSONArray tab = mGmuConfig.getJSONArrayByKey("tab");
            final JSONObject style = mGmuConfig.getStyle();
            if (style != null) {
                if (style.has("head")) {
                    JSONObject head = style.optJSONObject("head");
                    if (head != null) {
                        if (head.has("tintColor")) {
                            // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a
                            // color name.
                            TINTBGC = Color.parseColor(head.optString("tintColor"));
                        }
                        if (head.has("textColor")) {
                            DEFAULTTEXTC = Color.parseColor(head.optString("textColor"));
                            // "textColor" sets both the selected and the default text color, so
                            // selection then shows only through the label background.
                            SELECTTEXTC = Color.parseColor(head.optString("textColor"));
                        }
                    }
                }

                if (style.has("content")) {
                }

                // The rounded backgrounds are built only when a style object exists; without one,
                // the selectors stay null and the drawable resources are used.
                createBackground();
                if (mBtnContainerBg != null) {
                    mBtnContainer.setBackgroundDrawable(mBtnContainerBg);
                }
            }
            if (tab != null) {
                // The arrays are sized to the full tab count. Items without "title" leave null
                // slots and get no label, so each label's tag still equals its array index.
                int size = tab.length();
                try {
                    mTitles = new String[size];
                    mActions = new String[size];

                    // Every label is 120 by 34 dp, centered vertically in the row.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (120 * DP),
                            (int) (34 * DP));
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    for (int i = 0; i < size; i++) {
                        final JSONObject tabItem = tab.getJSONObject(i);
                        if (tabItem != null && tabItem.has("title")) {
                            mTitles[i] = tabItem.optString("title");
                            mActions[i] = tabItem.optString("action");

                            TextView tv = new TextView(getActivity());
                            // The index tag ties the label to mTitles and mActions, and
                            // findViewWithTag uses it to find labels again.
                            tv.setTag(i);

                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            tv.setText(mTitles[i]);
                            tv.setGravity(Gravity.CENTER);
                            // The first tab starts out selected, with a background rounded on the
                            // left, to match mCurrentPageIndex 0.
                            if (i == 0) {
                                if (mLeftSelectBg == null) {
                                    tv.setBackgroundResource(ResUtil.getDrawableId(getActivity(), "simulation_headerbtnbgleft"));
                                } else {
                                    tv.setBackgroundDrawable(mLeftSelectBg);
                                }
                                tv.setTextColor(SELECTTEXTC);
                            } else {
                                tv.setBackgroundDrawable(null);
                                tv.setTextColor(DEFAULTTEXTC);
                            }
                            tv.setOnClickListener(mOnClickListener);

                            if (mBtnContainer != null) {
                                mBtnContainer.addView(tv, lp);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            // The handler runs before mCurrentPageIndex changes, so inside it the field still
            // names the previously selected tab.
            onHeaderButtonClick(v, index, mTitles[index], mActions[index]);
            mCurrentPageIndex = index;
        }
    };

    public void onHeaderButtonClick(View v, int index, String title, String action) {
        // Clicking the tab that is already selected does nothing.
        if (mCurrentPageIndex != index) {
            TextView currentbtn = (TextView) mBtnContainer.findViewWithTag(mCurrentPageIndex);

            if (currentbtn != null) {
                currentbtn.setBackgroundDrawable(null);
                currentbtn.setTextColor(DEFAULTTEXTC);
            }
            TextView btn = (TextView) mBtnContainer.findViewWithTag(index);
            if (btn != null) {
                if (index == 0) {
                    if (mLeftSelectBg == null) {
                        btn.setBackgroundResource(ResUtil.getDrawableId(getActivity(), "simulation_headerbtnbgleft"));
                    } else {
                        btn.setBackgroundDrawable(mLeftSelectBg);
                    }
                } else if (index == mBtnContainer.getChildCount() - 1) {
                    if (mRightSelectBg == null) {
                        btn.setBackgroundResource(ResUtil.getDrawableId(getActivity(), "simulation_headerbtnbgright"));
                    } else {
                        btn.setBackgroundDrawable(mRightSelectBg);
                    }
                } else {
                    ColorDrawable bgd = new ColorDrawable(TINTBGC);
                    btn.setBackgroundDrawable(bgd);
                }
                btn.setTextColor(SELECTTEXTC);
            }

            // Builds the previous tab's page id and asks its cached page, if any, to hide before
            // the new tab is opened.
            String pageid = this.getClass().getName() + "." + mTitles[mCurrentPageIndex];
            IGMUPage gmuPage = (IGMUPage) GmuManager.getInstance().getPageObjectFromGmuHasMap(pageid);
            if (gmuPage != null) {
                gmuPage.hideGmu();
            }

            // The new tab's page opens in mContent under the id class name + "." + title.
            pageid = this.getClass().getName() + "." + title;
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("containerId", mContent.getId());
                jsonObject.put("pageid", pageid);
                final Bundle argument = new Bundle();
                argument.putBoolean("bundle_key_menu_fragment", isMenuFragment);
                argument.putBoolean("bundle_key_in_navi", true);
                if (getGMUInputParam() != null && getGMUInputParam().has("pageid")) {
                    argument.putString("bundle_key_navi_pageid", getGMUInputParam().optString("pageid"));
                } else {
                    argument.putString("bundle_key_navi_pageid", getPageId());
                }
                GmuManager.getInstance().openGmu(getActivity(), action, jsonObject, argument);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void hideGmu() {
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof FragmentWrapperActivity) {
                activity.setVisible(false);
            } else {
                final FragmentManager fragmentManager = getFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Menu mode hides the fragment and keeps its views. The other mode detaches it,
                // which drops its view hierarchy until openGMU attaches it again.
                if (isMenuFragment) {
                    transaction.hide(this);
                } else {
                    transaction.detach(this);
                }
                transaction.commit();
            }
        }
    }

    @Override
    public void closeGmu() {
        Activity activity = getActivity();
        if (activity != null) {
            // In the wrapper activity this fragment is the whole page, so the activity is finished
            // instead of the fragment being removed.
            if (activity instanceof FragmentWrapperActivity) {
                activity.finish();
            } else {
                final FragmentManager fragmentManager = activity.getFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(this);
                transaction.commit();
            }
        }
    }

    public Button getBackBtn() {
        return mBackBtn;
    }

    public Button getLeftBtn1() {
        return mLeftBtn1;
    }

    public Button getLeftBtn2() {
        return mLeftBtn2;
    }

    public Button getRightBtn1() {
        return mRightBtn1;
    }

    public Button getRightBtn2() {
        return mRightBtn2;
    }

    private void createBackground() {
        // Integer.MIN_VALUE is treated as unset and replaced with white.
        if (TINTBGC == Integer.MIN_VALUE) {
            TINTBGC = 0xffffffff;
        }
        mBtnContainerBg = new GradientDrawable();
        // Container outline is 1.5 dp wide with 5 dp corners; at density 2 that is a 3 px stroke
        // and a 10 px radius.
        mBtnContainerBg.setStroke((int) (1.5 * DP), TINTBGC);
        mBtnContainerBg.setCornerRadius(5 * DP);

        mLeftSelectBg = new GradientDrawable();
        mLeftSelectBg.setColor(TINTBGC);
        // Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so this rounds only the left corners and the right selector below rounds only
        // the right ones.
        mLeftSelectBg.setCornerRadii(new float[] { 5 * DP, 5 * DP, 0, 0, 0, 0, 5 * DP, 5 * DP });

        mRightSelectBg = new GradientDrawable();
        mRightSelectBg.setColor(TINTBGC);
        mRightSelectBg.setCornerRadii(new float[] { 0, 0, 5 * DP, 5 * DP, 5 * DP, 5 * DP, 0, 0 });
    }
}
