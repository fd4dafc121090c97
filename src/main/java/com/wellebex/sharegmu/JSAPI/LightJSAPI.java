package com.wellebex.sharegmu.JSAPI;

import com.wellebex.gmubase.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.GmuResults;
import com.wellebex.hybrid.manager.HybridApplication;

import org.json.JSONObject;

/**
 * 功能描述:JS 接口 social.share，参数 title、content、url、image，打开分享框
 */
public class LightJSAPI {
    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    public void share(JSONObject params) {
        try {
            int result = GmuManager.getInstance().openGmu(HybridApplication.getInstance()
                    .getPageManager().getCurrentActivity(), "gmu://share", params, null);
            // The share still opens without a callback; only the reply to JavaScript is skipped.
            if (mPluginCallback == null) {
                return;
            }
            if (result == GmuResults.RES_OK) {
                JSONObject rstJson = new JSONObject();
                rstJson.put("result", "success");
                mPluginCallback.sendSuccessInfoJavascript(rstJson);
            } else {
                // The failing result code is sent back as the error code text.
                mPluginCallback.sendFailInfoJavascript(null, String.valueOf(result), "open share failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                // Any exception, including one from building the success JSON, becomes a failure
                // reply carrying the exception message.
                mPluginCallback.sendFailInfoJavascript(null, "20204", e.getMessage());
            }
        }
    }
}
