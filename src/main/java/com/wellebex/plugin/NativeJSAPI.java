/*
 * Carries out the native.* bridge calls other than chooseImage. These report the app version, go
 * back or close the current page, switch tabs, and store, read or delete string values by key.
 * They also read plain text from the clipboard and fetch the body of an http or https URL. Each
 * method answers through the IPluginCallback given by setPluginCallback: code 10005 for missing or
 * empty parameters, 10000 for exceptions, and 20204 for a clipboard JSON error. Page and tab
 * actions are posted to the main looper, while storage, clipboard and network reads run on the
 * calling thread.
 */
package com.wellebex.plugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.JSAPI.IPluginCallback;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.PageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <h2>公共JSAPI</h2>
 * <ul>
 * <li>{@link #version(org.json.JSONObject)} - 获取当前版本号</li>
 * <li>{@link #back(org.json.JSONObject)} - 按后退键</li>
 * <li>{@link #close(org.json.JSONObject)} - 按关闭键</li>
 * <li>{@link #switchTab(org.json.JSONObject)} - Tab切换</li>
 * <li>{@link #writeData(org.json.JSONObject)} - 写入数据</li>
 * <li>{@link #readData(org.json.JSONObject)} - 读取数据</li>
 * <li>{@link #deleteData(org.json.JSONObject)} - 删除数据</li>
 * <li>{@link #getClipBoardContent(org.json.JSONObject)} - 获取粘贴内容</li>
 * </ul>
 */
public class NativeJSAPI {
    /**
     * Null until setPluginCallback runs; only the two parameter checks in fetchURL test it for
     * null before use.
     */
    private IPluginCallback mPluginCallback = null;

    public NativeJSAPI() {
    }

    public void setPluginCallback(IPluginCallback mCallback) {
        this.mPluginCallback = mCallback;
    }

    /**
     * <p>version</p>
     * <p><获取版本号        /p>
     * <pre>
     * gmuJSBridge.invoke("native.version", {});
     * </pre>
     */
    public void version(JSONObject params) {
        try {
            // The version comes from the package of the current activity; versionName is the
            // display string, not the integer versionCode.
            Context ctx = HybridApplication.getInstance().getPageManager().getCurrentActivity();
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            String version = packInfo.versionName;
            JSONObject resultObject = new JSONObject();
            resultObject.put("version", version);
            mPluginCallback.sendSuccessInfoJavascript(resultObject);
        } catch (Exception e) {
            e.printStackTrace();
            // A null current activity or an unknown package name ends here as code 10000.
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    /**
     * <p>back</p>
     * <p><按后退键        /p>
     * <pre>
     * gmuJSBridge.invoke("native.back", {});
     * </pre>
     */
    public void back(JSONObject params) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("result", "success");
            // Success is sent before the back action is posted, so the reply does not say whether
            // the page actually went back.
            mPluginCallback.sendSuccessInfoJavascript(resultObject);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Passes null as the clicked view to the current page's own back handling.
                    PageManager.getInstance().getCurrentPage().onBackButtonClicked(null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    /**
     * <p>close</p>
     * <p><按关闭键        /p>
     * <pre>
     * gmuJSBridge.invoke("native.close", {});
     * </pre>
     */
    public void close(JSONObject params) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("result", "success");
            mPluginCallback.sendSuccessInfoJavascript(resultObject);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Goes through PageManager.back() instead of the current page's
                    // onBackButtonClicked handler used by back.
                    PageManager.getInstance().back();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    /**
     * <p>switchTab</p>
     * <p><Tab切换        /p>
     * <pre>
     * gmuJSBridge.invoke("native.switchTab", {
     *  "index":0
     * });
     * </pre>
     *
     * @param params:{"index":0}
     * <ul>
     * <li>index：Tab索引</li>
     * </ul>
     */
    public void switchTab(final JSONObject params) {
        // All the work, including reading index, runs on the main thread, so here the reply is
        // sent only after the tab switch has run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // getInt also accepts a numeric string such as "1"; a missing or non-numeric
                    // index throws JSONException and fails with 10000.
                    int index = params.getInt("index");
                    Activity currentActivity = PageManager.getInstance().getCurrentActivity();
                    // Only a GMUActivity is switched; for any other activity nothing changes, but
                    // success is still sent.
                    if (currentActivity instanceof GMUActivity) {
                        GMUActivity gmuActivity = (GMUActivity) currentActivity;
                        //主界面切换

                        gmuActivity.switchTab(index);
                    }
                    // Unlike back and close, the reply follows the action instead of coming before
                    // it.
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("result", "success");
                    mPluginCallback.sendSuccessInfoJavascript(resultObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
                }
            }
        });
    }

    /**
     * <p>writeData</p>
     * <p>写入数据</p>
     * <pre>
     * var params = {"key":"testDataKey",
     *              "value":{"a":"b","c":"d"}
     * }
     * gmuJSBridge.invoke("native.writeData",params);
     * </pre>
     *
     * @param params:{"key":"testDataKey","value":{"a":"b","c":"d"}}
     */
    public void writeData(JSONObject params) {
        try {
            JSONObject resultObject = new JSONObject();
            // getString and get throw JSONException when key or value is absent, so a missing
            // field fails with 10000, while an empty key fails with 10005.
            String key = params.getString("key");
            Object value = params.get("value");
            if (TextUtils.isEmpty(key) || value == null) {
                mPluginCallback.sendFailInfoJavascript(null, "10005", "Param error, see doc for more info");
                return;
            }
            // The value is stored as text: {"a":"b","c":"d"} is saved as the string
            // {"a":"b","c":"d"}, and a number 5 as "5".
            HybridApplication.getInstance().writeConfig(key, value.toString());
            resultObject.put("result", "success");
            mPluginCallback.sendSuccessInfoJavascript(resultObject);
        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    /**
     * <p>readData</p>
     * <p>读取数据        /p>
     * <pre>
     * var params = {"key":"testDataKey"}
     * gmuJSBridge.invoke("native.readData",params);
     * </pre>
     *
     * @param params:{"key":"testDataKey"}
     */
    public void readData(JSONObject params) {
        try {
            String key = params.getString("key");
            // An empty key fails with 10005 before any lookup.
            if (TextUtils.isEmpty(key)) {
                mPluginCallback.sendFailInfoJavascript(null, "10005", "Param error, see doc for more info");
                return;
            }
            // A null from readConfig is reported as the same 10005 parameter error as an empty
            // key.
            String str = HybridApplication.getInstance().readConfig(key);
            if (str == null) {
                mPluginCallback.sendFailInfoJavascript(null, "10005", "Param error, see doc for more info");
                return;
            }
            // Stored JSON object text comes back as a nested object, so writing {"a":"b"} and
            // reading it back returns {"a":"b"} as an object. Anything else, such as a stored "5",
            // comes back as the original string. Text the tokener cannot parse raises
            // JSONException, which is reported as 10000.
            Object json = new JSONTokener(str).nextValue();
            JSONObject resultObject = new JSONObject();
            if (json instanceof JSONObject) {
                resultObject.put("result", json);
            } else {
                resultObject.put("result", str);
            }
            mPluginCallback.sendSuccessInfoJavascript(resultObject);
        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    /**
     * <p>deleteData</p>
     * <p>删除数据        /p>
     * <pre>
     * var params = {"key":"testDataKey"}
     * gmuJSBridge.invoke("native.deleteData",params);
     * </pre>
     *
     * @param params:{"key":"testDataKey"}
     */

    public void deleteData(JSONObject params) {
        try {
            String key = params.getString("key");
            if (TextUtils.isEmpty(key)) {
                mPluginCallback.sendFailInfoJavascript(null, "10005", "Param error, see doc for more info");
                return;
            }
            // The entry is deleted and success reported without checking whether the key held a
            // value.
            HybridApplication.getInstance().deleteConfig(key);
            JSONObject resultObject = new JSONObject();
            resultObject.put("result", "success");
            mPluginCallback.sendSuccessInfoJavascript(resultObject);
        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    /**
     * <p>getClipBoardContent</p>
     * <p>获取剪粘板内容        /p>
     * <pre>
     * gmuJSBridge.invoke("native.getClipBoardContent", {});
     * </pre>
     */
    public void getClipBoardContent(JSONObject params) {
        // These lookups run outside the try, so only the JSONException path below becomes a
        // failure reply.
        ClipboardManager cbm = (ClipboardManager) HybridApplication.getInstance().
                getPageManager().getCurrentActivity().
                getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cbm.getPrimaryClip();
        ClipDescription clipDesc = cbm.getPrimaryClipDescription();
        try {
            String type = "text";
            String result = "";
            JSONObject resultObject = new JSONObject();
            // an empty clipboard has no primary clip
            int count = clipData != null ? clipData.getItemCount() : 0;
            // Only the first item is read, and only when the clip is described as plain text. In
            // every other case the reply is type "text" with an empty result, as it is when the
            // item's text is null.
            if (count != 0) {
                ClipData.Item item = cbm.getPrimaryClip().getItemAt(0);
                if (clipDesc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    type = "text";
                    if (item.getText() != null)        //text
                        result = item.getText().toString();
                } else if (clipDesc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                }
            }
            resultObject.put("type", type);
            resultObject.put("result", result);
            mPluginCallback.sendSuccessInfoJavascript(resultObject);
        } catch (JSONException e) {
            // JSON errors here use code 20204 rather than 10000.
            mPluginCallback.sendFailInfoJavascript(null, "20204", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * <p>fetchURL</p>
     * <p>获取链接数据        /p>
     * <pre>
     * var params = {"url":"http://www.baidu.com"}
     * gmuJSBridge.invoke("native.fetchURL",params);
     * </pre>
     *
     * @param params:{"url":"http://www.baidu.com"}
     */
    public void fetchURL(JSONObject params) {
        try {
            // A missing url key fails with 10005, as does an empty url below; both checks tolerate
            // a null callback.
            if (!params.has("url")) {
                if (mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript(null, "10005", "Param error, see doc for more info");
                return;
            }
            String url = params.getString("url");
            if (TextUtils.isEmpty(url)) {
                if (mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript(null, "10005", "Param error, see doc for more info");
                return;
            }
            try {
                URL uri;
                uri = new URL(url);
                // 只取网络地址(http/https), 不读本地文件等其它协议
                if (!"http".equals(uri.getProtocol()) && !"https".equals(uri.getProtocol())) {
                    mPluginCallback.sendFailInfoJavascript(null, "10005", "Param error, see doc for more info");
                    return;
                }
                // No timeouts are set on the connection, and the request runs synchronously on the
                // calling thread.
                URLConnection ucon = uri.openConnection();
                InputStream is = ucon.getInputStream();

                ByteArrayOutputStream baf = new java.io.ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                // Reads the whole body into memory 1024 bytes at a time until read returns -1 (or
                // 0).
                while (true) {
                    int numread = 0;
                    try {
                        numread = is.read(buff);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Rethrown to the surrounding catch, which reports it as 10000.
                        throw e;
                    }

                    if (numread <= 0) {
                        break;
                    }

                    baf.write(buff, 0, numread);
                }
                is.close();
                try {
                    JSONObject result = new JSONObject();
                    // getContentType gives the Content-Type header, for example "text/html;
                    // charset=utf-8"; when it is null, put removes the key, so MIMEType is left
                    // out.
                    result.put("MIMEType", ucon.getContentType());
                    // toString decodes the bytes with the platform default charset, whatever
                    // charset the header names.
                    result.put("result", baf.toString());
                    mPluginCallback.sendSuccessInfoJavascript(result);    //返回结果
                } catch (JSONException e) {
                    mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Covers a malformed URL and connection or read errors, all reported as 10000.
                mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
                e.printStackTrace();
            }

        } catch (JSONException e) {
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
            e.printStackTrace();
        }
    }

}
