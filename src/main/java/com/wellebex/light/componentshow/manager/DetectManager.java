/*
 * A singleton that watches the clipboard for a newly copied URL and shows a bottom detection
 * dialog describing it. checkUrlChangeOfClipboard stores the activity, creates a fresh dialog
 * fragment and, for a URL different from the last one saved in shared preferences, passes it with
 * the handler to HttpManager. The handler reacts to three message types. A checked share link
 * shows the dialog from the returned bundle, another page shows the dialog with a title parsed
 * from its HTML, and a favicon result is cached as Base64 under its icon URL. Results are shown
 * only while both the activity and the fragment are set, so checkUrlChangeOfClipboard must run
 * first, and releaseResource stops later results from showing.
 */
package com.wellebex.light.componentshow.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.dialog.FootDialogFragment;
import com.wellebex.light.componentshow.dialog.IFootDialogCallback;
import com.wellebex.light.componentshow.util.BitmapUtil;
import com.wellebex.light.componentshow.util.ClipboardUtil;
import com.wellebex.light.componentshow.util.HttpUtil;
import com.wellebex.light.componentshow.util.ParserUtil;
import com.wellebex.light.componentshow.util.SharedPrefUtil;
import com.wellebex.light.componentshow.util.ToolUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 侦测管理器，负责侦测模块
 *
 */
public class DetectManager {

    private final static String TAG = DetectManager.class.getSimpleName();

    /**
     * This field is static and shared by all callers. releaseResource clears it so late results
     * are dropped.
     */
    private static Activity mActivity;
    private static DetectManager mInstance;
    /**
     * A new fragment is created on each clipboard check, so setCallback must be called again after
     * every check or the new dialog has no callback.
     */
    private FootDialogFragment mFootDialogFragment;

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, and
     * all results are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean isSuccess;
            Bundle bundle;
            switch (msg.what) {
                case Consts.HTTP_CHECK_LIGHT_URL:
                    bundle = msg.getData();
                    // Nothing is shown if "result" is absent or false.
                    isSuccess = bundle.getBoolean("result", false);
                    if (isSuccess) {
                        setCheckedUrlDataToView(bundle);
                    }
                    break;

                case Consts.HTTP_CHECK_OTHER_URL:
                    bundle = msg.getData();
                    // The title is parsed from the static HTML that was fetched. A null or empty
                    // title shows no dialog.
                    String webTitle = ParserUtil.getElementTitle(bundle.getString("key_web_url"),
                            bundle.getString("key_static_html"));
                    if (!StringUtil.isNullOrEmpty(webTitle)) {
                        setCheckedUrlDataToView(webTitle);
                    }
                    break;

                case Consts.HTTP_GET_FAVORITE_ICON:
                    bundle = msg.getData();
                    String iconUrl = bundle.getString("icon_url");
                    Bitmap iconBitmap = bundle.getParcelable("icon_bitmap");
                    // The icon is keyed by its URL, so fetching the same icon again overwrites its
                    // cached Base64 string.
                    SharedPrefUtil.putString(PinkeApplication.getInstance().getApplicationContext(),
                            iconUrl, BitmapUtil.bitmapToBase64(iconBitmap));
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The instance is created lazily and guarded by the class lock, so concurrent first calls
     * still get a single instance.
     */
    public static synchronized DetectManager getInstance() {
        if (mInstance == null) {
            mInstance = new DetectManager();
        }
        return mInstance;
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public void setCallback(IFootDialogCallback callback) {
        if (mFootDialogFragment != null) {
            mFootDialogFragment.setCallback(callback);
        }
    }

    /**
     * 检测剪切板上的Url变化，并显示侦测框
     *
     * @param activity 显示侦测框的Activity
     */
    public void checkUrlChangeOfClipboard(Activity activity) {
        mActivity = activity;
        mFootDialogFragment = new FootDialogFragment();
        // The last URL is saved before the check finishes. Copying the same URL again, even after
        // a restart, triggers no new check, even if the earlier check failed.
        String lastUrlStr = SharedPrefUtil.getString(activity, "key_clipboard_changed", "");
        String urlStr = HttpUtil.fetchUrlFromText(ClipboardUtil.getClipboardData());
        if (!StringUtil.isNullOrEmpty(urlStr)) {
            if (!lastUrlStr.equals(urlStr)) {
                HttpManager.getInstance().checkURL(urlStr, mHandler);
                SharedPrefUtil.putString(activity, "key_clipboard_changed", urlStr);
            }
        }
    }

    /**
     * 根据网页标题设置侦测框的内容
     *
     * @param title 网页Title
     */
    private void setCheckedUrlDataToView(String title) {
        if (mActivity == null || mFootDialogFragment == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("show_name", title);
        // The URL is read from the clipboard again when the dialog is shown, so it can differ from
        // the URL that was checked.
        bundle.putString("url", HttpUtil.fetchUrlFromText(ClipboardUtil.getClipboardData()));
        mFootDialogFragment.setArguments(bundle);
        mFootDialogFragment.show(mActivity.getFragmentManager(), "setCheckedUrlDataToViewByTitle");
    }

    /**
     * 根据Url请求出来的内容来设置侦测框的内容
     *
     * @param bundle 从到请求后接口传过来的Bundle
     */
    private void setCheckedUrlDataToView(Bundle bundle) {
        if (mActivity == null || mFootDialogFragment == null) {
            return;
        }
        String clipboardUrl = HttpUtil.fetchUrlFromText(ClipboardUtil.getClipboardData());
        // Only share links get a group name and author added. Other links keep whatever the
        // request put in the bundle.
        if (clipboardUrl.startsWith("https://pkshare1.portal.example")) {
            String matchedPathParams = ToolUtil.parseGroupParam(clipboardUrl);
            Pattern groupPattern = Pattern.compile("groupName=\\S*");
            Matcher groupMatcher = groupPattern.matcher(matchedPathParams);
            String groupName = "";
            try {
                if (groupMatcher.find()) {
                    // Only the text up to the first "&" is kept, and it is decoded twice. For
                    // example, "groupName=%25E4%25B8%25AD" becomes "%E4%B8%AD" after the first
                    // decode and "中" after the second.
                    groupName = URLDecoder.decode(groupMatcher.group().replace("groupName=", "").split("&")[0], "UTF-8");
                    // 需要第二次解码为中文
                    groupName = URLDecoder.decode(groupName, "UTF-8");
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // If decoding fails, the group name stays empty and the dialog still shows.
                LogUtils.e(TAG, "setCheckedUrlDataToView: " + Log.getStackTraceString(e));
            }

            bundle.putString("show_name", groupName);
            Pattern userPattern = Pattern.compile("nickName=\\S*");
            // The nickName is searched in the full clipboard URL, not in the parsed group
            // parameters.
            groupMatcher = userPattern.matcher(clipboardUrl);
            String nickName = "";
            try {
                if (groupMatcher.find()) {
                    nickName = URLDecoder.decode(groupMatcher.group().replace("nickName=", "").split("&")[0], "UTF-8");
                    // 需要第二次解码为中文
                    nickName = URLDecoder.decode(nickName, "UTF-8");
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                LogUtils.e(TAG, "setCheckedUrlDataToView --> " + Log.getStackTraceString(e));
            }
            bundle.putString("author", nickName);
        }
        // The clipboard URL always replaces any "url" the request returned.
        bundle.putString("url", clipboardUrl);
        mFootDialogFragment.setArguments(bundle);
        mFootDialogFragment.show(mActivity.getFragmentManager(), "setCheckedUrlDataToViewByBundle");
    }

    /**
     * 释放资源
     */
    public void releaseResource() {
        // Only the activity is cleared. The fragment and the pending handler messages remain, but
        // the null check in both display methods stops them from showing.
        mActivity = null;
    }

}
