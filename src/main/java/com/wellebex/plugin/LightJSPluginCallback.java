/*
 * Sends API results back to one JavaScript call through the Cordova web view, keyed by that call's
 * callback id. Success payloads are wrapped as {"data": ...}, and failures as {"info": {...}}
 * holding errorcode and errormessage. Each instance adds itself to a static list when built and
 * removes itself once it has sent a result.
 */
package com.wellebex.plugin;

import android.text.TextUtils;

import com.wellebex.gmubase.JSAPI.IPluginCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightJSPluginCallback implements IPluginCallback {

    private String callbackId;
    private CordovaWebView webView;

    /**
     * Holds a strong reference to each callback from construction until it first sends a result,
     * so a callback that never replies stays in this list.
     */
    private static List<LightJSPluginCallback> mInstances = new ArrayList<>();

    public LightJSPluginCallback(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;

        mInstances.add(this);
    }

    @Override
    public void sendSuccessInfoJavascript(JSONObject json) {
        // 直接用 json 组装错，要嵌入个 data
        JSONObject ob = new JSONObject();
        try {
            ob.put("data", json);

            if (!TextUtils.isEmpty(callbackId)) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, ob);
                // Keeping the callback lets the same callback id receive further results, such as
                // a failure sent after an early success.
                pluginResult.setKeepCallback(true);

                webView.sendPluginResult(pluginResult, callbackId);
                // Removal happens only when a result was actually sent; with an empty callback id
                // the instance stays in the list.
                mInstances.remove(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendSuccessInfoJavascript(JSONArray json) {
        // 直接用 json 组装错，要嵌入个 data
        JSONObject ob = new JSONObject();
        try {
            ob.put("data", json);

            if (!TextUtils.isEmpty(callbackId) && null != webView) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, ob);
                pluginResult.setKeepCallback(true);

                webView.sendPluginResult(pluginResult, callbackId);
                mInstances.remove(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendFailInfoJavascript(JSONObject jsonObject, String errorCode, String errorMessage) {
        // 直接用 json 组装错，要嵌入个 info
        JSONObject ob = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("errorcode", errorCode);
            info.put("errormessage", errorMessage);
            // Example: code "10000" with message "x" produces
            // {"info":{"errorcode":"10000","errormessage":"x"}}, sent with ERROR status.
            ob.put("info", info);

            if (!TextUtils.isEmpty(callbackId) && null != webView) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, ob);
                pluginResult.setKeepCallback(true);

                webView.sendPluginResult(pluginResult, callbackId);
                mInstances.remove(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
