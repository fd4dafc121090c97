/*
 * Shows the personal profile screen: avatar, nickname, favorite and group counts and app version,
 * plus entries that open other GMU pages through GmuManager. The static openGMU either reuses the
 * fragment cached under a pageId or creates one, then shows it in a container or hands it to
 * FragmentWrapperActivity. onInitPage binds views and click handlers. onVisible refreshes the
 * header and login state and starts database tasks whose results come back through mHandler to
 * update the counts. Logout runs through a confirm dialog whose callback, callbackOperate, clears
 * data and refreshes the screen.
 */
package com.wellebex.light.componentshow.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.network.HttpPostManager;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.dialog.ConfirmDialogFragment;
import com.wellebex.light.componentshow.dialog.IConfirmDialogCallback;
import com.wellebex.light.componentshow.dialog.IFootDialogCallback;
import com.wellebex.light.componentshow.manager.DetectManager;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.BitmapUtil;
import com.wellebex.light.componentshow.util.SharedPrefUtil;
import com.wellebex.light.componentshow.util.ToolUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoFragment extends GMUBaseFragment implements IFootDialogCallback, IConfirmDialogCallback {

    /**
     * Log tag used by the LogUtils.e calls in loginOperation and getVersionName.
     */
    private static final String TAG=PersonalInfoFragment.class.getSimpleName();

    //fragment launch mode
    private static boolean isMenuFragment = false;

    //view components of personal layout
    private Context mContext = PinkeApplication.getInstance().getApplicationContext();

    private ImageView mHeaderIcon;
    private TextView mNickNameView;
    private TextView mUserLevelView;
    private TextView mFavNumView;
    private TextView mGroupNumView;
    private TextView mVersionNumView;
    private LinearLayout mPersonalInfoItem;
    private LinearLayout mPersonalFavItem;
    private LinearLayout mPersonalGroupItem;
    private LinearLayout mPersonalfeedbackItem;
    private LinearLayout mPersonalAboutItem;
    private TextView mPersonalLogoutItem;
    /**
     * One dialog instance serves both the logout confirmation and the network warning; only
     * logoutOperation attaches this fragment as its callback.
     */
    private ConfirmDialogFragment mConfirmDialog;

    /**
     * Lets the first onVisible refresh the page even when isVisible() is still false.
     */
    private boolean mIsFirstRun = true;
    /**
     * Cached copy of the "is_login" config, set by setLoginInfo and read by the click handlers to
     * choose between login and the target page.
     */
    private boolean mIsLogin = false;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; DBAsyncTask results arrive here keyed by msg.what.
     */
    private Handler mHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case Consts.DB_QUERY_ALL_GROUPS_LIST: {
                    ArrayList<GroupItem> groupList;
                    groupList = (ArrayList<GroupItem>) msg.obj;
                    // Starts at 1 and adds the list size, so a null or empty list shows "1分组" and
                    // a list of 3 groups shows "4分组".
                    int count = 1;
                    if (groupList != null && !groupList.isEmpty()) {
                        count = 1 + groupList.size();
                    }
                    mGroupNumView.setText(count + "分组");
                    break;
                }

                case Consts.DB_QUERY_ALL_COLLECT_COUNT: {
                    // msg.obj is unboxed to int, so the query task must post an Integer here.
                    int totalCount = (int) msg.obj;
                    mFavNumView.setText(String.format(getString(R.string.collects), totalCount) );
                    break;
                }

                case Consts.HTTP_GET_FAVORITE_ICON: {
                    // The image URL itself is the SharedPreferences key, and the bitmap is stored
                    // as a Base64 string.
                    String imageUrl = msg.getData().getString("icon_url");
                    Bitmap bitmap =  msg.getData().getParcelable("icon_bitmap");
                    //update the personal icon cache
                    SharedPrefUtil.putString(mContext, imageUrl, BitmapUtil.bitmapToBase64(bitmap));
                    break;
                }

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public static String getGMUName(){

        return "personal_list";
    }

    /**
     * Returns false only when jso is null. The bundle must be non-null whenever a new fragment is
     * created or containerId is 0, because both paths write into it.
     */
    public static boolean openGMU(Context context , JSONObject jso ,Bundle bundle){

        if(jso == null){
            return false;
        }

        // isMenuFragment is static, so it changes only when the key is present; otherwise the
        // value from an earlier call stays in effect.
        if(bundle!=null && bundle.containsKey("bundle_key_menu_fragment")){
            isMenuFragment = bundle.getBoolean("bundle_key_menu_fragment");
        }

        FragmentManager manager = ((Activity)context).getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();

        // optInt yields 0 when "containerId" is absent, which selects the wrapper-activity path
        // below.
        int containerId=jso.optInt("containerId");
        String pageId=jso.optString("pageid");

        //根据pageId获取已有的page对象
        PersonalInfoFragment targetFragment = (PersonalInfoFragment) GmuManager.getInstance().getPageObjectFromGmuHasMap(pageId);

        //如果为空，创建page对象，并加入page管理类的Map中保存
        if(targetFragment == null){
            targetFragment = new PersonalInfoFragment();

            if(targetFragment == null){
                return false;
            }
            // Caching under pageId before the first commit lets a later call with the same pageId
            // reuse this instance instead of building another.
            GmuManager.getInstance().savePageObjectToGmuHashMap(pageId,targetFragment);
            targetFragment.setPageId(pageId);

            // The whole input JSON travels to the fragment as a string argument.
            bundle.putSerializable("bundle_key_gmu_input_params", jso.toString());
            targetFragment.setArguments(bundle);

            //GMU显示的容器为其他Page时，containerId为该Page的ID
            if(isMenuFragment && containerId!=0){
                // Added only in menu mode; the later show() in that mode assumes the fragment was
                // added here on first creation.
                trans.add(containerId, targetFragment);
            }
        }

        //如果容器id为0，表示GMU显示的方式是独立的Activity
        if (containerId !=0){
            // Menu mode keeps both fragments in the container, hiding the current page and showing
            // this one rather than replacing it.
            if(isMenuFragment) {
                if (PageManager.getInstance().getCurrentPage() instanceof Fragment){
                    trans.hide((Fragment) PageManager.getInstance().getCurrentPage());
                }
                trans.show(targetFragment);
            }
            else {
                // Outside menu mode the container's content is replaced, and attach() re-attaches
                // an instance that may have been detached earlier.
                trans.replace(containerId, targetFragment);
                trans.attach(targetFragment);
            }
            trans.commit();
        }else{
            //通过activity壳子承载GMU页面
            Intent intent =new Intent();
            intent .setClass(context.getApplicationContext(), FragmentWrapperActivity.class);
            // The class name in the bundle tells the wrapper activity which fragment to host.
            bundle.putString("bundle_key_fragment_class" , PersonalInfoFragment.class.getName());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        return true;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root view here.
        return View.inflate(inflater.getContext(), R.layout.fragment_personal_info_layout, null);
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();

        mHeaderIcon = (ImageView) findViewById(R.id.personal_headicon);
        mNickNameView = (TextView) findViewById(R.id.personal_nickname);
        mUserLevelView = (TextView) findViewById(R.id.personal_level);
        mFavNumView = (TextView) findViewById(R.id.personal_fav_num);
        mGroupNumView = (TextView) findViewById(R.id.personal_group_num);
        mVersionNumView = (TextView) findViewById(R.id.personal_version_num);
        // The version text is set once, at page init, not on each visibility change.
        mVersionNumView.setText(getVersionName());

        //设置个人信息布局点击事件及skip
        mPersonalInfoItem = (LinearLayout) findViewById(R.id.personal_info);
        mPersonalInfoItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                // When logged out the row opens the login flow; when logged in it opens the
                // profile editor.
                if (!mIsLogin) {
                    loginOperation();
                } else {
                    GmuManager.getInstance().openGmu(getActivity(), "gmu://personal_edit", null, null);
                }
            }
        });

        //设置自选布局点击事件
        mPersonalFavItem = (LinearLayout) findViewById(R.id.personal_fav_edit);
        // Tapping the favorites row currently does nothing.
        mPersonalFavItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //设置自选分组点击事件
        mPersonalGroupItem = (LinearLayout) findViewById(R.id.personal_group_edit);
        mPersonalGroupItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               GmuManager.getInstance().openGmu(getActivity(), "gmu://group_list_edit", null, null);
            }
        });

        //设置反馈布局点击事件
        mPersonalfeedbackItem = (LinearLayout) findViewById(R.id.personal_feedback);
        mPersonalfeedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLogin) {
                    loginOperation();
                } else {
                    // The feedback address is the server URL plus "/feedback", URL-encoded so it
                    // survives as the startPage query value (for example "/" becomes "%2F").
                    GmuManager.getInstance().openGmu(getActivity(), "gmu://feedback?startPage=" + URLEncoder.encode(HttpPostManager.getServerUrl(mContext) + "/feedback"), null, null);
                }
            }
        });

        //设置版本布局点击事件
        mPersonalAboutItem = (LinearLayout) findViewById(R.id.personal_version);
        mPersonalAboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GmuManager.getInstance().openGmu(getActivity(), "gmu://about", null, null);
            }
        });

        //设置登录和登出点击事件
        mPersonalLogoutItem = (TextView) findViewById(R.id.personal_logout);
        mPersonalLogoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutOperation();
            }
        });

        //设置登录状态text内容
        setLoginInfo();
    }

    @Override
    public void onVisible() {

        super.onVisible();

        //if firstly, the onVisible is called by system,otherwise called by tab changed
        if (mIsFirstRun || isVisible()) {

            // The first call is made by the system; later calls come from tab changes and refresh
            // only while the fragment is visible.
            mIsFirstRun = false;

            //设置ActionBar标题
            getHeader().setTitle(mContext.getString(R.string.personal));

            //隐藏ActionBar右侧按钮
            getHeader().getRightBtn1().setVisibility(View.GONE);
            // Both right-side header buttons are hidden on this page.
            getHeader().getRightBtn2().setVisibility(View.GONE);

            //设置登录状态text或icon内容
            setLoginInfo();

            //更新数据库中的自选分组信息
            DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_ALL_GROUPS_LIST).execute();
            // The two queries run independently, so the group and favorite counts can arrive in
            // either order.
            DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_ALL_COLLECT_COUNT).execute();

            //check whether a url is in clipboard then prompt to user to add favorite
            DetectManager.getInstance().checkUrlChangeOfClipboard(getActivity());
            // Registering this fragment lets a detected clipboard URL reach footCallbackOperate.
            DetectManager.getInstance().setCallback(this);
        }
    }

    /**
     * Passes the detection dialog's bundle straight to the add-favorite page.
     */
    @Override
    public void footCallbackOperate(Bundle bundle) {

        //URL检测框收藏按钮回调操作
        GmuManager.getInstance().openGmu(getActivity(), "gmu://fav_add", null, bundle);
    }

    /**
     * Called after the user confirms logout. It clears the logged-out data, re-queries groups and
     * favorites so the counts show defaults, and marks groups for refresh through the
     * "group_need_update" runtime config.
     */
    @Override
    public void callbackOperate() {

        //登出弹出框确认回调操作
        ToolUtil.clearDataWithLogout(getActivity(), false, null);
        //更新数据库中的自选分组信息，默认自选分组
        DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_ALL_GROUPS_LIST).execute();
        DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_ALL_COLLECT_COUNT).execute();
        AppConfig.setRuntimeConfig("group_need_update", "true");
        //更新个人信息页面布局
        setLoginInfo();
    }

    /**
     * Decodes the drawable resource and wraps the rounded copy; this drawable constructor is given
     * no Resources, so no display density is applied.
     */
    public BitmapDrawable roundBitmap(int res){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
        Bitmap newBitmap=BitmapUtil.toRoundBitmap(bitmap);
        return new BitmapDrawable(newBitmap);
    }

    /**
     * Only the exact string "true" counts as logged in; null or any other value shows the
     * logged-out layout.
     */
    private void setLoginInfo(){
        //设置登录状态的text或icon内容
        if("true".equals(AppConfig.getConfig("is_login"))){
            mIsLogin = true;
        } else {
            mIsLogin = false;
        }
        if (mIsLogin) {
            //已登录状态下如果有个人icon缓存，则优先显示
            String headIcon = SharedPrefUtil.getString(PinkeApplication.getInstance().getApplicationContext(), "personal_photo_cache", "");
            Bitmap iconBmp = BitmapUtil.base64ToBitmap(headIcon);
            // A cached photo that decodes to a bitmap is shown rounded; otherwise the default icon
            // on a blue circle is used.
            if (iconBmp != null) {
                mHeaderIcon.setImageDrawable(BitmapUtil.roundBitmap(iconBmp));
                // A fully transparent background stops the blue circle from showing behind the
                // photo.
                mHeaderIcon.setBackgroundColor(Color.parseColor("#00000000"));
            } else {
                mHeaderIcon.setImageResource(R.drawable.login_icon);
                mHeaderIcon.setBackgroundResource(R.drawable.blue_circle_bg);
            }

            //显示用户昵称
            mNickNameView.setText(AppConfig.getConfig("nickName"));
            //显示退出登录按钮
            mPersonalLogoutItem.setVisibility(View.VISIBLE);
        } else {
            //显示未登录状态icon，默认图标
            mHeaderIcon.setImageResource(R.drawable.login_icon);
            mHeaderIcon.setBackgroundResource(R.drawable.blue_circle_bg);
            //显示未登录提示
            mNickNameView.setText(getString(R.string.logout));
            //隐藏登出item内容
            mPersonalLogoutItem.setVisibility(View.GONE);
        }
    }

    private void logoutOperation(){
        // The dialog may already exist from showWarningDialog, so the callback is set on every
        // call to make sure confirmation reaches callbackOperate.
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialogFragment();
        }
        mConfirmDialog.setCallback(this);
        showWarningDialog(getString(R.string.sign_out_hint), getString(R.string.sign_out), true, "SignOutHint");
    }

    /**
     * Opens the login page only when the network is connected; otherwise it shows a warning and
     * logs an error.
     */
    public void loginOperation(){
        //如果网络状态不可用，则提示并退出
        if (!NetworkManager.getInstance().isNetworkConnected()) {
            showWarningDialog(getString(R.string.need_network), getString(R.string.confirm), true,"NeedNetworkHint");
            LogUtils.e(TAG, "App need network now!");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            String url = HttpPostManager.getServerUrl(mContext) + "/login";

            // Builds, for example,
            // "<server>/login?device_uid=<uuid>&callback=<server>/index.html&isPinKe", with
            // isPinKe passed as a bare flag without a value.
            String paramsString = "device_uid=" + AppConfig.getDeviceUUID() +
                    "&callback=" + HttpPostManager.getServerUrl(mContext) + "/index.html" + "&isPinKe";
            paramsString = url + "?" + paramsString;
            jsonObject.put("startPage",paramsString);

        } catch (JSONException e) {
            // If put fails, the login page is still opened, with an object that lacks startPage.
            LogUtils.e(TAG, "loginOperation: " + Log.getStackTraceString(e));
        }
        GmuManager.getInstance().openGmu(getActivity(), "gmu://login", jsonObject, null);
    }

    /**
     * Orders FavoritesItem by getDate(), returning 1 when the first is later and 0 in every other
     * case.
     */
    class SortByDate implements Comparator{

        public int compare(Object object1, Object object2) {
            FavoritesItem iten1 = (FavoritesItem) object1;
            FavoritesItem iten2 = (FavoritesItem) object2;
            return iten1.getDate() > iten2.getDate() ? 1:0;
        }
    }

    /**
     * Reuses the single dialog and returns early while it is showing, so a second warning is
     * dropped. Each show replaces the dialog's description, button text and button visibility.
     */
    private void showWarningDialog(String desc, String buttonText, boolean showbutton, String tag) {

        if (mConfirmDialog==null) {
            mConfirmDialog = new ConfirmDialogFragment();
        }
        if (mConfirmDialog.getDialog() !=null && mConfirmDialog.getDialog().isShowing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(ConfirmDialogFragment.KEY_DESC,desc);
        bundle.putString(ConfirmDialogFragment.KEY_BTN_TEXT,buttonText);
        bundle.putBoolean(ConfirmDialogFragment.KEY_SHOW_BTN,showbutton);
        mConfirmDialog.setArguments(bundle);
        mConfirmDialog.show(getActivity().getFragmentManager(),tag);
    }

    /**
     * Reads versionName from this app's own package and returns an empty string if the package
     * lookup fails. It needs an attached activity.
     */
    private String getVersionName() {

        PackageManager packManger = getActivity().getPackageManager();
        String versionStr = "";
        try {
            PackageInfo info = packManger.getPackageInfo(getActivity().getPackageName(), 0);
            versionStr = info.versionName;

        } catch (PackageManager.NameNotFoundException en) {
            LogUtils.e(TAG, "getVersionName: " + Log.getStackTraceString(en));
        }

        return versionStr;
    }

}
