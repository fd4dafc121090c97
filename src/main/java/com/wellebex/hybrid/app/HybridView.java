/*
 * A vertical LinearLayout that hosts one CordovaWebView and serves as its CordovaInterface, giving
 * plugins the host Activity, a thread pool, activity-result routing and message delivery.
 * Construction builds the web view from Cordova's Config; attaching to a window registers a
 * broadcast receiver that forwards HybridBroadCast events into the page, and detaching unregisters
 * it. Messages posted by the web view reach onMessage and are handed to an optional listener.
 * Events can also be fired into this page alone through fireHybridEvent.
 */
package com.wellebex.hybrid.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;
import org.apache.cordova.LOG;
import org.json.JSONObject;

public class HybridView extends LinearLayout implements CordovaInterface
{
    /**
     * The constant TAG.
     */
    public static final String TAG = HybridView.class.getSimpleName();

    private static int ACTIVITY_STARTING = 0;

    private static int ACTIVITY_RUNNING = 1;

    private static int ACTIVITY_EXITING = 2;

    private int activityState = ACTIVITY_STARTING;

    /**
     * The Keep running.
     */
    protected boolean keepRunning = true;

    /**
     * The Activity result keep running.
     */
    protected boolean activityResultKeepRunning;

    /**
     * The Activity result callback.
     */
    protected CordovaPlugin activityResultCallback = null;

    /**
     * Returned by getThreadPool so plugins can run work off the UI thread; a cached pool creates
     * threads on demand and reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Set from the constructor's context, which must be an Activity.
     */
    private Activity mActivity = null;

    private CordovaWebView webView;

    private IHybridViewListener mHybirdViewListener = null;

    private LocalBroadcastManager mLocalBroadcastManager;

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Each constructor calls init after the superclass constructor, so the web view exists once
     * construction finishes.
     */
    public HybridView(Context context)
    {
        super(context);
        init(context);
    }

    public HybridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public HybridView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * These factory methods are called from init during construction, so an override runs before
     * any subclass field initializers.
     */
    protected CordovaWebView makeWebView()
    {
        return new CordovaWebView(mActivity);
    }

    protected CordovaWebViewClient makeWebViewClient(CordovaWebView webView)
    {
        // Below API level 11 the plain CordovaWebViewClient is used; otherwise the
        // IceCreamCordovaWebViewClient.
        return Build.VERSION.SDK_INT < 11 ? new CordovaWebViewClient(this, webView): new IceCreamCordovaWebViewClient(this, webView);

    }

    protected CordovaChromeClient makeChromeClient(final CordovaWebView webView)
    {
        return new CordovaChromeClient(this, webView) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // This override does not call super; the page title is passed on through
                // postMessage under the id "onReceivedTitle".
                webView.postMessage("onReceivedTitle", title);
            }
        };
    }


    private void init(Context context)
    {
        // The cast throws ClassCastException for a context that is not an Activity, such as an
        // application context.
        mActivity = (Activity) context;
        // Config.init must run before the Config getters used in webView.init below; makeWebView
        // also needs mActivity set above.
        Config.init(mActivity);
        setOrientation(LinearLayout.VERTICAL);
        webView = makeWebView();
        webView.init(this, makeWebViewClient(webView), makeChromeClient(webView),
                Config.getPluginEntries(), Config.getWhitelist(), Config.getExternalWhitelist(), Config.getPreferences());

        // Matching the parent with weight 1 lets the web view fill this vertical layout.
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

        addView(webView);

    }

    private void registerBroadcast()
    {
        Context context = getContext();
        // Passing the application context keeps the shared manager from holding this Activity, and
        // it also sets the manager that HybridBroadCast.sendHybridBroadcast uses.
        mLocalBroadcastManager = HybridBroadCast.getLocalBroadcastManager(context.getApplicationContext());
        // A new receiver is created on every attach and bound to this view's web view.
        mBroadcastReceiver = new HybridBroadCast.HybridBroadcastReceiver(webView);
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HybridBroadCast.HYBRID_BROADCAST_ACTION);
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Fire hybrid event.
     *
     * @param eventName the event name
     * @param params    params
     */
    public void fireHybridEvent(String eventName, JSONObject params)
    {
        // Does nothing for a null or empty name; null params become an empty object.
        if (eventName == null || eventName.isEmpty() || webView == null)
            return;

        JSONObject args;
        if (params == null)
        {
            args = new JSONObject();
        } else
        {
            args = params;
        }

        // Same script as HybridBroadcastReceiver builds, but sent only to this view's page, with
        // no broadcast.
        webView.loadUrl("javascript:try{cordova.fireDocumentEvent(" + JSONObject.quote(eventName) + "," + args.toString() + ");}catch(e){}");
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        registerBroadcast();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Unregisters the receiver created by the most recent attach, so each attach and detach
        // stay paired.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Gets web view.
     *
     * @return the web view
     */
    public CordovaWebView getWebView()
    {
        return webView;
    }

    /**
     * Load url.
     *
     * @param url the url
     */
    public void loadUrl(String url)
    {
        // A null or empty url is ignored.
        if (webView != null && !TextUtils.isEmpty(url))
        {
            webView.loadUrl(url);
        }
    }

    /**
     * Reload.
     */
    public void reload()
    {
        if (webView != null)
        {
            webView.reload();
        }
    }

    /**
     * Clear cache.
     */
    public void clearCache()
    {
        // The argument true also clears the cache's disk files.
        webView.clearCache(true);
    }

    /**
     * Clear history.
     */
    public void clearHistory()
    {
        webView.clearHistory();
    }

    /**
     * Show web page.
     *
     * @param url           the url
     * @param openExternal  the open external
     * @param clearHistory  the clear history
     * @param params        the params
     */
    public void showWebPage(String url, boolean openExternal, boolean clearHistory, HashMap<String, Object> params)
    {
        webView.showWebPage(url, openExternal, clearHistory, params);
    }


    /**
     * Sets hybird view listener.
     *
     * @param hybirdViewListener the hybird view listener
     */
    public void setHybirdViewListener(IHybridViewListener hybirdViewListener)
    {
        mHybirdViewListener = hybirdViewListener;
    }

    /**
     * The interface Hybrid view listener.
     */
    public interface IHybridViewListener
    {

        /**
         * On message object.
         *
         * @param id   the id
         * @param data the data
         * @return the object
         */
        Object onMessage(String id, Object data);
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode)
    {
        // The plugin is remembered so onActivityResult can send the result back to it.
        this.activityResultCallback = command;
        // The current keepRunning value is saved before it may be turned off below.
        this.activityResultKeepRunning = this.keepRunning;
        mActivity.startActivityForResult(intent, requestCode);

        // If multitasking turned on, then disable it for activities that return results
        if (command != null)
        {
            this.keepRunning = false;
        }

    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin)
    {
        this.activityResultCallback = plugin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        LOG.d(TAG, "Incoming Result");
        Log.d(TAG, "Request code = " + requestCode);

        // 5173: file chooser, 3.7.2 returns its result through the CordovaPlugin given to startActivityForResult
        CordovaPlugin callback = activityResultCallback;
        // The stored plugin is not cleared after delivery, so a later result goes to the same
        // plugin unless setActivityResultCallback replaces it.
        if (callback != null)
        {
            LOG.d(TAG, "We have a callback to send this result to");
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Gets activity.
     *
     * @return the activity
     */
    @Override
    public Activity getActivity()
    {
        return mActivity;
    }

    /**
     * On message object.
     *
     * @param id   the id
     * @param data the data
     * @return the object
     */
    @Override
    public Object onMessage(String id, Object data)
    {
        // Returns null when no listener has been set.
        return mHybirdViewListener != null ? mHybirdViewListener.onMessage(id, data) : null;
    }

    /**
     * Gets thread pool.
     *
     * @return the thread pool
     */
    @Override
    public ExecutorService getThreadPool()
    {
        return threadPool;
    }

}
