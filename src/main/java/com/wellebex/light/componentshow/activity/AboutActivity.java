/*
 * Shows the app's name and version and lets the user check a server for a newer release. The
 * button first checks connectivity, then posts an async request whose reply comes back through
 * mHandler. The handler either reports "up to date" or passes the userVersion object on for
 * comparison. The current version is compared first with the lowest and then with the latest
 * server version, to pick a forced-update dialog, an optional-update dialog or a toast. Both
 * dialogs' confirm buttons open a download URL in whatever app handles it.
 */
package com.wellebex.light.componentshow.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.network.HttpPostManager;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.GMUBaseActivity;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.dialog.NormalDialog;
import com.wellebex.light.componentshow.util.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends GMUBaseActivity{
	
	/**
	 * Sent as the service number and also built into the request tag "check_app_version_10001",
	 * which the handler compares with the reply's serial_number.
	 */
	private static final String QII_SERVICE_NO_REQUEST_VERSION_NO = "10001";
	private static final String TAG = AboutActivity.class.getSimpleName();
	private static final int REQUEST_CODE = 0;
	
	private TextView mNameView;
	private TextView mVersionView;
	private TextView mBtnView;
	
	/**
	 * Created on the thread that builds the activity, so replies are handled on that thread's
	 * looper. Any exception while reading the reply, such as a missing "data" or "userVersion"
	 * key, is caught below and shown as a network error toast.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            LogUtils.d(TAG, "checkApplicationVersion resp");
            if (msg.obj instanceof JSONObject) {
                JSONObject retObj = (JSONObject) msg.obj;
                if(retObj != null) {
                	String check_version_userInfo = "check_app_version"+"_"+ QII_SERVICE_NO_REQUEST_VERSION_NO;
                    try {
                        // A reply carrying error_no is not parsed for versions; it only shows
                        // "already latest" when its serial_number matches this request's tag, and
                        // otherwise nothing is shown.
                        if (retObj.has("error_no")) {
                            if (retObj.has("serial_number")) {
                                // retObj.get returns an Object, so this matches only when
                                // serial_number holds exactly the String
                                // "check_app_version_10001".
                                if(check_version_userInfo.equals(retObj.get("serial_number"))){
                                	Toast.makeText(getApplicationContext(), "当前版本已最新，无需更新", Toast.LENGTH_SHORT).show();
                                }       
                            }
                        } else {
                            JSONObject returnData = retObj.getJSONObject("data");
                            JSONObject version = returnData.getJSONObject("userVersion");
                            onApplicationVersionResponse(version);
                        }
                    } catch (Exception e) {
                    	LogUtils.e(TAG, "mHandler: " + Log.getStackTraceString(e));
                    	Toast.makeText(getApplicationContext(), "网络异常，无法检测", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    
	@Override
	protected void onInitPage() {
    	initView();
	}

	@Override
	protected void onSetContentView(Context context, ViewGroup container) {
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    mLayout.getContent().addView(View.inflate(context, R.layout.activity_about_layout, null), params);
	}
	
	public static String getGMUName(){
    	return "about";
    }
    
    private void initView() {
    	mNameView = (TextView)findViewById(R.id.about_name);
    	mVersionView = (TextView)findViewById(R.id.about_version);
    	mBtnView = (TextView)findViewById(R.id.about_btn);
    	// Prefixes the version string, giving text such as "V 1.2.0".
    	mVersionView.setText("V "+BaseTool.getAppVersionNumber(getActivity()));
    	mBtnView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkVersion();
			}
		});
    }
    
    private void checkVersion(){
    	NetworkManager networkManager = NetworkManager.getInstance();
	    // Without a connection no request is sent and only a toast is shown.
	    if(!networkManager.isNetworkConnected()){
	    	Toast.makeText(getApplicationContext(), "网络连接异常，请检测网络", Toast.LENGTH_SHORT).show();
	    } else {
	        checkApplicationVersion();
	    }
    }

	/**
	 * Collects device and app identifiers into the request body and sends it with the same tag and
	 * service number the handler later checks.
	 */
	private void checkApplicationVersion() {
        LogUtils.d(TAG, "checkApplicationVersion start");

        String src = AppConfig.getAppId();
        String uuid = AppConfig.getDeviceUUID();
        String sysv = AppConfig.getSysVersionInfo();
        String appv = AppConfig.getAppVersionNumber(this);

        JSONObject reqParamObj = new JSONObject();
        try {
            String hsid = AppConfig.getHsid();
            // With a non-empty hsid the phone number and reqImg=1 are added; otherwise hsid and
            // phone are sent as empty strings so both keys are always present.
            if(!TextUtils.isEmpty(hsid)){
            	reqParamObj.put("hsid", hsid);
            	String poneNo = AppConfig.getPhoneNo();
            	reqParamObj.put("phone", poneNo);
            	reqParamObj.put("reqImg", "1");
            } else {
            	reqParamObj.put("hsid", "");
                reqParamObj.put("phone", "");
            }
            reqParamObj.put("sys", "android");
            reqParamObj.put("src", src);
            reqParamObj.put("uuid", uuid);
            reqParamObj.put("sysv", sysv);
            reqParamObj.put("appv", appv);
            // Combines model and brand into one field, giving a value shaped like "SM-G9600 |
            // samsung".
            reqParamObj.put("model", Build.MODEL + " | " + Build.BRAND);
        } catch (JSONException e) {
        	LogUtils.e(TAG, "checkApplicationVersion: " + Log.getStackTraceString(e));
        	Toast.makeText(getApplicationContext(), "其他错误", Toast.LENGTH_SHORT).show();
        	// Stops here so a partly built body is never sent.
        	return;
        }

        HttpPostManager.sendAsyncPostRequest(this, "check_app_version_"+QII_SERVICE_NO_REQUEST_VERSION_NO, QII_SERVICE_NO_REQUEST_VERSION_NO, reqParamObj, mHandler);
    }

    /**
     * A null result does nothing. The code treats a negative compareVersion result as the current
     * version being behind. The lowest version is checked first, so an app below the minimum
     * always gets the "too low" dialog even when it is also behind the latest. Example: current
     * 1.2, lowest 1.3 gives the "too low" dialog; current 1.2, lowest 1.0, latest 1.4 gives "new
     * version found"; current 1.4, latest 1.4 gives the toast.
     */
    private void onApplicationVersionResponse(JSONObject result) {
        if (result != null) {
            try {
                // 当前app的版本号
            	String src = AppConfig.getAppVersionNumber(this);
                // 服务器上的最新版本号
                String lastesVersion = result.getString("lastest");
                // 服务器上的最低版本号
                String lowestVersion = result.getString("lowest");
                // 判断版本号大小
                long currentCodeResult = ToolUtil.compareVersion(src, lastesVersion);
                long lowestCodeResult = ToolUtil.compareVersion(src, lowestVersion);

                if (lowestCodeResult < 0) {
                	NormalDialog.Builder nBuilder = new NormalDialog.Builder(this,false);
		            nBuilder.setTitle("当前版本过低");
		            nBuilder.setMessage("请下载更新后再继续使用。");
		            nBuilder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	// The dialog is dismissed before the download page is launched.
		                	dialog.dismiss();
		                	openDownloadPage();
		                }
		            });
		            nBuilder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                }
		            });
		            nBuilder.create().show();
                } else {
                	if (currentCodeResult < 0) {
                		NormalDialog.Builder nBuilder = new NormalDialog.Builder(this,false);
                        nBuilder.setTitle("发现新版本");
                        nBuilder.setMessage("是否去下载最新版本？");
                        nBuilder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	dialog.dismiss();
                        	openDownloadPage();
                        }
                        });
                        nBuilder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	dialog.dismiss();
                            }
                        });
                        nBuilder.create().show();
                    } else {
                    	Toast.makeText(getApplicationContext(), "当前版本已最新，无需更新", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
            	LogUtils.e(TAG, "onApplicationVersionResponse: " + Log.getStackTraceString(e));
            	Toast.makeText(getApplicationContext(), "参数错误", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * 打开安卓下载页面
     */
    private void openDownloadPage() {
        // The bundled resource URL is the default; a non-empty "update_site" config value replaces
        // it.
        String url = getResources().getString(R.string.apk_download_url);
        String confUrl = AppConfig.getConfig("update_site");
        if (!TextUtils.isEmpty(confUrl)) {
            url = confUrl;
        }
        // ACTION_VIEW lets the system choose the app for the URL; startActivity throws
        // ActivityNotFoundException when no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
}
