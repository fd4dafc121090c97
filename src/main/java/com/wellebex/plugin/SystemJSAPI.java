/*
 * Exposes a system action to scripts: openURL reads a "url" field from the parameter JSON, asks
 * Android to view it through an ACTION_VIEW intent started from the page manager's current
 * activity, and reports the outcome through the IPluginCallback given to setPluginCallback. The
 * success and exception paths use that callback without a null check, so setPluginCallback is
 * expected to run before openURL.
 */
package com.wellebex.plugin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.wellebex.gmubase.JSAPI.IPluginCallback;
import com.wellebex.hybrid.manager.HybridApplication;

import org.json.JSONObject;

/**
 *  @desc    : 封装系统API
 */
public class SystemJSAPI {

    private IPluginCallback mPluginCallback = null;


    public SystemJSAPI() {
    }

    /**
     * 设置系统JSAPI执行后需要进行回调的handler指向
     *
     * @param pluginCallback
     */
    public void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * 跳转到系统默认浏览器
     *
     * @param paramsJson
     */
    public void openURL(JSONObject paramsJson) {
        try {
            // A missing key and an empty value get different codes, 10005 and 10000, and neither
            // starts an activity.
            if(!paramsJson.has("url")){
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10005", "Param error, see doc for more info");
                }
                return;
            }
            String url = paramsJson.getString("url");
            if(TextUtils.isEmpty(url)){
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10000", "Param error, see doc for more info");
                }
                return;
            }
            // Android picks the app that handles the view; an exception from parsing or starting
            // it is reported with code 20204 and the exception message.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            HybridApplication.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
            JSONObject rstJson = new JSONObject();
            rstJson.put("result", "success");
            mPluginCallback.sendSuccessInfoJavascript(rstJson);
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "20204", e.getMessage());
        }
    }


}
