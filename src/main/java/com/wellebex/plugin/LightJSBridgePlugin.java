/*
 * Routes each JavaScript call on this Cordova plugin to a Java API class chosen by the action's
 * prefix and creates a fresh instance of it by reflection. The instance gets a callback tied to
 * this call's callback id. The bridge then invokes the method named by the part after the last
 * dot, passing the first argument as a JSONObject.
 */
package com.wellebex.plugin;

import android.text.TextUtils;

import com.wellebex.gmubase.JSAPI.ClassManager;
import com.wellebex.gmubase.JSAPI.IPluginCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CDVPlugin bridge to JavaScript
 *
 */
public class LightJSBridgePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        boolean ret = false;
        if (!TextUtils.isEmpty(action)) {
            String className = null;
            // Order matters: the exact "native.chooseImage" test comes before the broader
            // "native." prefix, so that action goes to the image acquisition class instead of
            // NativeJSAPI.
            if (action.startsWith("qrcode.")) {
                className = "com.wellebex.scanninggmu.JSAPI.LightJSAPI";
            } else if (action.startsWith("quote.")) {
                className = "com.wellebex.quotationbase.JSAPI.LightJSAPI";
            } else if (action.equals("native.chooseImage")) {
                className = "com.wellebex.imageacquisition.JSAPI.LightJSAPI";
            } else if (action.startsWith("native.")) {
                className = "com.wellebex.plugin.NativeJSAPI";
            } else if (action.startsWith("media.audio.")) {
                className = "com.wellebex.plugin.MediaJSAPI";
            } else if (action.startsWith("msbanksct.")) {
                className = "com.wellebex.supportsct.LightJSAPI";
            } else if (action.equals("social.share")) {
                className = "com.wellebex.sharegmu.JSAPI.LightJSAPI";
            } else if (action.startsWith("head.")) {
                className = "com.wellebex.plugin.HeadJSAPI";
            } else if (action.startsWith("system.")) {
                className = "com.wellebex.plugin.SystemJSAPI";
            }
            if (className != null) {
                Class myclass = ClassManager.getClass(className);
                // A new instance is made for every call, so instance fields do not carry over
                // between calls; state that must outlive one call, like MediaJSAPI's recorder, has
                // to live in static fields.
                Object obj = ClassManager.newInstance(myclass);
                ClassManager.invoke(obj, "setPluginCallback",
                        new Object[]{new LightJSPluginCallback(callbackContext.getCallbackId(), webView)},
                        new Class[]{IPluginCallback.class});
                JSONObject json = null;
                try {
                    // A missing or non-object first argument is swallowed and leaves json null, so
                    // each API method receives null params in that case.
                    json = args.getJSONObject(0);
                } catch (JSONException e) {
                }
                // Example: "media.audio.startRecord" yields "startRecord", and "head.setTitle"
                // yields "setTitle".
                String methodName = action.substring(action.lastIndexOf(".") + 1);
                ClassManager.invoke(obj, methodName, new Object[]{json}, new Class[]{JSONObject.class});
            }
            // true is returned for any non-empty action, even one that no class matches; only a
            // null or empty action returns false.
            ret = true;
        }
        return ret;
    }

}
