/*
 * Serves as a web-page fragment on top of GMUBaseFragment, wrapping a WebView in a pull-to-refresh
 * container. onCreateContentView creates the container. During onInitPage, the page config sets
 * the pull texts and the title mode, and the input parameters supply the start page. Those
 * parameters come from the GMU config or from a JSON string in the arguments bundle. While
 * mWebView is still null, loadUrl only records mUrl, so the start page reaches the web view only
 * if it was assigned first. A page-load error message switches the view to a configured error
 * page.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuKeys;
import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：承载网页的GMU页面基类（下拉刷新容器 + WebView）
 * 子类在onCreateContentView中创建WebView, 放入mXPullRefreshView, 并赋给mWebView;
 * 页面初始化时加载入参startPage。
 */
public class CommonWebFragment extends GMUBaseFragment {

    private static final String TAG = CommonWebFragment.class.getSimpleName();

    /** 下拉刷新容器, 网页视图放在其中 */
    protected XPullRefreshView mXPullRefreshView;

    protected WebView mWebView;

    /** 当前加载的地址 */
    protected String mUrl;

    /** 使用自定义标题(入参title或配置disableHTMLTitle)时, 不用网页的标题 */
    protected boolean isUseCustomTitle = false;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The container starts with only its hidden header; page content is added later through
        // setContentView.
        mXPullRefreshView = new XPullRefreshView(getActivity());
        return mXPullRefreshView;
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();
        JSONObject config = mGmuConfig != null ? mGmuConfig.getConfig() : null;
        if (config != null) {
            // A missing key reads as false, so the web page's own title is used unless the config
            // disables it.
            isUseCustomTitle = config.optBoolean(GmuKeys.JSON_KEY_DISABLEHTMLTITLE);
            // Each text falls back to its default when its key is absent.
            mXPullRefreshView.setTexts(config.optString(GmuKeys.JSON_KEY_PULL_REFRESH_NORMAL_TEXT, "下拉刷新"),
                    config.optString(GmuKeys.JSON_KEY_PULL_REFRESH_READY_TEXT, "松开刷新"),
                    config.optString(GmuKeys.JSON_KEY_PULL_REFRESH_REFRESHING_TEXT, "正在刷新..."));
        }

        JSONObject inputParams = getInputParams();
        if (inputParams != null) {
            // A non-empty title parameter can only turn the custom title on; it never clears a
            // value set from the config.
            if (!TextUtils.isEmpty(inputParams.optString("title"))) {
                isUseCustomTitle = true;
            }
            String startPage = inputParams.optString("startPage");
            if (!TextUtils.isEmpty(startPage)) {
                // Called during init; if mWebView is not yet assigned, only mUrl is recorded.
                loadUrl(startPage);
            }
        }
    }

    /** 入参: gmu配置中的inputParams, 否则openGMU放入bundle的JSON串 */
    private JSONObject getInputParams() {
        // Parameters from the GMU config take precedence; the bundle is read only when they are
        // absent.
        if (mInputParam != null) {
            return mInputParam;
        }
        Bundle args = getArguments();
        // instanceof also rejects a null or non-String value, so only a String is parsed; invalid
        // JSON is logged and yields null.
        if (args != null && args.getSerializable("bundle_key_gmu_input_params") instanceof String) {
            try {
                return new JSONObject((String) args.getSerializable("bundle_key_gmu_input_params"));
            } catch (JSONException e) {
                LogUtils.e(TAG, "bad input params", e);
            }
        }
        return null;
    }

    /**
     * 网页是否已滚动到顶部, 为true时才可下拉刷新
     */
    public Boolean computeScrollVerticalDistance() {
        // Always false here, so the pull gesture is never intercepted unless a subclass overrides
        // this.
        return false;
    }

    public void loadUrl(String url) {
        mUrl = url;
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    public void setTitle(String title) {
        // Null or empty titles are ignored, so an existing title is not cleared.
        if (!TextUtils.isEmpty(title)) {
            super.setTitle(title);
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        // When the configured error URL and the web view both exist, the error page replaces the
        // failed page; the message is still passed to the superclass either way.
        if ("onReceivedError".equals(id) && mGmuConfig != null && mGmuConfig.getConfig() != null) {
            String errorPageUrl = mGmuConfig.getConfig().optString(GmuKeys.JSON_KEY_ERROR_PAGE_URL);
            if (!TextUtils.isEmpty(errorPageUrl) && mWebView != null) {
                mWebView.loadUrl(errorPageUrl);
            }
        }
        return super.onMessage(id, data);
    }

    /**
     * 页面自己的脚部布局(页面已销毁时为null)
     */
    @Override
    public LinearLayout getFooter() {
        // Returns null whenever mContainer is not a GMUBaseLayout.
        return mContainer instanceof GMUBaseLayout ? ((GMUBaseLayout) mContainer).getFooter() : null;
    }

    /**
     * 下拉刷新容器: 网页在顶部时下拉, 松开后重新加载网页
     */
    public class XPullRefreshView extends LinearLayout {

        /**
         * First child, at index 0; its height follows the drag distance.
         */
        private final TextView mHeaderView;
        /**
         * Minimum downward movement in pixels before a drag counts as a pull.
         */
        private final int mTouchSlop;
        /**
         * 60dp in pixels, e.g. 180 px at density 3.0. Dragging past it arms the refresh, and it is
         * also the header height while refreshing.
         */
        private final int mReadyDistance;
        private String mNormalText = "下拉刷新";
        private String mReadyText = "松开刷新";
        private String mRefreshingText = "正在刷新...";
        private float mDownY;
        private boolean mRefreshing = false;

        public XPullRefreshView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mReadyDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
            mHeaderView = new TextView(context);
            mHeaderView.setGravity(android.view.Gravity.CENTER);
            mHeaderView.setVisibility(View.GONE);
            // Starts at zero height; setHeaderHeight later changes this same LayoutParams object.
            addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        }

        void setTexts(String normal, String ready, String refreshing) {
            mNormalText = normal;
            mReadyText = ready;
            mRefreshingText = refreshing;
        }

        public void setContentView(View view) {
            // Keeps index 0, the header, and removes earlier content, so exactly one content view
            // follows it.
            if (getChildCount() > 1) {
                removeViews(1, getChildCount() - 1);
            }
            addView(view);
        }

        public void stopRefresh() {
            mRefreshing = false;
            setHeaderHeight(0);
        }

        /** 网页没有上拉加载更多, 收起头部即可 */
        public void stopLoadMore() {
            // While a refresh is in progress the header stays open; only stopRefresh closes it
            // then.
            if (!mRefreshing) {
                setHeaderHeight(0);
            }
        }

        private void setHeaderHeight(int height) {
            mHeaderView.getLayoutParams().height = height;
            // Hidden at zero height, so it takes no space.
            mHeaderView.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
            mHeaderView.requestLayout();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Records the start of every gesture; onTouchEvent measures from this same point.
                mDownY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing) {
                // The gesture is taken from the children only when it moves down by more than the
                // touch slop, no refresh is running, and the page reports being at the top.
                return ev.getY() - mDownY > mTouchSlop && Boolean.TRUE.equals(computeScrollVerticalDistance());
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Halves the finger movement for a damped pull, e.g. a 400 px drag shows a 200 px
            // header.
            int distance = (int) ((ev.getY() - mDownY) / 2);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // The header text switches to the ready text once the damped distance reaches
                    // mReadyDistance.
                    mHeaderView.setText(distance >= mReadyDistance ? mReadyText : mNormalText);
                    // Upward movement is clamped to 0, which collapses the header.
                    setHeaderHeight(Math.max(distance, 0));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releasing past the threshold holds the header at mReadyDistance and reloads
                    // the page. Further pulls are not intercepted until stopRefresh is called.
                    if (distance >= mReadyDistance && mWebView != null) {
                        mRefreshing = true;
                        mHeaderView.setText(mRefreshingText);
                        setHeaderHeight(mReadyDistance);
                        mWebView.reload();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                default:
                    // Every other event is consumed, so once intercepted the gesture stays with
                    // this view.
                    return true;
            }
        }
    }
}
