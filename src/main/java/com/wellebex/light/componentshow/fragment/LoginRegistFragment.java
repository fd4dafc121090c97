/*
 * Hosts a login and registration web page inside a HybridView and watches its page events to
 * capture the login result. When a started URL carries user_token, phone and auth_id, the page is
 * stopped and hidden, the values are saved with AppConfig, and a browser cookie is set.
 * LoginManager then syncs the login while a loading dialog shows, and when it finishes the app
 * navigates back. When a page finishes loading, its title can become the screen title. openGMU
 * either launches the fragment in FragmentWrapperActivity or places it in a given container.
 */
package com.wellebex.light.componentshow.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.app.HybridView;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.dialog.IFootDialogCallback;
import com.wellebex.light.componentshow.manager.DetectManager;
import com.wellebex.light.componentshow.manager.LoginManager;
import com.wellebex.light.componentshow.util.LoadingUtil;
import com.wellebex.light.componentshow.util.ToolUtil;

import java.net.URLDecoder;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class LoginRegistFragment extends CommonWebFragment implements HybridView.IHybridViewListener, IFootDialogCallback {

	private static final String ON_PAGE_STARTED = "onPageStarted";

	private static final String ON_PAGE_FINISHED = "onPageFinished";
	
	private static final String TAG = LoginRegistFragment.class.getSimpleName();

	private Context mContext;
	private HybridView mHybridView;

	/**
	 * Factory for create LoginRegistFragment
	 * 
	 */
	public static boolean openGMU(Context context, JSONObject jsonObject, Bundle bundle) {
		boolean result = true;
		if (jsonObject == null) {
			result = false;
		} else {
			int containerId = jsonObject.optInt("containerId");
			// With no container, the fragment runs inside FragmentWrapperActivity, and only this
			// path adds the JSON input to the bundle.
			if (containerId == 0) {
				Activity activity = (Activity) context;
				Intent intent = new Intent();
				intent.setClass(activity, FragmentWrapperActivity.class);

				bundle.putString("bundle_key_fragment_class", LoginRegistFragment.class.getName());

				if (jsonObject != null)
					bundle.putSerializable("bundle_key_gmu_input_params", jsonObject.toString());

				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {

				FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
				FragmentTransaction trans = fragmentManager.beginTransaction();

				LoginRegistFragment fragment = new LoginRegistFragment();

				fragment.setArguments(bundle);
				trans.replace(containerId, fragment);
				trans.attach(fragment);
				trans.commit();
			}
		}
		return result;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateContentView(inflater, container, savedInstanceState);
		mContext = PinkeApplication.getInstance().getApplicationContext();
		mHybridView = new HybridView(getActivity());
		mHybridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mHybridView.setBackgroundColor(Color.WHITE);
		mHybridView.setHybirdViewListener(this);

		// The HybridView goes inside the pull-refresh container, and mWebView points at its web
		// view so base-class operations act on the same page.
		mXPullRefreshView.setContentView(mHybridView);

		mWebView = mHybridView.getWebView();

		return view;
	}

	@Override
	public void onVisible() {
		super.onVisible();
		DetectManager.getInstance().checkUrlChangeOfClipboard(getActivity());
		// Registers this page as DetectManager's callback after the clipboard check, as the groups
		// page does.
		DetectManager.getInstance().setCallback(this);
	}

	@Override
	public Object onMessage(String id, Object data) {
		// WebView方法回调信息
		super.onMessage(id, data);
		if (ON_PAGE_FINISHED.equals(id)) {

			CordovaWebView webView = mHybridView.getWebView();
			String titleNameString = webView.getTitle();
			// 未使用自定义标题时，默认使用页面title
			if (webView.getUrl() != null && !TextUtils.isEmpty(titleNameString) && !webView.getUrl().contains(titleNameString) && !isUseCustomTitle
					&& getActivity() != null) {
				// Skips the title when it is empty or is only a piece of the URL, and leaves alone
				// a custom title already set.
				setTitle(titleNameString);
			}

		} else if (ON_PAGE_STARTED.equals(id)) {
			String url = (String) data;
			// 不记录URL参数，其中含有用户凭证
			int queryStart = url == null ? -1 : url.indexOf('?');
			LogUtils.e(TAG, "callback url:  " + (queryStart >= 0 ? url.substring(0, queryStart) : url));
			// 在H5页面登录成功后通过URL获得用户身份信息
			if (!isLoginCallback(url)) {
				LogUtils.e(TAG, "It is not login callback");
			} else {
				// The substring test is loose; the parsed keys below must also be present before
				// the result is accepted.
				Bundle bundle = decodeUrl(url);
				if (isValidLoginResult(bundle)) {
					// 停止登录注册页面回调中的资源加载
					WebView webView = mHybridView.getWebView();

					// Stops and hides the page so the callback URL does not keep loading or stay
					// visible.
					webView.stopLoading();
					webView.setVisibility(View.GONE);
					String authId = bundle.getString("auth_id");
					String token = bundle.getString("user_token");
					String name = bundle.getString("nickName");
					String phone = bundle.getString("phone");
					String headImg = bundle.getString("personalPhoto");

					// These config values are stored before the cookie is set and the sync starts.
					AppConfig.setConfig("is_login", "true");// 登录成功后，将标识符保存到本地
					AppConfig.setConfig("auth_id", authId);
					AppConfig.setConfig("user_token", token);
					AppConfig.setConfig("nickName", name);
					AppConfig.setConfig("phone", phone);
					AppConfig.setConfig("personalPhoto", headImg);

					// 设置Cookie信息
					ToolUtil.setBrowseCookie(mContext);
					
					LoadingUtil.showLoadingDialog(getActivity(), R.layout.loading_progress_dialog, R.style.CustomDialog, "登录中...");

					// Navigation back waits for the sync callback, which also removes the loading
					// dialog.
					LoginManager.getInstance(mContext).syncLoginInformation(new LoginManager.IsyncLoginCallback() {

						@Override
						public void onFinishedAyncServer() {
							LoadingUtil.dismissLoadingDialog();
							// 返回登录前的页面
							HybridApplication.getInstance().back();

						}
					});
				}
			}
		}

		return data;
	}

	/**
	 * 解析URL中的入参
	 */
	private Bundle decodeUrl(String url) {
		Bundle params = new Bundle();
		if (url != null) {
			// A URL without '?' is parsed whole as a query string.
			if (url.contains("?"))// 可能没有参数
				url = url.substring(url.indexOf("?") + 1);
			String[] array = url.split("&");
			for (String param : array) {
				// Pairs are split on every '=', so only the text up to a second '=' is kept as the
				// value: "a=1&b" gives a="1" and b="".
				String[] keyValue = param.split("=");

				if (keyValue != null && keyValue.length > 1) {
					params.putString(URLDecoder.decode(keyValue[0]), URLDecoder.decode(keyValue[1]));
				} else {
					params.putString(URLDecoder.decode(keyValue[0]), "");
				}
			}
		}
		return params;
	}

	/**
	 * 是否为含有登录参数的回调URL
	 */
	private boolean isLoginCallback(String url) {
		// Matches the names anywhere in the URL, path included, so isValidLoginResult checks the
		// parsed parameter keys as well.
		return url.contains("user_token") && url.contains("phone") && url.contains("auth_id");
	}

	/**
	 * 是否为正常情况的登录返回的参数
	 */
	private boolean isValidLoginResult(Bundle bundle) {
		return bundle.containsKey("user_token") && bundle.containsKey("phone") && bundle.containsKey("auth_id");
	}

	private JSONObject setCookie(String[] key, String[] value) {
		JSONObject jObject = null;
		try {
			jObject = new JSONObject();
			for (int i = 0; i < key.length; i++) {
				jObject.put(key[i], value[i]);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "setCookie: " + Log.getStackTraceString(e));
			jObject = null;
		}
		return jObject;
	}

	@Override
	public void footCallbackOperate(Bundle bundle) {
		GmuManager.getInstance().openGmu(getActivity(), "gmu://fav_add", null, bundle);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHybridView != null) {
			// Lets the Cordova web view release its resources once the fragment is destroyed.
			mHybridView.getWebView().handleDestroy();
		}
	}
}
