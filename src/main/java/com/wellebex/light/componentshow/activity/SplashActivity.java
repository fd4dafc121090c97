package com.wellebex.light.componentshow.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.network.HttpPostManager;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.AntiHijackingUtil;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.manager.AssetsManager;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.utils.Encrypt3Des;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.dialog.NormalDialog;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.LoginManager;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.SharedPrefUtil;
import com.wellebex.light.componentshow.util.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

import com.wellebex.permission.PermissionsActivity;
import com.wellebex.permission.PermissionsChecker;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    // Android 6.0动态权限请求
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Checked only on API 23 and above; if any one of them is missing the permission page opens
     * instead of continuing.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RESTART_PACKAGES
    };
    private static final int REQUEST_CODE = 0; // 请求码
    /**
     * Set by onActivityResult, which runs before onResume when the permission page returns;
     * onResume clears it and returns so checkNetwork is not called a second time.
     */
    private boolean mIsPermissionsGranted = false; // 权限页返回允许时已开始检查，随后的onResume不再重复检查

    /**
     * Sent as the request's service number and also used to build the serial number that mHandler
     * compares against error replies.
     */
    private static final String QII_SERVICE_NO_REQUEST_VERSION_NO = "10001";

    /**
     * Posted by MyThread when background setup finishes; any other what value is treated as a
     * version-check reply.
     */
    private final int MESSAGE_RESULT_OK = 99999;
    /**
     * Names of the groups inserted into the database on the first run only.
     */
    private String[] defaultGroupArray = {"微信收藏", "微博收藏", "QQ收藏", "网页收藏"};
    /**
     * Built on the main thread while the activity is constructed, so openHomePage and the dialogs
     * run there even when MyThread posts from its worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_RESULT_OK:
                    openHomePage();
                    break;
                default:
                    LogUtils.d(TAG, "checkApplicationVersion resp");
                    if (msg.obj instanceof JSONObject) {
                        JSONObject retObj = (JSONObject) msg.obj;
                        if (retObj == null) {
                            break;
                        }

                        String check_version_userInfo = "check_app_version_" + QII_SERVICE_NO_REQUEST_VERSION_NO;

                        try {
                            // A reply carrying error_no never reaches the version logic: if its
                            // serial_number matches this request's serial number the app continues
                            // with initHomePage(1), otherwise nothing happens and the splash
                            // stays.
                            if (retObj.has("error_no")) {
                                if (retObj.has("serial_number")) {
                                    Object retSerialNumber = retObj.get("serial_number");
                                    if (check_version_userInfo.equals(retSerialNumber)) {
                                        initHomePage(1);
                                        break;
                                    }
                                }
                                break;
                            }
                            // A missing data or userVersion object throws and falls into the catch
                            // below, which continues to the home page with index 2.
                            onApplicationVersionResponse(retObj.getJSONObject("data").getJSONObject("userVersion"));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "mHandler: " + Log.getStackTraceString(e));
                            initHomePage(2);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, hence before setContentView
        // in initSplashView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // 设置加密密钥，必须为8个字节
        try {
            // Both key parts are assigned before initHybridFramework runs.
            Encrypt3Des.sEncryptKey1 = "KEYPART1";
            Encrypt3Des.sEncryptKey2 = "KEYPART2";
            HybridApplication.initHybridFramework(this);
        } catch (HybridApplication.InstantiationException e) {
            // 初始化框架失败，则直接退出
            finish();
            // Returning here skips the layout and background work for an activity that is already
            // finishing.
            return;
        }

        // 设置透明状态栏
        transparentStatusBar();
        // 初始化Splash基础View
        initSplashView();
        // AntiHijackingUtil.getInstance is called off the main thread and its result is discarded.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                AntiHijackingUtil.getInstance(SplashActivity.this);
                return null;
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the permission page returns granted, onActivityResult sets the flag and calls
        // checkNetwork, then this onResume consumes the flag and returns.
        if (mIsPermissionsGranted) {
            mIsPermissionsGranted = false;
            return;
        }
        //SDK 6.0及以上需检查动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 缺少权限时, 进入权限配置页面
            mPermissionsChecker = new PermissionsChecker(this);
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                startPermissionsActivity();
            } else {
                checkNetwork();
            }
        } else {
            checkNetwork();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other outcome, including a denial or a different request code, closes the splash.
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
            mIsPermissionsGranted = true;
            checkNetwork();
        } else {
            finish();
        }
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    private void transparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lets the layout extend under the status and navigation bars; with the transparent
            // colour below, the splash content shows through the status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initSplashView() {
        setContentView(R.layout.activity_splash_layout);
    }

    private String getVersionName() {
        PackageManager packManger = this.getPackageManager();
        PackageInfo packInfo = null;
        String versionStr = "";
        try {
            packInfo = packManger.getPackageInfo(this.getPackageName(), 0);
            versionStr = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getVersionName: " + Log.getStackTraceString(e));
        }
        return versionStr;
    }

    /**
     * Index of the last initHomePage call that got through, 0 before any call. Each caller passes
     * its own index, so a repeat from the same path is ignored, but a call from a different path
     * still proceeds.
     */
    private int mEntryPageIdx = 0;
    private void initHomePage(int idx) {
        LogUtils.e("initHomePage,", "idx="+idx);
        if (mEntryPageIdx == idx) {
            LogUtils.w("initHomePage,", "has initHomePage");
            return;
        }
        mEntryPageIdx = idx;
        String versionName = getVersionName();
        // An unset APP_VERSION on first install, or a changed version name, differs from
        // versionName, so MyThread runs setup and only then opens the home page.
        if (!versionName.equals(AppConfig.getConfig("APP_VERSION"))) {
            new Thread(new MyThread()).start();
        } else {
            // 如果已经登录，先同步登录信息再打开首页
            if (!TextUtils.isEmpty(AppConfig.getConfig("auth_id"))) {
                // The home page opens from the sync callback, so it appears only after the login
                // sync reports back.
                LoginManager.getInstance(this).syncLoginInformation(new LoginManager.IsyncLoginCallback() {
                    @Override
                    public void onFinishedAyncServer() {
                        openHomePage();
                    }
                });
            } else {
                openHomePage();
            }
        }
    }

    private void openHomePage() {
        // finish removes the splash, so going back from the main page does not return here.
        GmuManager.getInstance().openGmu(this, "gmu://main", null, null);
        finish();
    }

    private void checkNetwork() {
        //检查网络,有网则检查版本更新，无网则直接去首页
        Boolean isInternetPresent = NetworkManager.getInstance().isNetworkConnected();
        if (isInternetPresent != true) {
            initHomePage(3);
        } else {
            checkApplicationVersion();
        }
    }

    private void checkApplicationVersion() {
        LogUtils.d(TAG, "checkApplicationVersion start");
        String src = AppConfig.getAppId();//应用ID
        String uuid = AppConfig.getDeviceUUID();//设备ID
        String sysv = AppConfig.getSysVersionInfo();//系统版本
        String appv = AppConfig.getAppVersionNumber(this);//应用版本
        JSONObject reqParamObj = new JSONObject();
        try {
            String hsid = AppConfig.getHsid();
            // With an hsid the request also carries the phone number and asks for image data;
            // without one both fields are sent empty and reqImg is left out.
            if(!TextUtils.isEmpty(hsid)){
                //hsid 用于统计
                reqParamObj.put("hsid", hsid);
                //phone参数用于请求‘消息’数量
                reqParamObj.put("phone", AppConfig.getPhoneNo());
                //是否需要返回“图片链接”等信息
                reqParamObj.put("reqImg", "1");
            }else {
                reqParamObj.put("hsid", "");
                reqParamObj.put("phone", "");
            }
            reqParamObj.put("sys", "android");
            reqParamObj.put("src", src);
            reqParamObj.put("uuid", uuid);
            reqParamObj.put("sysv", sysv);
            reqParamObj.put("appv", appv);
            reqParamObj.put("model", android.os.Build.MODEL + " | " + android.os.Build.BRAND);

        } catch (JSONException e) {
            LogUtils.e(TAG, "checkApplicationVersion: " + Log.getStackTraceString(e));
            // The catch continues to the home page, and the request below is still sent
            // afterwards.
            initHomePage(4);
        }
        String serialNo = "check_app_version_" + QII_SERVICE_NO_REQUEST_VERSION_NO;
        // The reply arrives in mHandler's default branch, where the serial number lets error
        // replies be matched to this request.
        HttpPostManager.sendAsyncPostRequest(this, serialNo, QII_SERVICE_NO_REQUEST_VERSION_NO, reqParamObj, mHandler);
    }

    /**
     * 检查版本回调
     *
     * @param result 回调数据
     */
    private void onApplicationVersionResponse(JSONObject result) {
        try {
            // A null result shows no dialog and calls nothing further, so the splash stays on
            // screen.
            if (result != null) {
                // 根据返回结果初始化
                String appVersion = getVersionName();
                // Both comparisons use the installed versionName, and a negative result is treated
                // as the installed version being lower. The lowest check is tested first, so a
                // version below both gets only the forced dialog.
                long unenforceVersion = ToolUtil.compareVersion(appVersion, result.getString("lastest"));
                long forceVersion = ToolUtil.compareVersion(appVersion, result.getString("lowest"));

                if (forceVersion < 0) {
                    // 版本过低，强制升级
                    NormalDialog.Builder builder = new NormalDialog.Builder(this, false);
                    builder.setTitle("当前版本过低");
                    builder.setMessage("请下载更新后再继续使用。");
                    builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After the browser opens, the UI thread sleeps 1.5 seconds and the
                            // process exits; a later launch shows this dialog again while the
                            // version stays below lowest.
                            dialog.dismiss();
                            openDownloadPage();
                            SystemClock.sleep(1500);
                            System.exit(0);
                        }
                    });
                    builder.setGravityMessage(Gravity.CENTER);
                    NormalDialog dialog = builder.create();
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Consumes back key events with a repeat count of zero so back cannot
                            // dismiss the dialog.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                return true;
                            }
                            return false;
                        }
                    });
                    dialog.show();
                } else if (unenforceVersion < 0) {
                    // 版本过旧，是否需要升级
                    NormalDialog.Builder builder = new NormalDialog.Builder(this, false);
                    builder.setTitle("发现新版本");
                    builder.setMessage("是否去下载最新版本？");
                    builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openDownloadPage();
                            SystemClock.sleep(1500);
                            System.exit(0);
                        }
                    });
                    builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining skips the upgrade and continues with initHomePage under
                            // its own index.
                            initHomePage(6);
                        }
                    });
                    NormalDialog dialog = builder.create();
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                return true;
                            }
                            return false;
                        }
                    });
                    dialog.show();
                } else {
                    initHomePage(7);
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "onApplicationVersionResponse: " + Log.getStackTraceString(e));
            initHomePage(8);
        }
    }

    private void openDownloadPage() {
        String url = getResources().getString(R.string.apk_download_url);
        // A non-empty update_site config value overrides the download URL bundled in resources.
        String updateSite = AppConfig.getConfig("update_site");
        if (!TextUtils.isEmpty(updateSite)) {
            url = updateSite;
        }

        // 通过浏览器跳转到下载页面
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    class MyThread implements Runnable {
        @Override
        public void run() {
            // updateData runs on the worker thread first, then MESSAGE_RESULT_OK makes mHandler
            // open the home page on the main thread.
            Message msg = new Message();
            msg.what = MESSAGE_RESULT_OK;
            updateData();
            mHandler.sendMessage(msg);
        }

        private void updateData() {
            ToolUtil.setBrowseCookie(getApplicationContext());
            boolean isFirstRun = SharedPrefUtil.getBoolean(SplashActivity.this, "key_is_first_run", true);
            if (isFirstRun) {
                // The flag is cleared before the inserts, so the default groups are not inserted
                // again on a later run.
                SharedPrefUtil.putBoolean(SplashActivity.this, "key_is_first_run", false);

                for (int i = 0; i < defaultGroupArray.length; i++) {
                    GroupItem groupItem = new GroupItem();
                    groupItem.setName(defaultGroupArray[i]);
                    // Each group starts with a count of 0 formatted into the collects string and
                    // the current time as its update time.
                    groupItem.setDesc(String.format(getString(R.string.collects), 0));
                    groupItem.setUpdateTime(System.currentTimeMillis());
                    groupItem.setOperate("finish");
                    DBManager.getInstance().insertGroup(groupItem);
                }
            }
            // Copies the bundled www assets into a data folder under the app's files directory.
            AssetsManager.copyAssetFiles(getAssets(), "www", getFilesDir().getAbsolutePath() + "/data");
            // Written last: if any earlier step throws, APP_VERSION keeps its old value, no
            // message is posted, and the next launch repeats the setup.
            AppConfig.setConfig("APP_VERSION", getVersionName());
        }
    }
}
