/*
 * Base screen for pages configured through GmuConfig: onCreate builds a GMUBaseLayout inside the
 * base layout, applies navigation-bar colours, background colour and transition animations from
 * the main config, reads this page's GmuConfig and its inputParams from the intent extras, then
 * hands the layout's content to the subclass through onSetContentView followed by onInitPage.
 * Every onResume restyles the header from the main config and then from the page config, and wires
 * the second left and right header buttons to open the GMU named by their configured action. Page
 * open and close events go to InformationCollection under one generated page id, and the
 * transition chosen in onCreate is reused by finish. A counter tracks pending
 * startActivityForResult calls, and subclasses can opt into horizontal fling detection.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.InformationCollection;
import com.wellebex.gmubase.utils.AntiHijackingUtil;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.hybrid.page.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public abstract class PageBaseActivity extends BaseActivity {

    /**
     * Root layout for this page; created in onCreate and added to the base layout's content area,
     * and its own content area receives the subclass views.
     */
    protected GMUBaseLayout mLayout;

    /**
     * Page-specific configuration taken from the intent extra bundle_key_gmu_config; it stays null
     * when that extra is absent, and header styling from the page config is then skipped.
     */
    protected GmuConfig mGmuConfig;

    /**
     * The page config's inputParams object, read once in onCreate; its title entry becomes the
     * screen title on each resume.
     */
    protected JSONObject mInputParam;

    public final GmuConfig getGMUConfig() {
        return mGmuConfig;
    }

    public final JSONObject getGMUInputParam() {
        return mInputParam;
    }

    public GMUBaseLayout getmLayout() {
        return mLayout;
    }

    public void setmLayout(GMUBaseLayout mLayout) {
        this.mLayout = mLayout;
    }

    /**
     * Called from onCreate right after super; the default locks portrait, and subclasses override
     * it to allow other orientations.
     */
    public void setScreenOritention() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle saveStateBundle) {
        super.onCreate(saveStateBundle);
        setScreenOritention();

        // Class name plus a generated id gives each instance its own page id, which onResume and
        // onPause pass to InformationCollection so open and close events pair up.
        mPageId = getClass().getName() + ResUtil.generateId();
        mLayout = new GMUBaseLayout(this);
        mLayout.setActivity(this);
        // The page layout must be attached before onSetContentView below, which fills mLayout's
        // content.
        getBaseLayout().getContent().addView(mLayout);

        // Default back button image; it is replaced later in onCreate if gmu/gmu_icon/top_back.png
        // exists in assets.
        getHeader().getBackBtn()
                .setBackgroundResource(ResUtil.getDrawableId(getActivity(),
                        "hlgb_top_back"));
        GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
        // getStyleColor signals an unset colour with Integer.MIN_VALUE, so each colour here is
        // applied only when it is configured.
        int bkColor = mainGmuConfig.getStyleColor("navigationbar",
                "backgroundColor");
        if (bkColor != Integer.MIN_VALUE) {
            // System bar tinting follows the navigation bar colour unless the main config's
            // navigationBar sets disableSystemBarTint to true; a missing key reads as false.
            boolean bDisableSystemBarTint = false;
            if (mainGmuConfig.getNavigationBar() != null) {
                bDisableSystemBarTint = mainGmuConfig.getNavigationBar()
                        .optBoolean("disableSystemBarTint");
            }
            if (!bDisableSystemBarTint) {
                SystemBarSetting.setSystemBar(this, findViewById(android.R.id.content), bkColor);
            }
            getHeader().setBackgroundColor(bkColor);
        }
        bkColor = mainGmuConfig.getStyleColor("standard", "backgroundColor");
        if (bkColor != Integer.MIN_VALUE) {
            mLayout.setBackgroundColor(bkColor);
        }

        // 设置过渡动画
        JSONObject config = mainGmuConfig.getConfig();
        // An anim_in or anim_out value of JSON null comes back from optString as the text "null"
        // and is stored as Integer.MIN_VALUE, meaning no override. animIn then decides for both
        // directions: 0 uses the slide-in-right/slide-out-left pair, MIN_VALUE keeps the system
        // transition, and any other value applies the configured pair. For example anim_in null
        // gives MIN_VALUE, so neither onCreate nor finish overrides the transition.
        if (config != null) {
            String animInid = config.optString("anim_in");
            String animOutid = config.optString("anim_out");
            if (animInid.equals("null")) {
                animIn = Integer.MIN_VALUE;
            } else {
                animIn = ResUtil.getAnimId(this, animInid);
            }
            if (animOutid.equals("null")) {
                animOut = Integer.MIN_VALUE;
            } else {
                animOut = ResUtil.getAnimId(this, animOutid);
            }

            if (animIn == 0) {
                int animin = ResUtil
                        .getAnimId(this, "hlgb_slide_in_right");
                int animout = ResUtil.getAnimId(this, "hlgb_slide_out_left");
                overridePendingTransition(animin, animout);
            } else if (animIn != Integer.MIN_VALUE) {
                overridePendingTransition(animIn, animOut);
            }
        }

        // The page config must be read before onSetContentView and onInitPage so subclasses can
        // use getGMUConfig and getGMUInputParam inside them.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                // 没有参数时也要创建页面内容
                bundle = new Bundle();
            }
            if (bundle != null) {
                if (bundle.containsKey("bundle_key_gmu_config")) {
                    mGmuConfig = bundle
                            .getParcelable("bundle_key_gmu_config");
                    if (mGmuConfig != null) {
                        mInputParam = mGmuConfig
                                .getByKey("inputParams");
                    }
                }
                // Subclass hooks run once per onCreate: content first, then initialisation.
                onSetContentView(this, mLayout.getContent());
                onInitPage();

                // A top_back icon in the assets gmu_icon folder replaces the default back button
                // image set earlier.
                if (checkGmuIconExist("top_back")) {
                    Drawable backDrawable = GmuUtils.getDrawable(
                            getActivity(),
                            GmuManager.getInstance().getGMUIconDirectory(
                                    "top_back"));
                    if (backDrawable != null) {
                        getHeader().getBackBtn()
                                .setBackgroundDrawable(backDrawable);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reporting and header styling happen on every resume, so header changes made elsewhere
        // are overwritten by the configured values when the page returns.
        if (InformationCollection.getInstance() != null) {
            InformationCollection.getInstance()
                    .onResume(this);
            InformationCollection.getInstance()
                    .openPage(mPageId, null);
        }
        applyGmuConfigForTitleBar();
    }

    @Override
    protected void onPause() {
        // Events are reported before super.onPause, closing the page id opened in onResume.
        if (InformationCollection.getInstance() != null) {
            InformationCollection.getInstance()
                    .onPause(this);
            InformationCollection.getInstance()
                    .closePage(mPageId, null);
        }
        super.onPause();
    }

    @Override
    public void finish() {
        // The exit transition mirrors onCreate: animIn 0, which is also the value kept when the
        // main config has no config object, gives the slide-in-left/slide-out-right pair,
        // MIN_VALUE keeps the system transition, and otherwise the configured anim_in/anim_out
        // pair is reused.
        super.finish();
        if (animIn == 0) {
            int animin = ResUtil.getAnimId(this,
                    "hlgb_slide_in_left");
            int animout = ResUtil.getAnimId(this,
                    "hlgb_slide_out_right");

            overridePendingTransition(animin, animout);
        } else if (animIn != Integer.MIN_VALUE) {
            overridePendingTransition(animIn, animOut);
        }
    }

    /**
     * Transition resource ids chosen in onCreate and read again in finish; 0 selects the built-in
     * slide animations and Integer.MIN_VALUE means no override.
     */
    private int animIn = 0;
    private int animOut = 0;

    /**
     * Receives mLayout's content view to fill; called from onCreate after the page config has been
     * read.
     */
    protected abstract void onSetContentView(Context context,
            ViewGroup contentView);

    /**
     * Called right after onSetContentView, once the content is in place.
     */
    protected abstract void onInitPage();

    @Override
    protected void onStop() {
        super.onStop();
        // When checkActivity reports false after this page stops, a long toast centred on screen
        // warns that the visible page does not belong to this app.
        boolean issafe = AntiHijackingUtil.getInstance(this).checkActivity();
        if (!issafe) {
            Toast toast = Toast.makeText(
                    this.getApplicationContext(),
                    "当前显示的不是本程序内的页面！请谨慎操作！",
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);// 显示在屏幕中心
            toast.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the base class's page lifecycle callbacks that this page is gone, after super has
        // run.
        getPageLifecycleCallbacks().onPageDestroyed(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go first to the registered IActivityEvent, if any, then the pending-request
        // count drops; requestCode -1 is skipped because startActivityForResult doesn't count it
        // either.
        if (this.mIActivityEvent != null) {
            this.mIActivityEvent.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode != -1) {
            mStartedActivityCount--;
        }
    }

    /**
     * Lets a collaborator receive activity results without subclassing; only one listener is held,
     * and setIActivityEvent replaces it.
     */
    public interface IActivityEvent {
        public void onActivityResult(int requestCode, int resultCode,
                Intent data);
    }

    protected IActivityEvent mIActivityEvent = null;

    public void setIActivityEvent(IActivityEvent event) {
        this.mIActivityEvent = event;
    }

    private void applyGmuConfigForTitleBar() {
        // Defaults are an opaque red background with white title and buttons; each is replaced by
        // the main config's navigationbar colour when set, then background and title colour (not
        // button colour) by the page config. For example a main backgroundColor with no page
        // colour keeps the main colour.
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
            clr = mainGmuConfig
                    .getStyleColor("navigationbar", "titleButtonColor");
            if (clr != Integer.MIN_VALUE) {
                titleButtonColor = clr;
            }
        }
        getHeader().setBackgroundColor(bgColor);
        getHeader().setTitleColor(titleColor);
        getHeader().setButtonColor(titleButtonColor);

        // Everything below needs a page config; without one only the main-config colours above
        // apply.
        if (mGmuConfig != null) {
            if (mInputParam != null) {
                String title = mInputParam.optString("title");
                if (title != null && !title.isEmpty()) {
                    this.setTitle(title);
                }
            }

            int bkColor = mGmuConfig.getStyleColor("navigationbar",
                    "backgroundColor");
            if (bkColor != Integer.MIN_VALUE) {
                getHeader().setBackgroundColor(bkColor);
            }

            int textColor = mGmuConfig.getStyleColor("navigationbar",
                    "titleColor");
            if (textColor != Integer.MIN_VALUE) {
                getHeader().setTitleColor(textColor);
            }

            // The page's navigationBar show flag wins; if it lacks the key the main config's flag
            // is used, and if neither has it the header's visibility is left as it was.
            JSONObject navBar = mGmuConfig.getNavigationBar();
            if (navBar != null && navBar.has("show")) {
                boolean bShow = navBar.optBoolean("show");
                getHeader().setVisibility(bShow ? View.VISIBLE : View.GONE);
            } else {
                if (mainGmuConfig.getNavigationBar() != null) {
                    if (mainGmuConfig.getNavigationBar().has("show")) {
                        boolean bShow = mainGmuConfig.getNavigationBar()
                                .optBoolean("show");
                        getHeader().setVisibility(
                                bShow ? View.VISIBLE : View.GONE);
                    }
                }
            }

            if (navBar != null) {
                // An icon name loads gmu/gmu_icon/<icon>.png from assets as the button background
                // with no text, so icon share reads gmu/gmu_icon/share.png; without an icon the
                // title text is shown only when non-empty, and an asset that can't be opened hides
                // the button.
                JSONObject leftBtnConfig = navBar.optJSONObject("left_item");
                if (leftBtnConfig != null) {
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
                                    .open(String
                                            .format("gmu/gmu_icon/%s.png",
                                                    icon));
                            Drawable img = new BitmapDrawable(null,
                                    BitmapFactory.decodeStream(input));
                            input.close();
                            btn.setBackgroundDrawable(img);
                        } catch (IOException e) {
                            e.printStackTrace();
                            btn.setVisibility(View.GONE);
                        }
                    }
                    // The action string stored as the tag is what onLeft2ButtonClicked passes to
                    // openGmu; a missing action gives an empty string, not null.
                    btn.setTag(leftBtnConfig.optString("action"));
                }

                JSONObject rightBtnConfig = navBar.optJSONObject("right_item");
                // Same rules as the left item, using the second right button and its click
                // handler.
                if (rightBtnConfig != null) {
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
                                    .open(String
                                            .format("gmu/gmu_icon/%s.png",
                                                    icon));
                            Drawable img = new BitmapDrawable(null,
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

    @Override
    public void onLeft2ButtonClicked(View v) {
        // The tag holds the action set in applyGmuConfigForTitleBar; the GMU it names is opened
        // from this activity.
        if (v.getTag() != null) {
            String action = v.getTag().toString();
            GmuManager.getInstance().openGmu(this.getActivity(), action);
        }
    }

    @Override
    public void onRight2ButtonClicked(View v) {
        if (v.getTag() != null) {
            String action = v.getTag().toString();
            GmuManager.getInstance().openGmu(this.getActivity(), action);
        }
    }

    @Override
    public LinearLayout getFooter() {
        // The footer belongs to this page's GMUBaseLayout rather than to the base layout.
        return mLayout.getFooter();
    }

    /**
     * Null until registerGestureChangeActivity is called; while null, dispatchTouchEvent passes
     * every touch straight through.
     */
    protected GestureDetector mGestureDetector;

    protected GestureDetector.OnGestureListener mGestureChangeActivityListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            boolean bResult = false;
            LogUtils.d(getClass()
                    .getName(),
                    "GestureDetector.OnGestureListener, MotionEvent is : "
                            + e1.getAction());
            // Only mostly horizontal flings faster than 1000 pixels per second count: velocityX
            // 1500 with velocityY 200 calls startLeftActivity, -1500 calls startRightActivity, and
            // 800, or any fling with a larger vertical speed, does nothing.
            if (Math.abs(velocityX) < Math.abs(velocityY)) {
                // ignore Y axis
            } else {
                if (velocityX > 1000) {
                    bResult = startLeftActivity();
                } else if (velocityX < -1000) {
                    bResult = startRightActivity();
                }
            }
            return bResult;
        }
    };

    /**
     * Hook for a left-to-right fling; returning true consumes the touch, while this default only
     * logs and returns false.
     */
    protected boolean startLeftActivity() {
        LogUtils.d(getClass()
                .getName(),
                "startLeftActivity");
        return false;
    }

    /**
     * Hook for a right-to-left fling; returning true consumes the touch, while this default only
     * logs and returns false.
     */
    protected boolean startRightActivity() {
        LogUtils.d(getClass()
                .getName(),
                "startRightActivity");
        return false;
    }

    protected void registerGestureChangeActivity() {
        mGestureDetector = new GestureDetector(this,
                mGestureChangeActivityListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch the detector reports as handled is consumed here and never reaches the view
        // hierarchy.
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean checkGmuIconExist(String icon) {
        // assets package path
        String folder = "gmu/gmu_icon";
        // Lists the assets folder gmu/gmu_icon and looks for an exact <icon>.png match; a listing
        // failure is logged and treated as not found.
        try {
            String[] names = getAssets().list(folder);
            for (int i = 0, size = names.length; i < size; i++) {
                if (names[i].equals(icon + ".png")) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Number of startActivityForResult calls with a real request code still awaiting
     * onActivityResult; two requests followed by one result leave 1, so isStartedActivity stays
     * true.
     */
    private int mStartedActivityCount = 0;

    public boolean isStartedActivity() {
        return mStartedActivityCount != 0;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode,
            Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Plain startActivity reaches this method with requestCode -1, which isn't counted since
        // no result will come back.
        if (requestCode != -1) {
            mStartedActivityCount++;
        }
    }
}
