/*
 * Shows a web page in the inherited WebView and, when the config asks for it, adds a footer bar
 * for stepping through a list of entries, collecting, commenting and sharing. addFooterView picks
 * the list source from the "isFromPage" input parameter and starts DBAsyncTask queries. Their
 * results, and the HttpManager replies, come back as messages to mHandler, which fills
 * mDiscoverItems or mFavoritesItems, fixes mDiscoverIdx and refreshes the arrow and collect icons.
 * The comment badge compares the server count with a count saved in SharedPreferences under
 * parseUrl(mStartUrl). It also reads the runtime flag "isFromCommentPage", which pages set as they
 * hide and show. Stepping up or down opens a new web page carrying the new index and finishes the
 * current Activity.
 */
package com.wellebex.light.componentshow.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.app.HybridView;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.page.BaseActivity;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.dialog.GroupPopupDialog;
import com.wellebex.light.componentshow.dialog.IFootDialogCallback;
import com.wellebex.light.componentshow.dialog.IGroupPopupCallback;
import com.wellebex.light.componentshow.manager.DBManager;
import com.wellebex.light.componentshow.manager.DetectManager;
import com.wellebex.light.componentshow.manager.HttpManager;
import com.wellebex.light.componentshow.manager.async.DBAsyncTask;
import com.wellebex.light.componentshow.model.DiscoverItem;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.HttpUtil;
import com.wellebex.light.componentshow.util.ParserUtil;
import com.wellebex.light.componentshow.util.SharedPrefUtil;
import com.wellebex.light.componentshow.view.ImageSpanEx;
import com.wellebex.sharegmu.manager.ShareManager;
import com.wellebex.webgmu.WebGMUFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the page object for the hybrid framework. It also serves as the group dialog's callback:
 * callbackOperate receives the chosen group and starts the insert.
 */
public class WebPageFragment extends WebGMUFragment implements HybridView.IHybridViewListener, IFootDialogCallback,IGroupPopupCallback {

    private final static String TAG = WebPageFragment.class.getSimpleName();
    private final String ERROR_PAGE_URL = AppConfig.QII_LOCAL_PATH + "error.html";

    /**发现列表项*/
    private DiscoverItem mDiscoverItem;

    /**收藏列表项*/
    private FavoritesItem mFavoritesItem;

    /**滚动检测消息ID*/
    private final int touchEventId = -9983761;
    /**
     * mLastY is the scroll position at the last scroll-stop check. mDownY is the finger's y at
     * ACTION_DOWN, used to decide whether a move shows or hides the footer.
     */
    private int mLastY = 0;
    private int mDownY = 0;

    /**评论相关logo大小等信息*/
    private int REDPOINTMARGIN_TOP = 3;
    private int REDPOINT_NUMBER_TEXTSIZE = 6;
    private int REDPOINTMARGIN_LEFTORRIGHT = 4;
    private int REDPOINTMARGIN_LEFT_DEFAULT = 12;
    private TextView numTextView;//显示评论数
    private TextView mRedPointView = null;//有新评论时的红点
    /**
     * Stays null until showCommentButton or queryCommentNumber copies "startPage" into it. Before
     * that, parseUrl gives a null preference key.
     */
    private String mStartUrl; //当前加载的页面的url
    private int mCommentNumber; //根据url在服务器上得到的评论个数

    /**
     * A single index shared by all three list kinds. For favorite lists it comes from "list_idx".
     * For the discover list, updateCollectIcon finds it by matching the page URL.
     */
    private int mDiscoverIdx;  //当前页面在列表中的idx
    private GroupPopupDialog mGroupPopupDialog;

    private ArrayList<DiscoverItem> mDiscoverItems;
    private ArrayList<FavoritesItem> mFavoritesItems;

    /**获取页面描述信息 */
    private String mDescribe = "";

    private ImageView mUpArrowView, mDownArrowView;
    private TextView mCollectView;

    /**分组名*/
    private String mGroupName;
    /**分组名ID*/
    private String mGroupId;
    /**
     * Set to true only in addFooterView. onInVisible and queryCommentNumber use it to tell an
     * article page from a comment page.
     */
    private Boolean mHasFooterBar = false;

    /**
     * While true, the footer's collect button ignores clicks. mICollectStatus is kept equal to the
     * displayed icon state by setCollectIcon and decides whether a click adds or deletes.
     */
    private boolean mIsHasCollect = false;

    /**是否收藏*/
    private boolean mICollectStatus = false;

    /**
     * Written as favorites_share_type on every favorite row inserted from this page.
     */
    private String mShareType = "public";

    /**
     * updateUpAndDownIcon measures mDiscoverItems when this is 0 and mFavoritesItems for any other
     * value.
     */
    private int mDataType; //数据来源: 0 发现列表, 1 收藏列表, 2 公共收藏列表

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The base class builds the layout and mWebView. The bridge is registered as "local_obj"
        // so the script injected in onMessage can call InJavaScriptLocalObject.setContent.
        View layout = super.onCreateContentView(inflater, container, savedInstanceState);

        //开启js支持
        mWebView.getSettings().setJavaScriptEnabled(true);
        //设置js桥接对象
        mWebView.addJavascriptInterface( new InJavaScriptLocalObject(), "local_obj");

        // openNewPage always puts "no_amin_key" into the params it sends. A page opened by the up
        // and down arrows therefore replaces the old one without a transition animation.
        if(mGmuConfig != null && mGmuConfig.getInputParams().has("no_amin_key")) {
            getActivity().overridePendingTransition(0, 0);
        }
        return layout;
    }

    /**
     * 加载URL的内容
     *
     * @param url URL地址
     */
    @Override
    public void loadUrl(String url) {
        // Delegates the load unchanged and then logs the URL at debug level.
        super.loadUrl(url);
        LogUtils.d(TAG, "url:" + url);
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();
        // The footer is built right after the base initialization. Its DB queries are started from
        // there too.
        addFooterView();
    }

    /**
     * Returns false only when response is null, and true otherwise. context must be an Activity,
     * because both paths cast it, and bundle must be non-null. With containerId 0 a
     * FragmentWrapperActivity is started, told by class name to host this fragment, with the
     * response JSON as a string. Any other containerId places a WebPageFragment directly into that
     * container of the current Activity.
     */
    public static boolean openGMU(final Context context, JSONObject response, Bundle bundle) {
        boolean isOpenGMU = false;
        if(null != response) {
            // optInt returns 0 when the key is absent, so a response without containerId takes the
            // new-Activity path.
            int containerId = response.optInt("containerId");
            if(0 == containerId) {
                //直接启动FragmentWrapperActivity页面
                Activity activity = (Activity) context;
                Intent intent = new Intent();
                intent.setClass(activity, FragmentWrapperActivity.class);
                bundle.putString("bundle_key_fragment_class", WebPageFragment.class.getName());
                if(null != response) {
                    bundle.putSerializable("bundle_key_gmu_input_params", response.toString());
                }

                intent.putExtras(bundle);
                activity.startActivity(intent);

                isOpenGMU = true;
            } else {
                String url = response.optString("startPage");
                String pageId = response.optString("pageid");
                // Example: two responses with the same startPage but pageid "a" and "b" get two
                // cached fragments. Without a pageid, both would share the single fragment keyed
                // by the URL.
                if(null == pageId || pageId.isEmpty()) {//多个页面使用同一个url,但内容不同,pageId加已做区分
                    pageId = url;
                }
                // A fragment found in the cache keeps the arguments it was given when created.
                // Only a newly created fragment receives this response as its input parameters.
                WebPageFragment webfragment = (WebPageFragment) GmuManager.getInstance().
                        getPageObjectFromGmuHasMap(pageId);
                if(null == webfragment) {
                    webfragment = new WebPageFragment();
                    if(null == webfragment) {
                        return isOpenGMU;//跳转页面失败
                    }

                    GmuManager.getInstance().savePageObjectToGmuHashMap(pageId, webfragment);
                    webfragment.setPageId(pageId);
                    bundle.putSerializable("bundle_key_gmu_input_params",
                            response.toString());
                    webfragment.setArguments(bundle);
                }

                FragmentManager fragmentManager = ((Activity)context).getFragmentManager();
                FragmentTransaction trans = fragmentManager.beginTransaction();
                // replace removes whatever fragment the container holds. attach re-attaches the
                // fragment in case a cached instance had been detached earlier.
                trans.replace(containerId, webfragment, "fragmentOnActivityResultTag");
                trans.attach(webfragment);
                trans.commit();

                isOpenGMU = true;
            }
        }

        return isOpenGMU;
    };

    /**
     * 页面开始显示时调用
     */
    @Override
    public void onVisible() {
        // Runs only for pages hosted by a BaseActivity and registered in PageManager. Each time
        // the page becomes visible, it re-queries the comment count, re-decides the close button
        // and hands the clipboard check to DetectManager with this page as the callback.
        super.onVisible();
        if(getActivity() instanceof BaseActivity) {
            if(PageManager.getInstance().containPage(this)) {
                try {
                    queryCommentNumber();

                    // The close button needs both the "showCloseButton" flag and back history in
                    // the WebView, so the first page loaded in it never shows the button.
                    if(null != mGmuConfig && null != mGmuConfig.getConfig() &&
                            mGmuConfig.getConfig().has("showCloseButton") &&
                            mGmuConfig.getConfig().getBoolean("showCloseButton") &&
                            mWebView.canGoBack()) {
                        showCloseButton(true);
                    } else {
                        showCloseButton(false);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "onVisible: " + Log.getStackTraceString(e));
                }

                DetectManager.getInstance().checkUrlChangeOfClipboard(getActivity());
                DetectManager.getInstance().setCallback(this);
            }
        }
    }

    /**
     * 页面不再显示时调用
     */
    @Override
    public void onInVisible() {
        super.onInVisible();

        // A page without a footer counts as the comment page. Leaving it sets "isFromCommentPage"
        // to "true", so the article page shown next clears its red badge and saves the new count
        // in showCommentNumber. Leaving a footer page sets the flag to "false".
        if(mHasFooterBar) {
            AppConfig.setRuntimeConfig("isFromCommentPage", "false");
        } else {
            AppConfig.setRuntimeConfig("isFromCommentPage", "true");
        }
    }

    /**
     * 显示分享图标
     *
     * @param show true: 显示
     */
    @Override
    public void showShareButton(boolean show) {
        // The button's text becomes the share bitmap drawn through imageToSpan. The image is set
        // whether or not the button ends up visible.
        getHeader().getRightBtn1().setText(imageToSpan(
                BitmapFactory.decodeResource(getResources(), R.drawable.share_icon), ImageSpan.ALIGN_BOTTOM));
        getHeader().getRightBtn1().setContentDescription(getString(R.string.share));
        if(show) {
            getHeader().getRightBtn1().setVisibility(View.VISIBLE);
        } else {
            getHeader().getRightBtn1().setVisibility(View.GONE);
        }
    }

    /**
     * show/hide comment button and current page has comment,then show.
     *
     * @param show
     */
    public void showCommentButton(boolean show) {
        // Header variant of queryCommentNumber. When shown, the button triggers a server query
        // whose result reaches showCommentNumber through mHandler.
        if (show) {
            getHeader().getRightBtn2().setVisibility(View.VISIBLE);

            //可能是从评论页返回本页,不需要设置
            if (!AppConfig.getRuntimeConfig("isFromCommentPage").equals("true")) {
                AppConfig.setRuntimeConfig("isFromCommentPage", "false");
            }
        } else {
            getHeader().getRightBtn2().setVisibility(View.GONE);

            //当前页没有右边第二个按钮时为评论页
            AppConfig.setRuntimeConfig("isFromCommentPage", "true");
        }

        getHeader().getRightBtn2().setText(imageToSpan(
                BitmapFactory.decodeResource(getResources(), R.drawable.comment_icon), ImageSpan.ALIGN_BOTTOM));
        getHeader().getRightBtn2().setContentDescription(getString(R.string.comment));

        if (show) {
            if (null != mGmuConfig && mGmuConfig.getInputParams().has("startPage")) {
                try {
                    mStartUrl = mGmuConfig.getInputParams().getString("startPage");
                } catch(JSONException e) {
                    LogUtils.e(TAG, "showCommentButton: " + Log.getStackTraceString(e));
                }
            }
            // The count returns as Consts.HTTP_QUERY_COMMENTS_NUMBER with "key_comments_number" in
            // the message data.
            HttpManager.getInstance().queryCommentsNumber(mHandler, mStartUrl, 0);
        }
    }

    /**
     * Called from onVisible. A page with a footer refreshes mStartUrl from "startPage" and asks
     * the server for the comment count. A page without one only marks itself as the comment page.
     */
    public void queryCommentNumber() {
        if (mHasFooterBar) {
            //可能是从评论页返回本页,不需要设置
            if(!AppConfig.getRuntimeConfig("isFromCommentPage").equals("true")){
                AppConfig.setRuntimeConfig("isFromCommentPage", "false");
            }

            if (null != mGmuConfig && mGmuConfig.getInputParams().has("startPage")) {
                try {
                    mStartUrl = mGmuConfig.getInputParams().getString("startPage");
                } catch(JSONException e) {
                    LogUtils.e(TAG, "queryCommentNumber: " + Log.getStackTraceString(e));
                }
            }
            HttpManager.getInstance().queryCommentsNumber(mHandler, mStartUrl, 0);
        } else {
            //当前页没有底部bar时视为评论页
            AppConfig.setRuntimeConfig("isFromCommentPage", "true");
        }
    }

    /**
     * Example: with 5 saved and 7 on the server, the counter shows "7". The badge shows " 2 "
     * unless the flag is "true"; in that case 7 is saved and the badge is cleared instead. With
     * 150 on the server and 20 saved, the counter and the badge both show 99+. A server count at
     * or below the saved one clears the badge and leaves the saved value unchanged.
     */
    public void showCommentNumber(int commentNumber) {
        int localCommentNum = SharedPrefUtil.getInt(PinkeApplication.getInstance().
                getApplicationContext(), parseUrl(mStartUrl), 0);
        boolean bShowRedPoint = false;
        mCommentNumber = commentNumber;
        // The saved value is the count the user last saw. It is written by onCommentClicked or by
        // the branch below.
        bShowRedPoint = (mCommentNumber > localCommentNum);
        if(mCommentNumber == 0) {
            numTextView.setText("");
        } else if(mCommentNumber > 99) {
            numTextView.setText("99+");
        } else {
            numTextView.setText("" + mCommentNumber);
        }

        //没有新评论不显示红点
        if (bShowRedPoint && !"true".equals(AppConfig.getRuntimeConfig("isFromCommentPage")) ) {
            if(mCommentNumber - localCommentNum > 99) {
                mRedPointView.setText(" 99+ ");
            } else {
                mRedPointView.setText(" " + (mCommentNumber - localCommentNum) + " ");
            }
            return;
        } else if(bShowRedPoint && "true".equals(AppConfig.getRuntimeConfig("isFromCommentPage")) ) {
            SharedPrefUtil.putInt(PinkeApplication.getInstance().getApplicationContext(), parseUrl(mStartUrl), mCommentNumber);
            mRedPointView.setText("");
            return;
        } else if(!bShowRedPoint){
            mRedPointView.setText("");
            return;
        }

    }

    /**
     * Right1按钮点击事件
     *
     * @param view 按钮View
     */
    @Override
    public void onRight1ButtonClicked(View view) {
        // First step of the share chain. The static HTML of the current URL comes back as
        // HTTP_GET_STATIC_HTML, and the handler then searches it for an image to share.
        HttpManager.getInstance().fetchStaticHtml(mWebView.getUrl(), mHandler);
    }

    /**
     * The four-character placeholder is covered entirely by one image span, so the TextView shows
     * only the bitmap. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
     */
    private SpannableString imageToSpan(Bitmap bitmap, int verticalAlignment) {
        ImageSpanEx imgSpan =  new ImageSpanEx(getActivity(), bitmap, verticalAlignment);
        String str = "icon";
        SpannableString spanString = new SpannableString(str);
        spanString.setSpan(imgSpan, 0, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * The description is the first 60 characters delivered by the JavaScript bridge, or an empty
     * string if none arrived yet.
     */
    private void startShare(Bitmap imgSrc) {
        String title = getHeader().getTitle().toString();
        String url = mWebView.getUrl();
        String desc = mDescribe;
        ShareManager.getInstance().setShareParams(getActivity(), title, url, desc, imgSrc);
        ShareManager.getInstance().showShareDialog();
    }

    /**
     * A plain Handler binds to the Looper of the thread that creates the fragment. It receives
     * scroll polls, HttpManager replies and DBAsyncTask results, all told apart by msg.what.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {

                //滚动停止检测
                case touchEventId:
                    // Polls every 50 ms after the finger lifts. Scrolling counts as stopped when
                    // the position matches the previous sample. Example: a sample at 400 after a
                    // stored 0 reschedules and stores 400; the next sample at 400 calls
                    // handleStop.
                    if (mLastY == mWebView.getScrollY()) {
                        handleStop();
                        break;
                    }
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(touchEventId), 50);
                    mLastY = mWebView.getScrollY();
                    break;

                //动态查询评论数完毕
                case Consts.HTTP_QUERY_COMMENTS_NUMBER:
                    int commentNumber = msg.getData().getInt("key_comments_number", 0);
                    showCommentNumber(commentNumber);
                    break;

                //fetch完毕
                case Consts.HTTP_GET_STATIC_HTML:
                    // Image tags are pulled from the HTML and reduced to their source URLs.
                    // HttpManager then checks them and replies with HTTP_GET_VALID_IMAGE, carrying
                    // the usable URLs in msg.obj.
                    String staticHtml = msg.getData().getString("key_static_html");
                    List<String> allImg = HttpUtil.getImageUrl(staticHtml);
                    List<String> queryUrl = HttpUtil.getImageSrc(allImg);
                    HttpManager.getInstance().getHttpValidImageUrl(queryUrl, mHandler, Consts.HTTP_GET_VALID_IMAGE);
                    break;
                case Consts.HTTP_GET_VALID_IMAGE:
                    List<String> imageUrls = (List<String>) msg.obj;
                    // Without a usable image, a URL recognized by HttpUtil shares its matching
                    // icon. Any other page shares a screenshot of the visible part of the WebView.
                    if(null == imageUrls || imageUrls.size() <= 0){
                        Boolean bMatch = HttpUtil.isSpecificSourceUrl(mWebView.getUrl());
                        if(bMatch) {
                            Bitmap bitmap = ((BitmapDrawable)HttpUtil.urlMatchIcon(getActivity(), mWebView.getUrl())).getBitmap();
                            startShare(bitmap);
                            return;
                        }

                        int width = mWebView.getWidth();
                        int height = mWebView.getHeight();
                        Bitmap shareImage = Bitmap.createBitmap(width, height,
                                Bitmap.Config.ARGB_4444);
                        Canvas c = new Canvas(shareImage);
                        // Shifting the canvas by the negative scroll offsets draws the currently
                        // visible content at the bitmap's origin. Example: with scrollY 800 and a
                        // height of 1500, content rows 800 to 2299 fill the bitmap.
                        c.translate(-mWebView.getScrollX(), -mWebView.getScrollY());
                        mWebView.draw(c);

                        startShare(shareImage);

                    }else {
                        // Only the first usable image is downloaded. It returns as
                        // HTTP_GET_FIRST_URL_ICON with the bitmap under "icon_bitmap".
                        HttpManager.getInstance().getHttpImage(imageUrls.get(0), mHandler, Consts.HTTP_GET_FIRST_URL_ICON);
                    }
                    break;
                case Consts.HTTP_GET_FIRST_URL_ICON:
                    Bitmap iconBitmap = msg.getData().getParcelable("icon_bitmap");
                    startShare(iconBitmap);
                    break;

                //收藏列表查询完毕
                case Consts.DB_OPEN_COLLECT_ITEM:
                case Consts.DB_QUERY_DEFAULT_FAVORITE_ITEM:
                    // The list is sorted before the arrows are drawn, so mDiscoverIdx (taken from
                    // "list_idx") refers to the sorted order.
                    mFavoritesItems = (ArrayList<FavoritesItem>)msg.obj;
                    if(null != mFavoritesItems && !mFavoritesItems.isEmpty()){
                        sortCorrespondingGroup(mFavoritesItems);

                    }
                    updateUpAndDownIcon();
                    break;

                //收藏添加完毕
                case Consts.DB_ADD_FAVORITE_CONTENT_VALUES:
                case Consts.DB_ADD_FAVORITE_BY_DISCOVERY_ITEM:
                    setCollectIcon(true);
                    AppConfig.setRuntimeConfig("group_need_update", "true");
                    break;

                //收藏删除完毕
                case Consts.DB_DELETE_FAVORITE_ITEM:
                    AppConfig.setRuntimeConfig("group_need_update", "true");
                    setCollectIcon(false);
                    break;

                //发现列表查询完毕
                case Consts.DB_QUERY_ALL_DAILY_DISCOVERY:
                case Consts.DB_QUERY_DISCOVERY_TOP:
                    // updateCollectIcon runs first because it sets mDiscoverIdx by URL.
                    // updateUpAndDownIcon then needs that index.
                    mDiscoverItems = (ArrayList<DiscoverItem>) msg.obj;
                    updateCollectIcon();

                    updateUpAndDownIcon();
                    break;

                //公共收藏列表查询完毕
                case Consts.DB_QUERY_PUBLIC_FAVORITE_ITEM:
                    // The collect state is taken from whether the entry at the page's index
                    // already exists in the favorites table. That entry also becomes
                    // mFavoritesItem, which addFavoriteByPublic and deleteToFav use. An index
                    // outside the list leaves the icon and mFavoritesItem unchanged.
                    mFavoritesItems = (ArrayList<FavoritesItem>) msg.obj;
                    if(mDiscoverIdx < mFavoritesItems.size()){
                        if(DBManager.getInstance().isFavoriteExist(mFavoritesItems.get(mDiscoverIdx).getTitle(), mFavoritesItems.get(mDiscoverIdx).getUrl())) {
                            setCollectIcon(true);
                            mIsHasCollect = true;
                            mICollectStatus = true;
                        }else{
                            setCollectIcon(false);
                            mIsHasCollect = false;
                            mICollectStatus = false;
                        }
                        mFavoritesItem = mFavoritesItems.get(mDiscoverIdx);
                    }
                    updateUpAndDownIcon();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理页面消息
     */
    @Override
    public Object onMessage(String key, Object value) {
        // After each page load, the script from ParserUtil is evaluated in the page and its result
        // is passed to local_obj.setContent, which updates the share description. The close-button
        // rule from onVisible is then applied again, because canGoBack may have changed.
        if("onPageFinished".equals(key)) {
            if(null != mWebView.getUrl()) {
                mWebView.loadUrl("javascript:window.local_obj.setContent(" + ParserUtil.getElementContent(mWebView.getUrl()) + ");");
            }

            //判断当前页面是否是浏览器的主页面（即非另外打开新页面产生的页面），只有主页面才需要显示关闭按钮
            if(getActivity() instanceof BaseActivity) {
                if(PageManager.getInstance().containPage(this)) {
                    //判断页面是否需要显示关闭按钮
                    try{
                        if(null != mGmuConfig && null != mGmuConfig.getConfig() &&
                                mGmuConfig.getConfig().has("showCloseButton") &&
                                mGmuConfig.getConfig().getBoolean("showCloseButton") &&
                                mWebView.canGoBack()) {
                            showCloseButton(true);
                        } else {
                            showCloseButton(false);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "onMessage: " + Log.getStackTraceString(e));
                    }
                }
            }
        }

        return super.onMessage(key, value);
    }

    class InJavaScriptLocalObject {
        /**
         * 接收页面内容，截取作为描述
         * @param html 页面内容
         */
        @JavascriptInterface
        public void setContent(String html) {
            if(!TextUtils.isEmpty(html)) {
                // Example: a 200-character text keeps characters 0 to 59, and a 10-character text
                // is kept whole. A null or empty value leaves the previous description in place.
                mDescribe = html.substring(0, Math.min(60, html.length()));
            }
        }
    }

    /**
     * Sorts in place, newest-first style. Top entries come first, then higher unique numbers, then
     * later dates. Example: (top 1, number 5), (top 0, number 9), (top 1, number 7) become (1,7),
     * (1,5), (0,9).
     */
    public void sortCorrespondingGroup(ArrayList<FavoritesItem> list){
        Collections.sort(list, new Comparator<FavoritesItem>() {

            @Override
            public int compare(FavoritesItem lhs, FavoritesItem rhs) {
                if (lhs.getIsTop() != rhs.getIsTop()) {
                    return resultDownCp(lhs.getIsTop(), rhs.getIsTop());
                } else if (lhs.getUniqueNumber() != rhs.getUniqueNumber()) {
                    return resultDownCp(lhs.getUniqueNumber(), rhs.getUniqueNumber());
                } else {
                    return resultDownCp(lhs.getDate(), rhs.getDate());
                }

            }

            // Returns -1 when the first value is larger, which places larger values earlier.
            int resultDownCp(long num1, long num2) {
                if (num1 > num2) {
                    return -1;
                }else if (num1 < num2) {
                    return 1;
                }
                return 0;
            }

            int resultUpCp(long num1, long num2) {
                if (num1 > num2) {
                    return 1;
                }else if (num1 < num2) {
                    return -1;
                }
                return 0;
            }

        });

    }

    /**
     * Opens the server's "/comment" page with the start URL encoded as the "url" parameter, so
     * characters such as ':' '/' '?' become %3A, %2F, %3F. The one-argument URLEncoder.encode uses
     * the platform default charset.
     */
    public void onCommentClicked() {
        if (null != mGmuConfig && mGmuConfig.getInputParams().has("startPage")) {
            JSONObject jsonObject = new JSONObject();
            try {
                String url = com.wellebex.gmubase.network.HttpPostManager.getServerUrl(getActivity()) + "/comment";
                String param = "url=" + URLEncoder.encode(mGmuConfig.getInputParams().getString("startPage"));
                jsonObject.put("startPage",  url + "?" +param);
                jsonObject.put("title", getString(R.string.comment));
            }catch (JSONException e){
                LogUtils.e(TAG, "onCommentClicked: "+Log.getStackTraceString(e));
            }
            GmuManager.getInstance().openGmu(getActivity(), "gmu://comment", jsonObject, null);
            // Saving the current count marks these comments as seen, so the badge starts from this
            // number when the page is shown again.
            SharedPrefUtil.putInt(PinkeApplication.getInstance().getApplicationContext(), parseUrl(mStartUrl), mCommentNumber);
        }
    }

    /**
     * An entry not yet collected opens the group chooser, whose choice leads through
     * callbackOperate to addToFavorite. An entry already collected is deleted from favorites.
     */
    public void onCollectClicked(){
        //如果没有收藏（点击收藏按钮），否则（已收藏点击表示取消收藏）
        if(!mICollectStatus){
            selectGroupPopupWindow();
        }else{
            deleteToFav();
        }
        return;
    }

    /**
     * Moves one entry back in the list that matches "isFromPage" and opens it, which finishes this
     * Activity. At index 0, or with an index past the list end, nothing happens. An "isFromPage"
     * value naming none of the three list screens is ignored.
     */
    public void onUpCliched(){
        if(null != mGmuConfig && mGmuConfig.getInputParams().has("isFromPage")) {
            try{
                if(mGmuConfig.getInputParams().getString("isFromPage").
                        equals(DiscoverListFragment.class.getName())){

                    if(mDiscoverIdx > 0 && mDiscoverIdx < mDiscoverItems.size()){
                        mDiscoverIdx--;
                        String url = mDiscoverItems.get(mDiscoverIdx).getUrl();
                        String title = mDiscoverItems.get(mDiscoverIdx).getTitle();
                        openNewPage(title, url);

                    }
                }else if(mGmuConfig.getInputParams().getString("isFromPage").
                        equals(FavoritesListFragment.class.getName())){
                    if(mDiscoverIdx > 0 && mDiscoverIdx < mFavoritesItems.size()){
                        mDiscoverIdx--;
                        String url = mFavoritesItems.get(mDiscoverIdx).getUrl();
                        String title = mFavoritesItems.get(mDiscoverIdx).getTitle();
                        openNewPage(title, url);

                    }
                }else if(mGmuConfig.getInputParams().getString("isFromPage").
                        equals(PublicFavListFragment.class.getName())) {
                    if(mDiscoverIdx > 0 && mDiscoverIdx < mFavoritesItems.size()){
                        mDiscoverIdx--;
                        String url = mFavoritesItems.get(mDiscoverIdx).getUrl();
                        String title = mFavoritesItems.get(mDiscoverIdx).getTitle();
                        openNewPage(title, url);

                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: with 5 entries and index 3, entry 4 is opened; at index 4 nothing happens. Only the
     * discover branch also stores the new entry in mDiscoverItem.
     */
    public void onDownCliched(){
        if(null != mGmuConfig && mGmuConfig.getInputParams().has("isFromPage")) {
            try{
                if(mGmuConfig.getInputParams().getString("isFromPage").
                        equals(DiscoverListFragment.class.getName())){

                    if(mDiscoverIdx < mDiscoverItems.size() - 1){
                        mDiscoverIdx++;
                        mDiscoverItem = mDiscoverItems.get(mDiscoverIdx);
                        String url = mDiscoverItem.getUrl();
                        String title = mDiscoverItem.getTitle();
                        openNewPage(title, url);

                    }
                }else if(mGmuConfig.getInputParams().getString("isFromPage").
                        equals(FavoritesListFragment.class.getName())){
                    if(mDiscoverIdx < mFavoritesItems.size() - 1){
                        mDiscoverIdx++;
                        String url = mFavoritesItems.get(mDiscoverIdx).getUrl();
                        String title = mFavoritesItems.get(mDiscoverIdx).getTitle();
                        openNewPage(title, url);

                    }
                }else if(mGmuConfig.getInputParams().getString("isFromPage").
                        equals(PublicFavListFragment.class.getName())) {
                    if(mDiscoverIdx < mFavoritesItems.size() - 1){
                        mDiscoverIdx++;
                        String url = mFavoritesItems.get(mDiscoverIdx).getUrl();
                        String title = mFavoritesItems.get(mDiscoverIdx).getTitle();
                        openNewPage(title, url);

                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The new page inherits the list context. "list_idx" is sent as the updated mDiscoverIdx, and
     * only when this page received one. The current Activity is finished right after the open
     * call, so stepping does not stack pages. An empty URL does nothing.
     */
    private void openNewPage(String title, String url){
        try{
            if(!TextUtils.isEmpty(url)){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", title);
                jsonObject.put("startPage",  url);

                if(null != mGmuConfig && mGmuConfig.getInputParams().
                        has("isFromPage")){
                    jsonObject.put("isFromPage",
                            mGmuConfig.getInputParams().getString("isFromPage"));
                }
                if(null != mGmuConfig && mGmuConfig.getInputParams().
                        has("fromPage_type")){
                    jsonObject.put("fromPage_type",
                            mGmuConfig.getInputParams().getString("fromPage_type"));
                }
                if(null != mGmuConfig && mGmuConfig.getInputParams().has("list_idx")){
                    jsonObject.put("list_idx", mDiscoverIdx);
                }

                jsonObject.put("no_amin_key", true);
                GmuManager.getInstance().openGmu(getActivity(), "gmu://web", jsonObject, null);
                getActivity().finish();
            }


        }catch (JSONException e){
            LogUtils.e(TAG, "openNewPage: "+Log.getStackTraceString(e));
        }
    }

    /**
     * The bar is fixed at 50 dp. The views it binds are also used by showCommentNumber,
     * setCollectIcon and updateUpAndDownIcon, so those rely on this having run.
     */
    protected View createFooterView() {

        int height = GmuUtils.dip2px(getActivity(), 50.0F);
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.web_tarbar_layout, null);
        footView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        mUpArrowView = (ImageView)footView.findViewById(R.id.Foot_up);
        mDownArrowView = (ImageView)footView.findViewById(R.id.Foot_down);
        RelativeLayout commentView = (RelativeLayout) footView.findViewById(R.id.Foot_commentArea);
        mRedPointView = (TextView) footView.findViewById(R.id.Foot_new);
        numTextView = (TextView) footView.findViewById(R.id.Foot_Num);
        ImageView shareView = (ImageView)footView.findViewById(R.id.Foot_share);
        mCollectView = (TextView) footView.findViewById(R.id.Foot_collects);

        mUpArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpCliched();
            }});

        mDownArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownCliched();
            }});

        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentClicked();
            }});

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRight1ButtonClicked(v);
            }});

        mCollectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mIsHasCollect){
                    onCollectClicked();
                }
            }});

        return footView;
    }


    /**
     * Does nothing unless the config's "showFootBar" is true. The list query is chosen by
     * "isFromPage". If that key is absent, getString throws, the catch logs it and the scroll
     * listener is not installed, while the footer stays visible.
     */
    public void addFooterView() {
        try {
            if(null != mGmuConfig && null != mGmuConfig.getConfig() &&
                    mGmuConfig.getConfig().has("showFootBar") &&
                    mGmuConfig.getConfig().getBoolean("showFootBar")) {
                View view = createFooterView();
                getFooter().addView(view);
                //显示BottomBar
                getFooter().setVisibility(View.VISIBLE);
                mHasFooterBar = true;

                mGroupPopupDialog = new GroupPopupDialog(getActivity());

                if(mGmuConfig.getInputParams().getString("isFromPage").
                        equals(DiscoverListFragment.class.getName())){

                    // For the discover list the index is not passed in. The query result is
                    // searched for the page URL in updateCollectIcon.
                    if(mGmuConfig.getInputParams().has("fromPage_type") &&
                            "TOP".equals(mGmuConfig.getInputParams().getString("fromPage_type"))){
                        DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_DISCOVERY_TOP).execute();
                    }else{
                        DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_ALL_DAILY_DISCOVERY).execute();
                    }
                    mDataType = 0;
                }else if(mGmuConfig.getInputParams().getString("isFromPage").
                        equals(FavoritesListFragment.class.getName())){
                    // Pages opened from the user's favorites start as collected, with clicks
                    // blocked. The saved "group_tag" decides between the default favorites query
                    // and a query for that group id.
                    if(null != mGmuConfig && mGmuConfig.getInputParams().has("list_idx")){
                        mDiscoverIdx = mGmuConfig.getInputParams().getInt("list_idx");
                    }else{
                        mDiscoverIdx = 0;
                    }
                    mFavoritesItems = new ArrayList<>();
                    mIsHasCollect = true;
                    mDataType = 1;
                    setCollectIcon(true);

                    String grounpTag = SharedPrefUtil.getString(getActivity(), "group_tag", "");
                    if(getString(R.string.defaults).equals(grounpTag)){
                        DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_DEFAULT_FAVORITE_ITEM).execute();
                    }else{
                        GroupItem groupItem = new GroupItem();
                        if(null != groupItem){
                            groupItem.setGroupId(grounpTag);
                        }
                        DBAsyncTask.getNewInstance(mHandler, Consts.DB_OPEN_COLLECT_ITEM).execute(groupItem);
                    }
                }else if(mGmuConfig.getInputParams().getString("isFromPage").
                        equals(PublicFavListFragment.class.getName())) {
                    // The public list takes its index from "list_idx", defaulting to 0. Its
                    // collect state is decided once the DB_QUERY_PUBLIC_FAVORITE_ITEM result
                    // arrives.
                    if(mGmuConfig.getInputParams().has("list_idx")){
                        mDiscoverIdx = mGmuConfig.getInputParams().getInt("list_idx");
                    }else{
                        mDiscoverIdx = 0;
                    }
                    mDataType = 2;
                    mFavoritesItems = new ArrayList<>();
                    DBAsyncTask.getNewInstance(mHandler, Consts.DB_QUERY_PUBLIC_FAVORITE_ITEM).execute();
                }



                // Installed only on footer pages, since the touch handling shows and hides the
                // footer.
                setScrollChangeListenter();
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "addFooterView: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Only the icons change; the click handlers check the bounds themselves. Example with 5
     * entries: index 0 disables up, index 4 disables down, index 2 enables both. With fewer than 2
     * entries both are disabled.
     */
    private void updateUpAndDownIcon(){
        int size;
        if(mDataType == 0){
            if(null != mDiscoverItems){
                size = mDiscoverItems.size();
            }else {
                size = 0;
            }
        }else{
            if(null != mFavoritesItems){
                size = mFavoritesItems.size();
            }else{
                size = 0;
            }
        }
        if(size < 2){
            mUpArrowView.setImageResource(R.drawable.up_arrow_disable_icon);
            mDownArrowView.setImageResource(R.drawable.down_arrow_disable_icon);
        }else if(mDiscoverIdx == 0){
            mUpArrowView.setImageResource(R.drawable.up_arrow_disable_icon);
            mDownArrowView.setImageResource(R.drawable.down_arrow2_icon);
        }else if(mDiscoverIdx == size - 1){
            mUpArrowView.setImageResource(R.drawable.up_arrow2_icon);
            mDownArrowView.setImageResource(R.drawable.down_arrow_disable_icon);
        }else{
            mUpArrowView.setImageResource(R.drawable.up_arrow2_icon);
            mDownArrowView.setImageResource(R.drawable.down_arrow2_icon);
        }
    }

    /**转义SQL字符串字面量中的单引号*/
    private static String escapeSqlValue(String value) {
        // Doubling each quote lets the value sit inside a single-quoted SQL literal, so it's
        // becomes it''s. Null is returned as is, and string concatenation then renders it as the
        // text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks up the stored row matching the current entry's URL and title, and expects at least one
     * match. It deletes the first match and then refreshes that row's group description. The
     * delete's completion message resets the collect icon through mHandler.
     */
    private void deleteToFav(){
        try{
            if(null != mGmuConfig && mGmuConfig.getInputParams().has("isFromPage")
                    && mGmuConfig.getInputParams().getString("isFromPage").
                    equals(DiscoverListFragment.class.getName())){
                String where = "favorites_url" + "=" + "'"
                        + escapeSqlValue(mDiscoverItem.getUrl()) + "'" +" and " + "favorites_title" + "=" + "'" + escapeSqlValue(mDiscoverItem.getTitle()) + "'";
                FavoritesItem favoritesItem = DBManager.getInstance().queryFavorites(where).get(0);
                DBAsyncTask.getNewInstance(mHandler, Consts.DB_DELETE_FAVORITE_ITEM).execute(favoritesItem);
                DBAsyncTask.getNewInstance(mHandler, Consts.DB_UPDATE_GROUP_DESC_AFTER_DELETE).execute(favoritesItem.getGroupId());
            }else if(null != mGmuConfig && mGmuConfig.getInputParams().has("isFromPage")
                    && mGmuConfig.getInputParams().getString("isFromPage").
                    equals(PublicFavListFragment.class.getName())){
                String where = "favorites_url" + "=" + "'"
                        + escapeSqlValue(mFavoritesItem.getUrl()) + "'" +" and " + "favorites_title" + "=" + "'" + escapeSqlValue(mFavoritesItem.getTitle()) + "'";
                FavoritesItem favoritesItem = DBManager.getInstance().queryFavorites(where).get(0);
                DBAsyncTask.getNewInstance(mHandler, Consts.DB_DELETE_FAVORITE_ITEM).execute(favoritesItem);
                DBAsyncTask.getNewInstance(mHandler, Consts.DB_UPDATE_GROUP_DESC_AFTER_DELETE).execute(favoritesItem.getGroupId());
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the group list only when it is not already open. The confirm button adds a new group,
     * with a zero-count description and operate "finish", to the dialog's adapter and clears the
     * input. The dialog is dismissed before the button id is checked, so any click reaching this
     * listener closes it.
     */
    private void selectGroupPopupWindow() {
        if(!mGroupPopupDialog.isShowing()) {
            mGroupPopupDialog.setCallback(this);
            mGroupPopupDialog.setConfirmBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mGroupPopupDialog.dismissPopupDialog();

                    switch (view.getId()) {
                        case R.id.popup_confirm_btn:
                            String groupName = mGroupPopupDialog.getInputGroupText();
                            GroupItem groupItem = new GroupItem();
                            groupItem.setName(groupName);
                            groupItem.setDesc(String.format(getActivity().
                                    getString(R.string.collects), 0));
                            groupItem.setUpdateTime(System.currentTimeMillis());

                            groupItem.setOperate("finish");
                            //添加新分组数据
                            mGroupPopupDialog.getAdapter().addGroupData(groupItem);
                            mGroupPopupDialog.clearInputGroupText();
                            break;
                    }
                }
            });
            mGroupPopupDialog.showGroupList();
        }
    }

    @Override
    public void callbackOperate(Object params) {
        // A null choice means the default group: an empty id plus the localized default name.
        GroupItem groupItem = (GroupItem)params;
        if(null != groupItem){
            mGroupId = groupItem.getGroupId();
            mGroupName = groupItem.getName();
        }else{
            mGroupId = "";
            mGroupName = getActivity().getString(R.string.defaults);
        }
        addToFavorite();
    }

    @Override
    public void footCallbackOperate(Bundle bundle) {
        GmuManager.getInstance().openGmu(getActivity(), "gmu://fav_add", null, bundle);
    }

    /**
     * Uses one timestamp for the date, both ordering numbers, the update time and the share time.
     * With is_top 0, a newly added row therefore sorts first among non-top rows in
     * sortCorrespondingGroup. The version text is set only for type "0": app status "3" maps to
     * the release string and any other status to the beta string.
     */
    private void addFavoriteByDiscover(DiscoverItem item) {
        if(null != item) {
            long curTime = System.currentTimeMillis();

            // mGroupName is set by callbackOperate just before this runs, and a blank name falls
            // back to the default group.
            String groupName = mGroupName.trim();
            if(StringUtil.isNullOrEmpty(groupName)){
                groupName =  getActivity().getString(R.string.defaults);
            }

            String iconName = item.getIcon();
            if(TextUtils.isEmpty(iconName)){
                iconName = HttpUtil.getIconNameByUrl(getActivity(),item.getUrl());
            }


            ContentValues cv = new ContentValues();
            cv.put("favorites_url", item.getUrl());
            cv.put("favorites_icon", iconName);
            cv.put("favorites_title", item.getTitle());
            cv.put("favorites_desc", item.getDesc());
            cv.put("favorites_group_id", mGroupId);
            cv.put("favorites_group_name", groupName);
            cv.put("favorites_date", curTime);
            if (null != item.getType() && item.getType().equals("0")) {
                String version = item.getAppStatus().equals("3") ? getActivity().getString(R.string.release_version) : getActivity().getString(R.string.beta_version);
                cv.put("favorites_version", version);
            }

            cv.put("favorites_is_top", 0);
            cv.put("favorites_is_all_top", 0);
            cv.put("favorites_unique_number", curTime);
            cv.put("favorites_all_unique_number", curTime);
            cv.put("favorites_update_time", curTime);
            cv.put("favorites_operate", "finish");

            cv.put("favorites_author", item.getAuthor());
            cv.put("favorites_share_type",mShareType);
            cv.put("favorites_share_time", curTime);

            DBAsyncTask.getNewInstance(mHandler, Consts.DB_ADD_FAVORITE_BY_DISCOVERY_ITEM).execute(cv);
        }
    }

    /**
     * Copies the public entry selected in the DB_QUERY_PUBLIC_FAVORITE_ITEM handler into a new
     * favorites row under the chosen group, with fresh timestamps as in addFavoriteByDiscover.
     */
    private void addFavoriteByPublic() {
        long curTime = System.currentTimeMillis();

        String groupName = mGroupName.trim();
        if(StringUtil.isNullOrEmpty(groupName)){
            groupName =  getActivity().getString(R.string.defaults);
        }

        mFavoritesItem.getIcon();

        ContentValues cv = new ContentValues();
        cv.put("favorites_url", mFavoritesItem.getUrl());
        cv.put("favorites_icon", mFavoritesItem.getIcon());
        cv.put("favorites_title", mFavoritesItem.getTitle().toString());
        cv.put("favorites_desc", mFavoritesItem.getDesc());
        cv.put("favorites_group_id", mGroupId);
        cv.put("favorites_group_name", groupName);
        cv.put("favorites_version", mFavoritesItem.getVersion());
        cv.put("favorites_date", curTime);
        cv.put("favorites_is_top", 0);
        cv.put("favorites_is_all_top", 0);
        cv.put("favorites_unique_number", curTime);
        cv.put("favorites_all_unique_number", curTime);
        cv.put("favorites_update_time", curTime);

        cv.put("favorites_author", mFavoritesItem.getAuthor());
        cv.put("favorites_share_type",mShareType);
        cv.put("favorites_share_time", curTime);
        //插入收藏记录
        DBAsyncTask.getNewInstance(mHandler, Consts.DB_ADD_FAVORITE_CONTENT_VALUES).execute(cv);

        //在这个收藏夹中添加了一项，下次再“选择分组”界面时，该界面默认将是这个收藏夹。
        SharedPrefUtil.putString(getActivity(), "group_tag",
                TextUtils.isEmpty(mGroupId) ? getString(R.string.defaults) : mGroupId);
    }

    /**更新收藏按钮样式*/
    private void updateCollectIcon(){
        // Finds the first discover entry whose URL equals "startPage", makes it the current index
        // and sets the collect state from the favorites table. With no match, or no "startPage",
        // the index and icon keep their previous values.
        String url = null;
        if(null != mDiscoverItems && !mDiscoverItems.isEmpty()){
            if(null != mGmuConfig && mGmuConfig.getInputParams().has("startPage")){
                try{
                    url = mGmuConfig.getInputParams().getString("startPage");
                }catch (JSONException e){
                    LogUtils.e(TAG, "updateCollectIcon: " + Log.getStackTraceString(e));
                    return;
                }
            }
            int size = mDiscoverItems.size();
            for(int i = 0; i < size; i++){
                if(mDiscoverItems.get(i).getUrl().equals(url)){
                    mDiscoverIdx = i;
                    if(DBManager.getInstance().isFavoriteExist(mDiscoverItems.get(mDiscoverIdx).getTitle(), mDiscoverItems.get(mDiscoverIdx).getUrl())) {
                        setCollectIcon(true);
                        mIsHasCollect = true;
                        mICollectStatus = true;
                    }else{
                        setCollectIcon(false);
                        mIsHasCollect = false;
                        mICollectStatus = false;
                    }
                    break;
                }
            }
        }
    }

    /**设置是否默认采集图标*/
    private void setCollectIcon(boolean bCollectIcon){
        // Keeps mICollectStatus equal to what the button shows. mIsHasCollect, which blocks
        // clicks, is left to the callers.
        if(bCollectIcon){
            mCollectView.setBackgroundResource(R.drawable.gray_btn_bg);
            mCollectView.setText("已采集");
            mICollectStatus = true;
        }else{
            mCollectView.setBackgroundResource(R.drawable.blue_btn_bg);
            mCollectView.setText("采集");
            mICollectStatus = false;
        }
    }

    /**
     * Only discover and public-favorite pages insert anything. For the discover list, the entry at
     * mDiscoverIdx is stored in mDiscoverItem so that a later delete matches the same URL and
     * title.
     */
    private void addToFavorite(){
        try{
            if(null != mGmuConfig && mGmuConfig.getInputParams().has("isFromPage")
                    && mGmuConfig.getInputParams().getString("isFromPage").
                    equals(DiscoverListFragment.class.getName())){

                mDiscoverItem = mDiscoverItems.get(mDiscoverIdx);
                addFavoriteByDiscover(mDiscoverItem);
            }else if(null != mGmuConfig && mGmuConfig.getInputParams().has("isFromPage")
                    && mGmuConfig.getInputParams().getString("isFromPage").
                    equals(PublicFavListFragment.class.getName())){
                addFavoriteByPublic();
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void setScrollChangeListenter(){
        // Dragging the finger down more than 20 px shows the footer, and dragging up more than 20
        // px hides it, except while scrolled to the top. Example: down at 500 and a move to 470
        // hides it. Lifting the finger starts the scroll-stop poll. Returning false leaves the
        // touch to the WebView.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveY = (int) event.getY();
                        if (moveY - mDownY > 20 && mWebView.getScrollY() != 0) {
                            getFooter().setVisibility(View.VISIBLE);
                        } else if (mDownY - moveY > 20 && mWebView.getScrollY() != 0) {
                            getFooter().setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(touchEventId), 50);
                        break;
                }
                return false;
            }
        });
    }

    private void handleStop() {
        // The poll may fire after the fragment has left its Activity, so it returns when there is
        // no Activity or footer.
        if(getActivity() == null || getFooter() == null) {
            return;
        }
        getFooter().setVisibility(View.VISIBLE);
    }
    /**
     * Builds the key for the saved comment count. It cuts the URL at '#' only when the filter text
     * occurs before the '#'. Example: filter at index 4 and '#' at 30 keeps characters 0 to 29. A
     * URL without the filter text, or with '#' before it, is returned unchanged, and null stays
     * null.
     */
    public String parseUrl(String url) {
        String filterStr = ".service.example";
        if (null == url) {
            return null;
        }

        int filterIndex = url.indexOf(filterStr);
        int hashIndex = url.indexOf("#");
        if ((filterIndex > -1) && (hashIndex > -1) && (hashIndex > filterIndex)) {
            url = url.substring(0, hashIndex);
        }

        return url;
    }
}
