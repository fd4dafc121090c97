/*
 * Abstract Activity base for hybrid pages: subclasses supply the HybridView and render the layout,
 * while this class handles title bar setup, page state and intent-extra lookup. onCreate writes
 * the "showtitle" extra from mNoTitle and then reads it back to decide on a title bar.
 * initActivity calls renderContentView and then onInitialize, which loads startPage into the
 * HybridView when both exist. Menu callbacks, fireEvent and the title bar buttons are hooks that
 * default to doing nothing or to page-manager navigation.
 */
package com.wellebex.webgmu;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.wellebex.hybrid.api.IHybridPage;
import com.wellebex.hybrid.app.HybridBroadCast;
import com.wellebex.hybrid.app.HybridView;
import com.wellebex.hybrid.manager.HybridApplication;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.json.JSONObject;

/**
 * 用于Cordova的Activity类
 * 
 *  hybrid生命周期
 */
public abstract class HybridActivity extends Activity implements IHybridPage {

	public static final String TAG = HybridActivity.class.getName();

	private String pageId = null;

	private String startPage = null;

	private boolean cached = true;

	/**
	 * 是否显示标题栏，默认不显示
	 */
	protected boolean mNoTitle = true;

	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	/**
	 * 是否启用缩放动画
	 */
	protected boolean mEnableAnimation = true;

	@Override
	public boolean isEnableAnimation() {
		return mEnableAnimation;
	}

	/**
	 * 动画开关
	 * 
	 * @param enableAnimation
	 *            true-开启缩放动画，false-关闭动画
	 * 
	 */
	public void setEnableAnimation(boolean enableAnimation) {
		this.mEnableAnimation = enableAnimation;
	}

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 通过intent的showtitle传递是否显示标题栏
		if (mNoTitle) {
			// The extra is written under the lower-case key "showtitle", so
			// getBooleanProperty("ShowTitle", ...) below finds it after lower-casing the name.
			getIntent().putExtra("showtitle", false);
		} else {
			getIntent().putExtra("showtitle", true);
		}
		// With mNoTitle true the extra is false and FEATURE_NO_TITLE is requested. Android accepts
		// requestFeature only before content is added, so the call sits ahead of super.onCreate
		// and any content setup.
		if (!getBooleanProperty("ShowTitle", false)) {
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	public abstract HybridView getHybridView();

	/**
	 * 界面运行及初始化,建议将view的代码放入此处
	 * 
	 */
	protected void onInitialize() {
		HybridView hybridView = getHybridView();
		// Nothing loads when startPage is null or the subclass returns no view.
		if (hybridView != null && startPage != null) {
			hybridView.loadUrl(startPage);
		}
	}

	/**
	 * 返回键处理
	 */
	public void onExit() {
		this.close();
	}

	public void sendHybridBroadcast(final String event, JSONObject json) {
		HybridView view = getHybridView();
		if (view != null) {
            // getLocalBroadcastManager is called with the application context before getInstance()
            // is used, and its return value is not kept.
            HybridBroadCast.getLocalBroadcastManager(this.getApplicationContext());
            HybridBroadCast.getInstance().sendHybridBroadcast(event, json);
		}
	}

	public void fireEvent(String event, JSONObject json) {
		// Passes a null view to the three-argument overload, which does nothing here unless a
		// subclass overrides it.
		fireEvent(null, event, json);
	}

	public void fireEvent(View hybridView, final String event,
			final JSONObject json) {
	}

	/**
	 * @return the pageId
	 */
	@Override
	public final String getPageId() {
		return pageId;
	}

	/**
	 *            the pageId to set
	 */
	@Override
	public final void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public final String getStartPage() {
		return startPage;
	}

	@Override
	public boolean isCached() {
		return cached;
	}

	@Override
	public void setCached(boolean isCached) {
		this.cached = isCached;
	}

	@Override
	public void close() {
		this.finish();
	}

	/*
	 * 初始化Activity, 主要用于显示界面和页面时间的绑定
	 */
    public void initActivity(final Bundle bundle, final JSONObject obj) {
        // Rendering comes first so that onInitialize runs against the content the subclass has
        // just set up.
        renderContentView(bundle, obj);
		onInitialize();
	}

	@Override
	public Activity getActivity() {
		return HybridActivity.this;
	}

	/**
	 * Called when a message is sent to plugin.
	 * 
	 * @param id
	 *            The message id
	 * @param data
	 *            The message data
	 * @return Object or null
	 */
	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	public boolean isUrlWhiteListed(String url) {
		return Config.isUrlWhiteListed(url);
	}

	/**
	 * Android actionbar改造
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		postMessage("onCreateOptionsMenu", menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// much like android keyUp
		postMessage("onPrepareOptionsMenu", menu);
		// Returning true keeps the menu displayed; the menu is only forwarded to postMessage.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// much like android keyDown
		postMessage("onOptionsItemSelected", item);
		// Every item counts as handled, so super.onOptionsItemSelected is never reached.
		return true;
	}

	/**
	 * Message hook for menu events; empty by default.
	 * 
	 * @param id
	 *            The message id
	 * @param data
	 *            The message data
	 */
	public void postMessage(String id, Object data) {

	}

	/**
	 * 对当前winwebview 绑定各种事件
	 * 
	 * @param view
	 */
    public void onPrepareWebView(WebView view) {

	}

	/**
	 * Get boolean property for activity.
	 * 
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		// A missing extras bundle, or a missing key (a null value), yields defaultValue.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			return defaultValue;
		}
		Boolean value = null;
		try {
			value = (Boolean) bundle.get(name.toLowerCase(Locale.getDefault()));
		} catch (ClassCastException e) {
			// A non-Boolean value is compared by its string form: only exactly "true" gives true,
			// so "TRUE" or "1" give false.
			String text = bundle.get(name.toLowerCase(Locale.getDefault()))
					.toString();
			if ("true".equals(text))
				value = true;
			else
				value = false;
		}
		if (value == null) {
			return defaultValue;
		}
		return value.booleanValue();
	}

	/**
	 * Get int property for activity.
	 * 
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public int getIntegerProperty(String name, int defaultValue) {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			return defaultValue;
		}
		Integer value = null;
		try {
			value = (Integer) bundle.get(name.toLowerCase(Locale.getDefault()));
		} catch (ClassCastException e) {
			// A non-Integer value is parsed from its string form, so the String "12" gives 12. A
			// non-numeric string makes parseInt throw NumberFormatException out of this method.
			value = Integer.parseInt(bundle.get(name.toLowerCase(Locale.getDefault()))
					.toString());
		}
		if (value == null) {
			return defaultValue;
		}
		return value.intValue();
	}

	/**
	 * Get string property for activity.
	 * 
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public String getStringProperty(String name, String defaultValue) {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			return defaultValue;
		}
		// Bundle.getString returns null for a missing key or a non-String value, and both fall
		// back to defaultValue.
		String value = bundle.getString(name.toLowerCase(Locale.getDefault()));
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Get double property for activity.
	 * 
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public double getDoubleProperty(String name, double defaultValue) {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			return defaultValue;
		}
		Double value = null;
		try {
			value = (Double) bundle.get(name.toLowerCase(Locale.getDefault()));
		} catch (ClassCastException e) {
			// A String "2.5" parses to 2.5, while unparsable text throws NumberFormatException to
			// the caller.
			value = Double.parseDouble(bundle.get(name.toLowerCase(Locale.getDefault()))
					.toString());
		}
		if (value == null) {
			return defaultValue;
		}
		return value.doubleValue();
	}

	/**
	 * 渲染Activity，将Activity与Hybrid页面加载到Activity中
	 */
    public abstract void renderContentView(Bundle bundle, JSONObject obj);

	/**
	 * 默认返回键处理
	 */
	@Override
	public void onBackButtonClicked(View v) {
		// Back navigation goes through the application's page manager rather than calling finish()
		// directly.
		HybridApplication.getInstance().getPageManager().back();
	}

	/**
	 * 默认标题栏左边按钮
	 */
	@Override
	public void onLeft1ButtonClicked(View v) {
		// empty
	}

	/**
	 * 默认标题栏左边第二个按钮
	 */
	@Override
	public void onLeft2ButtonClicked(View v) {
		// empty
	}

	/**
	 * 默认右边按钮
	 */
	@Override
	public void onRight1ButtonClicked(View v) {
		// empty
	}

	/**
	 * 默认右边第二个按钮
	 */
	@Override
	public void onRight2ButtonClicked(View v) {
		// empty
	}
}
