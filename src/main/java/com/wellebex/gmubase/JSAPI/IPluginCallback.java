package com.wellebex.gmubase.JSAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSAPI执行结果回传给页面JS的回调
 */
public interface IPluginCallback {

    /** 成功, 结果为JSON对象 */
    void sendSuccessInfoJavascript(JSONObject json);

    /** 成功, 结果为JSON数组 */
    void sendSuccessInfoJavascript(JSONArray json);

    /** 失败, 带错误码和错误信息 */
    void sendFailInfoJavascript(JSONObject json, String errorCode, String errorMessage);
}
