/*
 * Fragment counterpart of the page base activity: onCreateView reads the GmuConfig, its
 * inputParams and an isPage flag from saved state or arguments, wraps the subclass view from
 * onCreateContentView in a new GMUBaseLayout, and then calls onInitPage. The container is cached
 * until onDestroyView clears it, so content is built once per view lifecycle. Title-bar styling
 * runs whenever the fragment becomes visible, only for fragments flagged as pages and hosted by a
 * BaseActivity, and the second left and right header buttons open the GMU named by their
 * configured action. Resume and pause are reported to InformationCollection under a generated page
 * id, and sendBroadcast posts intents through LocalBroadcastManager.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.InformationCollection;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.hybrid.page.BaseActivity;
import com.wellebex.hybrid.page.BaseFragment;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public abstract class PageBaseFragment extends BaseFragment {

    /**
     * Root GMUBaseLayout returned from onCreateView; non-null means the view is already built and
     * is returned again as is.
     */
    protected ViewGroup mContainer;

    /**
     * The subclass view from onCreateContentView, sized to fill the layout's content area;
     * findViewById searches only inside it.
     */
    protected View mContentView;

    protected GmuConfig mGmuConfig;

    protected JSONObject mInputParam;

    public final GmuConfig getGMUConfig() {
        return mGmuConfig;
    }

    public final JSONObject getGMUInputParam() {
        return mInputParam;
    }

    public View getContentView() {
        return mContentView;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {
        super.onCreateView(inflater, container, bundle);

        // A cached container is returned without rereading the config or calling the subclass
        // hooks again.
        if (mContainer != null) {
            return mContainer;
        }

        // The saved-state bundle, written by onSaveInstanceState with the same keys, takes
        // precedence over the fragment arguments; with neither, the config stays null and isPage
        // keeps its current value.
        if (bundle == null) {
            bundle = getArguments();
        }

        if (bundle != null) {
            if (bundle.containsKey("bundle_key_gmu_config")) {
                mGmuConfig = bundle.getParcelable("bundle_key_gmu_config");
                if (mGmuConfig != null) {
                    mInputParam = mGmuConfig.getByKey("inputParams");
                }
            }
            if (bundle.containsKey("bundle_key_is_page")) {
                isPage = bundle.getBoolean("bundle_key_is_page");
            }
        }

        // A fragment marked as not a page is reported to onPageDestroyed here, and onVisible skips
        // title-bar styling for it.
        if (!isPage) {

            getPageLifecycleCallbacks().onPageDestroyed(this);
        }

        // Class name plus a generated id keys the InformationCollection open and close events in
        // onResume and onPause.
        mPageId = getClass().getName() + ResUtil.generateId();
        GMUBaseLayout layout = new GMUBaseLayout(getActivity());
        layout.setActivity(getActivity());
        mContainer = layout;

        // The subclass receives the layout's content group and the bundle chosen above, and its
        // view is then forced to fill that group in both directions.
        mContentView = onCreateContentView(inflater, layout.getContent(), bundle);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContentView.setLayoutParams(layoutParams);
        layout.getContent().addView(mContentView);

        // Runs after the content view is attached, so subclass initialisation can find its views.
        onInitPage();

        return mContainer;
    }

    /**
     * Defaults to true; only an argument or saved bundle carrying bundle_key_is_page can turn it
     * off.
     */
    private boolean isPage = true;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the keys onCreateView reads first, so a recreated fragment keeps its config
        // and page flag.
        outState.putParcelable("bundle_key_gmu_config", mGmuConfig);
        outState.putBoolean("bundle_key_is_page", isPage);
    }

    protected abstract View onCreateContentView(LayoutInflater inflater,
            ViewGroup contentViewGroup, Bundle bundle);

    protected abstract void onInitPage();

    private void applyGmuConfigForTitleBar() {
        // Styling needs a BaseActivity host; otherwise the header is left alone. Colours start as
        // an opaque red background with white title and buttons, then the main config's
        // navigationbar colours replace them, then the page config's background and title colours;
        // Integer.MIN_VALUE from getStyleColor means unset.
        if (getActivity() instanceof BaseActivity) {
            int bgColor = 0xFFFF0000;
            int titleColor = 0xFFFFFFFF;
            int titleButtonColor = 0xFFFFFFFF;

            GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();

            if (mainGmuConfig != null) {
                int clr = mainGmuConfig.getStyleColor("navigationbar",
                        "backgroundColor");
                if (clr != Integer.MIN_VALUE) {
                    bgColor = clr;
                }
                clr = mainGmuConfig.getStyleColor("navigationbar", "titleColor");
                if (clr != Integer.MIN_VALUE) {
                    titleColor = clr;
                }
                clr = mainGmuConfig.getStyleColor("navigationbar", "titleButtonColor");
                if (clr != Integer.MIN_VALUE) {
                    titleButtonColor = clr;
                }
            }
            if (getHeader() != null) {
                getHeader().setBackgroundColor(bgColor);
            }
            if (getHeader() != null) {
                getHeader().setTitleColor(titleColor);
            }
            if (getHeader() != null) {
                getHeader().setButtonColor(titleButtonColor);
            }

            if (mGmuConfig != null) {
                if (mInputParam != null) {
                    String title = mInputParam.optString("title");
                    if (title != null && !title.isEmpty()) {
                        this.setTitle(title);
                    }
                }

                int bkColor = mGmuConfig
                        .getStyleColor("navigationbar", "backgroundColor");
                if (bkColor != Integer.MIN_VALUE && getHeader() != null) {
                    getHeader().setBackgroundColor(bkColor);
                }

                int textColor = mGmuConfig.getStyleColor("navigationbar", "titleColor");
                if (textColor != Integer.MIN_VALUE && getHeader() != null) {
                    getHeader().setTitleColor(textColor);
                }

                // The page's show flag wins over the main config's; with neither, the header's
                // visibility is left unchanged.
                JSONObject navBar = mGmuConfig.getNavigationBar();
                if (navBar != null && navBar.has("show")) {
                    boolean bShow = navBar.optBoolean("show");
                    getHeader().setVisibility(bShow ? View.VISIBLE : View.GONE);
                } else {
                    if (mainGmuConfig != null && mainGmuConfig.getNavigationBar() != null) {
                        if (mainGmuConfig.getNavigationBar().has("show")) {
                            boolean bShow = mainGmuConfig.getNavigationBar()
                                    .optBoolean("show");
                            getHeader().setVisibility(bShow ? View.VISIBLE : View.GONE);
                        }
                    }
                }

                if (navBar != null) {
                    // An icon name loads gmu/gmu_icon/<icon>.png from assets as the button
                    // background with empty text; otherwise a non-empty title is shown, and an
                    // unreadable asset hides the button. The action string goes into the tag read
                    // by onLeft2ButtonClicked and onRight2ButtonClicked.
                    JSONObject leftBtnConfig = navBar.optJSONObject("left_item");
                    if (getHeader() != null && leftBtnConfig != null) {
                        Button btn = getHeader().getLeftBtn2();
                        String icon = leftBtnConfig.optString("icon");
                        if (TextUtils.isEmpty(icon)) {
                            String text = leftBtnConfig.optString("title");
                            if (!TextUtils.isEmpty(text)) {
                                btn.setVisibility(View.VISIBLE);
                                btn.setText(text);
                            }
                        } else {
                            btn.setVisibility(View.VISIBLE);
                            btn.setText("");
                            try {
                                InputStream input = this.getActivity()
                                        .getApplicationContext()
                                        .getAssets()
                                        .open(String.format(
                                                "gmu/gmu_icon/%s.png",
                                                icon));
                                Drawable img = new BitmapDrawable(
                                        BitmapFactory.decodeStream(input));
                                input.close();
                                btn.setBackgroundDrawable(img);
                            } catch (IOException e) {
                                e.printStackTrace();
                                btn.setVisibility(View.GONE);
                            }
                        }

                        btn.setTag(leftBtnConfig.optString("action"));
                    }

                    JSONObject rightBtnConfig = navBar.optJSONObject("right_item");
                    if (getHeader() != null && rightBtnConfig != null) {
                        Button btn = getHeader().getRightBtn2();
                        String icon = rightBtnConfig.optString("icon");
                        if (TextUtils.isEmpty(icon)) {
                            String text = rightBtnConfig.optString("title");
                            if (!TextUtils.isEmpty(text)) {
                                btn.setVisibility(View.VISIBLE);
                                btn.setText(text);
                            }
                        } else {
                            btn.setVisibility(View.VISIBLE);
                            btn.setText("");
                            try {
                                InputStream input = this.getActivity()
                                        .getApplicationContext()
                                        .getAssets()
                                        .open(String.format(
                                                "gmu/gmu_icon/%s.png",
                                                icon));
                                Drawable img = new BitmapDrawable(
                                        BitmapFactory.decodeStream(input));
                                input.close();
                                btn.setBackgroundDrawable(img);
                            } catch (IOException e) {
                                e.printStackTrace();
                                btn.setVisibility(View.GONE);
                            }
                        }

                        btn.setTag(rightBtnConfig.optString("action"));
                    }
                }
            }
        }
    }

    /**
     * Looks only inside the subclass content view, so header views aren't found; returns null
     * before onCreateView has built any content.
     */
    public View findViewById(int id) {
        if (mContentView != null) {
            return mContentView.findViewById(id);
        }

        return null;
    }

    @Override
    public void onDestroyView() {
        // Clearing the cached container makes the next onCreateView build a fresh layout and call
        // the subclass hooks again.
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens this page id in InformationCollection on every resume; onPause closes the same id.
        if (InformationCollection.getInstance() != null) {
            InformationCollection.getInstance().onResume(getActivity());
            InformationCollection.getInstance().openPage(mPageId, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (InformationCollection.getInstance() != null) {
            InformationCollection.getInstance().onPause(getActivity());
            InformationCollection.getInstance().closePage(mPageId, null);
        }
    }

    public void sendBroadcast(Intent intent) {
        // Goes through LocalBroadcastManager, so only receivers in this process get the intent;
        // nothing is sent while the fragment is detached.
        Activity act = getActivity();
        if (act != null) {
            LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
        }
    }

    @Override
    public void onLeft2ButtonClicked(View v) {
        // The tag is the action set in applyGmuConfigForTitleBar; the named GMU is opened from the
        // host activity.
        if (v.getTag() != null) {
            String action = v.getTag().toString();
            GmuManager.getInstance().openGmu(getActivity(), action);
        }
    }

    @Override
    public void onRight2ButtonClicked(View v) {
        if (v.getTag() != null) {
            String action = v.getTag().toString();
            GmuManager.getInstance().openGmu(getActivity(), action);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Header styling is reapplied each time the fragment becomes visible, but only for page
        // fragments.
        if (isPage)
            applyGmuConfigForTitleBar();
    }
}
