/*
 * Hosts a web page module in a hybrid WebView and ties page events to the native header. openGMU
 * either starts it in a wrapper activity or puts it in a given container. onCreateContentView
 * builds the HybridView, extends the user agent and exposes this object to page scripts as
 * callnativemethod. onMessage receives page events: it ends refresh, sets the title, injects
 * bundled scripts, sets cookies and may warn on third-party redirects. The back button asks the
 * page through JavaScript whether to go back, and the answer returns through
 * handleBackButtonEvent, while config flags drive the header buttons on each visibility change.
 */
package com.wellebex.webgmu;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.network.NetWorlStateCallBack;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.hybrid.app.HybridView;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.page.BaseActivity;
import com.wellebex.sharegmu.manager.ShareManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.cordova.CordovaWebView;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebGMUFragment extends CommonWebFragment implements
		HybridView.IHybridViewListener {

	/**
	 * Static, so it is shared by every instance and kept between openGMU calls: a call whose
	 * bundle lacks the key reuses the last value.
	 */
	static private boolean isMenuFragment = false;

	private HybridView mHybridView;
	/**
	 * Set once the bundled scripts are injected; onVisible and onInVisible send the appear and
	 * disappear calls only after that.
	 */
	private boolean mInjectHybridJs = false;
	/**
	 * Remembers that addButton showed the second right button, so onVisible can restore it.
	 */
	private boolean isShowAddButton = false;

	/**
	 * Starts at 0, which equals NEWCONNECT, so the first connect after opening does not reload.
	 */
	private int mLastNetWorkStat = 0;

	private static final int NEWCONNECT = 0;
	private static final int DISCONNECT = 1;

	/**
	 * Asset paths read by readJs and evaluated in this order after each page finish when
	 * injectHybridJs is on.
	 */
	String[] mJsToInject = new String[] { "www/res/hybrid-API.js",
			"www/res/lightJS.js" };

	/**
	 * Returns false only when jsonObj is null. A containerId of 0, or a missing one since optInt
	 * gives 0, starts FragmentWrapperActivity with this class name and the params as a string; any
	 * other id places the fragment in that container of the context activity.
	 */
	public static boolean openGMU(Context context, JSONObject jsonObj,
			Bundle bundle) {

		boolean ret = false;
		if (null != jsonObj) {

			if (null != bundle
					&& bundle.containsKey("bundle_key_menu_fragment")) {
				isMenuFragment = bundle
						.getBoolean("bundle_key_menu_fragment");
			}
			if (null == bundle) {
				bundle = new Bundle();
			}
			int containerId = jsonObj.optInt("containerId");

			if (containerId == 0) {
				// present fragment on activity.
				Activity activity = (Activity) context;

				Intent intent = new Intent();
				intent.setClass(activity, FragmentWrapperActivity.class);
				bundle.putString("bundle_key_fragment_class",
						WebGMUFragment.class.getName());
				if (jsonObj != null) {
					bundle.putSerializable("bundle_key_gmu_input_params",
							jsonObj.toString());
				}
				intent.putExtras(bundle);
				activity.startActivity(intent);
				ret = true;
			} else {
				FragmentManager fragmentManager = ((Activity) context)
						.getFragmentManager();

				FragmentTransaction fragementTransaction = fragmentManager
						.beginTransaction();
				String url = jsonObj.optString("startPage");

				String pageid = jsonObj.optString("pageid");
				// Fragments are cached by pageid, falling back to startPage; for example an empty
				// pageid with startPage "index.html" is cached under "index.html", so reopening it
				// reuses the same fragment.
				if (null == pageid || pageid.isEmpty()) {
					pageid = url;
				}

				WebGMUFragment page = (WebGMUFragment) GmuManager.getInstance()
						.getPageObjectFromGmuHasMap(pageid);

				// Arguments are set only for a new page; a cached page keeps the params from its
				// first open.
				if (page == null) {
					page = new WebGMUFragment();
					if (page == null) {
						return ret;
					}
					GmuManager.getInstance().savePageObjectToGmuHashMap(pageid,
							page);
					page.setPageId(pageid);

					bundle.putSerializable("bundle_key_gmu_input_params",
							jsonObj.toString());

					page.setArguments(bundle);

					if (isMenuFragment) {
						fragementTransaction.add(containerId, page);
					}
				}

				// Menu mode keeps fragments alive: a new page is added once, and later opens hide
				// the current page fragment and show this one. Otherwise the page replaces
				// whatever the container holds, under a fixed tag.
				if (isMenuFragment) {
					if (PageManager.getInstance().getCurrentPage() instanceof Fragment)
						fragementTransaction.hide((Fragment) PageManager
								.getInstance().getCurrentPage());
					fragementTransaction.show(page);
				} else {
					fragementTransaction.replace(containerId, page,
							"fragmentOnActivityResultTag");
					fragementTransaction.attach(page);
				}
				fragementTransaction.commit();
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public Boolean computeScrollVerticalDistance() {
		// True while the WebView is scrolled to the top (scrollY 0 or less).
		if (mHybridView.getWebView().getScrollY() <= 0)
			return true;
		return false;

	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup parent, Bundle savedInstanceState) {
		View contentView = super.onCreateContentView(inflater, parent, savedInstanceState);

		CookieManager.getInstance().setAcceptCookie(true);
		mHybridView = new HybridView(getActivity());
		mHybridView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mHybridView.setBackgroundColor(Color.WHITE);
		mHybridView.setHybirdViewListener(this);

		// mWebView points at the HybridView's WebView so that inherited code works on the same
		// view.
		mXPullRefreshView.setContentView(mHybridView);
		mWebView = mHybridView.getWebView();
		// Lets page scripts call the @JavascriptInterface methods of this object, such as
		// handleBackButtonEvent, as window.callnativemethod.
		mWebView.addJavascriptInterface(this, "callnativemethod");

		// A fixed 100 percent zoom keeps page text from following the system font size.
		mWebView.getSettings().setTextZoom(100);
		// Appends tokens to the default user agent: device model, system name, OS release, device
		// id, a fixed framework version and the screen size as width*height, for example "
		// rt/1080*1920".
		StringBuffer userAgent = new StringBuffer(mWebView.getSettings()
				.getUserAgentString());
		userAgent.append(" " + "dev/" + android.os.Build.MODEL);
		userAgent.append(" " + "sys/" + "android");
		userAgent.append(" " + "sysv/" + android.os.Build.VERSION.RELEASE);
		userAgent.append(" " + "did/" + AppConfig.getDeviceUUID());
		userAgent.append(" " + "fwv/" + "1.0.0");
		userAgent.append(" "
				+ "rt/"
				+ getActivity().getWindowManager().getDefaultDisplay()
						.getWidth()
				+ "*"
				+ getActivity().getWindowManager().getDefaultDisplay()
						.getHeight());
		mWebView.getSettings().setUserAgentString(userAgent.toString());

		// Both settings exist only from API 21. Compatibility mode lets an https page load some
		// http resources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWebView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView,
					true);
		}
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Back is consumed on key-up only and routed through the header back logic;
				// key-down and other keys pass on.
				if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
					if (getHeader() != null) {
						onBackButtonClicked(getHeader().getBackBtn());
					}

					return true;
				}
				return false;
			}
		});

		return contentView;
	}

	@Override
	public void loadUrl(String url) {
		mUrl = url;
		mHybridView.loadUrl(mUrl);
	}

	@Override
	public void onBackButtonClicked(View v) {

		// Asks the page whether it may go back and sends LightJSBridge.pageShouldBack() to
		// handleBackButtonEvent. If the bridge is undefined, the ReferenceError path answers
		// 'true'; any other error answers 'false'.
		mHybridView
				.getWebView()
				.loadUrl(
						"javascript:try{window.callnativemethod.handleBackButtonEvent(LightJSBridge.pageShouldBack());}catch(e){if(e instanceof ReferenceError){window.callnativemethod.handleBackButtonEvent('true');}else{window.callnativemethod.handleBackButtonEvent('false');}}");
	}
	
	@JavascriptInterface
	public void handleBackButtonEvent(final String result) {
		Log.d("js返回结果", "js返回结果" + result);

		mHybridView.getWebView().post(new Runnable() {
			public void run() {
				if(isVisible()){
					if (result.equals("true")) {
						CordovaWebView webView = mHybridView.getWebView();					
						if(webView.isBackButtonBound()){
							webView.loadUrl("javascript:cordova.fireDocumentEvent('backbutton');");
						}else{
							if (getHeader() != null) {
								WebGMUFragment.super.onBackButtonClicked(getHeader().getBackBtn());
							}
						}
					} else if (result.equals("false")) {
					}
				}
			}
		});
	}

	/**
	 * Reads a whole asset as UTF-8 in one read sized by available(); it returns an empty string on
	 * IOException.
	 */
	private String readJs(String jsName) {
		String res = "";
		try {
			InputStream in = getActivity().getAssets().open(jsName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Before the fragment is attached, events go only to the parent.
		if (!isAdded()) {
			return super.onMessage(id, data);
		}

		if ("onPageFinished".equals(id)) {
			mXPullRefreshView.stopRefresh();
			mXPullRefreshView.stopLoadMore();

			WebView webView = mHybridView.getWebView();
			String titleNameString = webView.getTitle();
			// The document title is used only when it is not empty and not part of the url, so an
			// untitled page does not show its address. A custom title blocks this.
			if (webView.getUrl() != null && !TextUtils.isEmpty(titleNameString)
					&& !webView.getUrl().contains(titleNameString)) {
				if (!isUseCustomTitle) {
					setTitle(titleNameString);
				}
			}
			try {
				// Scripts are injected again on every page finish while the flag is on. KitKat and
				// later use evaluateJavascript; older versions load a javascript: url.
				if (null != mGmuConfig.getConfig()
						&& mGmuConfig.getConfig().has("injectHybridJs")
						&& mGmuConfig.getConfig().getBoolean("injectHybridJs")) {
					for (int i = 0; i < mJsToInject.length; i++) {
						String js = readJs(mJsToInject[i]);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							webView.evaluateJavascript(js, null);
						} else {
							webView.loadUrl("javascript:" + js);
						}

					}
					mInjectHybridJs = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The back button shows when the WebView has history or more than two pages are open;
			// onVisible uses the same rule.
			if (webView != null && webView.canGoBack()
					|| HybridApplication.getInstance().getPageManager()
							.getPageCount() > 2) {
				getHeader().getBackBtn().setVisibility(View.VISIBLE);
			} else {
				getHeader().getBackBtn().setVisibility(View.GONE);
			}
		} else if ("onPageStarted".equals(id)) {

			// Before each load, cookies are set for the fixed domain. Without login only
			// device_uid is set. With login, a light.auth cookie holds JSON built by CookieUtils
			// from auth_id, user_token and device_uid.
			if (!AppConfig.checkLoginAuth(getActivity())) {
				CookieManager.getInstance().setCookie(".cookie-domain.example",
						"device_uid=" + AppConfig.getDeviceUUID());
			} else {
				String[] keys = new String[] { "auth_id", "user_token",
						"device_uid" };

				String[] strs = new String[] {
						AppConfig.getHsid(),
						AppConfig.getConfig("user_token"),
						AppConfig.getDeviceUUID() };

				JSONObject cookieJsonobject = CookieUtils.setCookie(keys, strs);
				CookieManager.getInstance().setCookie(".cookie-domain.example",
						"light.auth=" + cookieJsonobject.toString());
			}

			// only warn once the page is part of the navigation stack
			if (getActivity() instanceof BaseActivity) {
				if (PageManager.getInstance().containPage(this)) {
					try {
						// For this event, data is the url being started.
						if (mGmuConfig != null && mGmuConfig.getConfig() != null
								&& mGmuConfig.getConfig().has("show3rdRedirectWarning") 
								&& mGmuConfig.getConfig().getBoolean("show3rdRedirectWarning")) {
							show3rdRedirectWarning((String) data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		} else if ("onReceivedError".equals(id)) {
			// A load error ends any pull-refresh or load-more spinner, as a finish does.
			mXPullRefreshView.stopRefresh();
			mXPullRefreshView.stopLoadMore();
		} else if ("exit".equals(id)) {
			PageManager.getInstance().back(0);
		} else if ("onReceivedTitle".equals(id)) {
			if (!isUseCustomTitle) {
				setTitle((String) data);
			}
		}

		// Every event, handled or not, also reaches the parent.
		return super.onMessage(id, data);
	}

	@Override
	public void setTitle(String title) {
		// One fixed title string is never shown; any other title goes to the parent.
		if (!"找不到网页".equals(title)) {
			super.setTitle(title);
		}
	}

	public void showCloseButton(boolean show) {
		if (getHeader() != null) {
			getHeader().getLeftBtn1().setText("关闭");
			if (show) {
				getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
			} else {
				getHeader().getLeftBtn1().setVisibility(View.GONE);
			}
		}
	}

	public void showShareButton(boolean show) {
		if (getHeader() != null) {
			getHeader().getRightBtn1().setText("分享");
			if (show) {
				getHeader().getRightBtn1().setVisibility(View.VISIBLE);
			} else {
				getHeader().getRightBtn1().setVisibility(View.GONE);
			}
		}
	}

	public void show3rdRedirectWarning(String url) {
		// Runs only when the device is online and the input params hold 3rdRedirectWhiteList; with
		// no list there is never a toast.
		if (NetworkManager.getInstance().isNetworkConnected()) {
			// hosts in the white list "3rdRedirectWhiteList" don't trigger the warning
			if (null != mGmuConfig && null != mGmuConfig.getInputParams()
					&& mGmuConfig.getInputParams().has("3rdRedirectWhiteList")) {
				try {
					String host = URI.create(url.split("\\[")[0]).getAuthority();
					JSONArray jsonArray = mGmuConfig.getInputParams()
							.getJSONArray("3rdRedirectWhiteList");
					for (int i = 0; i < jsonArray.length(); i++) {
						if (!TextUtils.isEmpty(host)
								&& host.contains(jsonArray.get(i).toString())) {
							return;
						}
					}
					// Reached only when no entry matched, including when the host is empty.
					Toast.makeText(getActivity(), "正在跳转第三方网站...", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onLeft1ButtonClicked(View v) {
		// The close button goes back through HybridApplication, not through WebView history.
		HybridApplication.getInstance().back();
	}

	@Override
	public void onRight1ButtonClicked(View v) {
		String title = getHeader().getTitle().toString();
		String targetUrl = mHybridView.getWebView().getUrl();
		String desc = "";
		// Captures the visible part of the page: a bitmap of the view's size, with the canvas
		// shifted by the scroll offset so the visible area lands at the origin. It is shared with
		// the header title, the current url and an empty description.
		Bitmap bitMap = Bitmap.createBitmap(mHybridView.getWebView()
				.getWidth(), mHybridView.getWebView().getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitMap);
		canvas.translate(-mHybridView.getWebView().getScrollX(),
				-mHybridView.getWebView().getScrollY());
		mHybridView.getWebView().draw(canvas);
		ShareManager.getInstance().setShareParams(getActivity(), title,
				targetUrl, desc, bitMap);
		ShareManager.getInstance().showShareDialog();
	}

	@Override
	protected void onInitPage() {
		super.onInitPage();
		NetworkManager.getInstance().setNetWorkStatWatcher(
				new NetWorlStateCallBack() {

					@Override
					public void onConnect(String type) {
						// Reloads the page only when a connect follows a disconnect; repeated
						// connects do nothing.
						if (mLastNetWorkStat == DISCONNECT) {
							mHybridView.getWebView().reload();
						}
						mLastNetWorkStat = NEWCONNECT;
					}

					@Override
					public void onDisConnect(String type) {
						mLastNetWorkStat = DISCONNECT;
					}
				});
	}

	@Override
	public void onVisible() {
		super.onVisible();
		// Header buttons, title and the appear call are handled only in BaseActivity hosts.
		if (getActivity() instanceof BaseActivity) {
			try {
				if (null != mGmuConfig && null != mGmuConfig.getConfig()
						&& mGmuConfig.getConfig().has("showCloseButton")
						&& mGmuConfig.getConfig()
								.getBoolean("showCloseButton")) {
					showCloseButton(true);
				} else {
					showCloseButton(false);
				}

				if (null != mGmuConfig && null != mGmuConfig.getConfig()
						&& mGmuConfig.getConfig().has("showShareButton")
						&& mGmuConfig.getConfig()
								.getBoolean("showShareButton")) {
					showShareButton(true);
				} else {
					showShareButton(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!isUseCustomTitle) {
				setTitle(mWebView.getTitle());
			}

			// onPageAppear is sent only after injection and while the activity reports
			// isStartedActivity as false.
			if (mInjectHybridJs
					&& getActivity() instanceof PageBaseActivity
					&& !((PageBaseActivity) getActivity())
							.isStartedActivity()) {
				mHybridView.getWebView().loadUrl(
						"javascript:LightJSBridge.onPageAppear();");
			}
		}

		if (mHybridView != null) {
			if (mHybridView.getWebView() != null
					&& mHybridView.getWebView().canGoBack()
					|| HybridApplication.getInstance().getPageManager()
							.getPageCount() > 2) {
				getHeader().getBackBtn().setVisibility(View.VISIBLE);
			} else {
				getHeader().getBackBtn().setVisibility(View.GONE);
			}
		}
		// INVISIBLE keeps the button's layout space, unlike GONE.
		if (isShowAddButton) {
			getHeader().getRightBtn2().setVisibility(View.VISIBLE);
		} else {
			getHeader().getRightBtn2().setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onInVisible() {
		super.onInVisible();
		// Mirrors the appear rule in onVisible and also skips pages that PageManager marks as
		// hidden.
		if (getActivity() instanceof BaseActivity
				&& !PageManager.getInstance().isHiddenPage(this)
				&& mInjectHybridJs
				&& getActivity() instanceof PageBaseActivity
				&& !((PageBaseActivity) getActivity()).isStartedActivity()) {
			mHybridView.getWebView().loadUrl(
					"javascript:LightJSBridge.onPageDisappear();");
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mHybridView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mHybridView is null when no content view was ever created.
		if (null != mHybridView) {
			mHybridView.getWebView().handleDestroy();
		}
	}

	public void addButton(String text, Bitmap icon, final String action) {

		try {
			isShowAddButton = true;
			getHeader().getRightBtn2().setVisibility(View.VISIBLE);

			if (null != icon) {
				BitmapDrawable bmpDraw = new BitmapDrawable(icon);
				getHeader().getRightBtn2().setBackgroundDrawable(bmpDraw);
			} else if (text != null) {
				getHeader().getRightBtn2().setText(text);
			}

			getHeader().getRightBtn2().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (null != action) {
								if (action.startsWith("http:")
										|| action.startsWith("https://")) {
									mHybridView.getWebView().loadUrl(action);

								} else if (action.startsWith("gmu://")) {
									GmuManager
											.getInstance()
											.openGmu(
													PageManager.getInstance()
															.getCurrentActivity(),
													action, null, null);
								} else if (action.startsWith("javascript:")) {
									mHybridView.getWebView().loadUrl(action);
								}
							}
						}
					});
		} catch (Exception e) {
		}

	}

	public void removeButton() {
		isShowAddButton = false;
		getHeader().getRightBtn2().setVisibility(View.INVISIBLE);
	}

	public HybridView getHyBirdView() {
		return mHybridView;
	}

	/**
	 * Null before onCreateContentView has run.
	 */
	public WebView getWebView() {
		if (mHybridView != null)
			return mHybridView.getWebView();

		return null;
	}
}
