/*
 * Intercepts WebView navigations in a Cordova plugin to handle a web login hand-off and links to
 * .apk files. When the app has no "is_login" flag and the portal index page loads with a cookie
 * for the portal domain, it finds the "light.auth" cookie, reads auth id, user token and phone
 * from its URL-encoded JSON, and stores them in AppConfig. It also stores the nickName and
 * personalPhoto query parameters, then shows a loading dialog until LoginManager finishes syncing.
 * URLs ending in ".apk" or containing ".apk?" are opened through an ACTION_VIEW intent. Every path
 * returns the negation of HttpUtil.isUrl(url).
 */
package com.wellebex.light.componentshow.interceptor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.manager.LoginManager;
import com.wellebex.light.componentshow.util.HttpUtil;
import com.wellebex.light.componentshow.util.LoadingUtil;
import com.wellebex.light.componentshow.util.ToolUtil;

import java.net.HttpCookie;
import java.net.URLDecoder;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;

/**
 * 拦截重载方法
 *
 */
public class UrlOverrideInterceptor extends CordovaPlugin {

    private final static String TAG = UrlOverrideInterceptor.class.getSimpleName();

    private Context mContext;

    /**
     * The context comes from the application singleton, so it does not hold on to any activity.
     */
    public UrlOverrideInterceptor() {
        mContext = PinkeApplication.getInstance().getApplicationContext();
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        try {
            // 未登录过
            if (!"true".equals(AppConfig.getConfig("is_login"))
                    && url.startsWith("https://comment1.portal.example/index.html")
                    && CookieManager.getInstance().getCookie(".portal.example") != null) {
                // The cookie header is split on ";" into single name=value pairs, and each pair is
                // parsed alone, so only the first parsed cookie of each piece is checked.
                String[] cookies = CookieManager.getInstance().getCookie(".portal.example").split(";");
                for (int i = 0; cookies != null && i < cookies.length; i++) {
                    List<HttpCookie> cookieList = HttpCookie.parse(cookies[i]);
                    if (cookieList != null && cookieList.size() > 0) {
                        if ("light.auth".equals(cookieList.get(0).getName())) {
                            // All three getString calls run before any setConfig, so a missing key
                            // throws JSONException and "is_login" stays unset. The outer catch
                            // then logs the exception.
                            JSONObject jsonObject = new JSONObject(URLDecoder.decode(cookieList.get(0).getValue(), "UTF-8"));
                            String authId = jsonObject.getString("auth_id");
                            String userToken = jsonObject.getString("user_token");
                            String phone = jsonObject.getString("phone");
                            AppConfig.setConfig("is_login", "true");
                            AppConfig.setConfig("auth_id", authId);
                            AppConfig.setConfig("user_token", userToken);
                            AppConfig.setConfig("phone", phone);

                            // If the URL has no "?", indexOf gives -1 and the whole URL is split.
                            // split("=", 2) keeps any later "=" inside the value, so
                            // "nickName=a%20b" stores "a b".
                            String[] params = url.substring(url.indexOf("?") + 1).split("&");
                            for (int j = 0; params != null && j < params.length; j++) {
                                String[] param = params[j].split("=", 2);
                                if (param != null && param[0].equals("nickName")) {
                                    AppConfig.setConfig("nickName", URLDecoder.decode(param[1]));
                                } else if (param != null && param[0].equals("personalPhoto")) {
                                    AppConfig.setConfig("personalPhoto", URLDecoder.decode(param[1]));
                                }
                            }

                            // Browse cookies are set from the stored login values before the
                            // server sync starts.
                            ToolUtil.setBrowseCookie(mContext);
                            LoadingUtil.showLoadingDialog(HybridApplication.getInstance().getPageManager().getCurrentActivity(),
                                    R.layout.loading_progress_dialog,
                                    R.style.CustomDialog,
                                    "登录中...");
                            // The dialog is dismissed only from this callback. If the sync never
                            // calls back, the dialog stays open.
                            LoginManager.getInstance(mContext).syncLoginInformation(new LoginManager.IsyncLoginCallback() {
                                @Override
                                public void onFinishedAyncServer() {
                                    LoadingUtil.dismissLoadingDialog();
                                }
                            });
                            // Only the first "light.auth" cookie is used.
                            break;
                        }
                    }
                }
            } else if (url.endsWith(".apk") || url.contains(".apk?")) {
                // 拦截下载链接
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The intent is started from whichever activity the hybrid page manager reports as
                // current.
                HybridApplication.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
                return !HttpUtil.isUrl(url);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "onOverrideUrlLoading: " + Log.getStackTraceString(e));
            return !HttpUtil.isUrl(url);
        }
        return !HttpUtil.isUrl(url);
    }

}
