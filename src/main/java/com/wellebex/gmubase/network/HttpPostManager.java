/*
 * Sends form-encoded POST requests to the app server on a new thread, carrying a function number
 * and parameters, and hands a JSONObject back through a Handler. sendAsyncPostRequest resolves the
 * base URL with getServerUrl on the caller's thread, checks connectivity through NetworkManager,
 * then runs post. Non-200 statuses, I/O failures and unparsable bodies are mapped by errorResult
 * to an object with a negative error_no plus the caller's serial number. This lets handlers match
 * each reply to its request. When a handler is given, it receives one message whose what is
 * MSG_WHAT_RESPONSE.
 */
package com.wellebex.gmubase.network;

/*
 * 请求格式（替身服务端按此实现）：
 *   POST <getServerUrl()>/servlet/json
 *   Content-Type: application/x-www-form-urlencoded; charset=UTF-8
 *   body: funcNo=<功能号>&<param的每个键>=<值>   （键和值按UTF-8做URL编码）
 *   例：funcNo=10001&sys=android&appv=1.0.0&uuid=...&hsid=&phone=...
 *   应答：HTTP 200，正文为一个JSON对象，原样交给调用者；
 *   成功应答不带 error_no 键（如10001：{"data":{"userVersion":{"lastest":"1.0.0","lowest":"1.0.0"}}}），
 *   失败应答带 error_no（非0）。
 * 回调：handler 总会收到一条消息，msg.what = MSG_WHAT_RESPONSE，msg.obj 为 JSONObject：
 *   服务端的应答（补上 serial_number），或失败时 {"error_no":<负数>,"serial_number":<serialNo>}。
 */

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * 异步POST请求：向应用服务端发送功能号请求，应答以JSONObject回调给Handler
 */
public class HttpPostManager {

    private static final String TAG = "HttpPostManager";

    /** 服务端地址的系统属性，设置时优先于字符串资源 server_base_url */
    public static final String SERVER_PROPERTY = "pinke.server";

    public static final String SERVLET_PATH = "/servlet/json";

    /** 回调消息的 what */
    public static final int MSG_WHAT_RESPONSE = 0;

    /** 无网络 */
    public static final int ERROR_NO_NETWORK = -1;
    /** 连接或读写失败 */
    public static final int ERROR_CONNECT = -2;
    /** 服务端应答非200 */
    public static final int ERROR_HTTP_STATUS = -3;
    /** 应答不是JSON */
    public static final int ERROR_BAD_RESPONSE = -4;

    private static final int TIMEOUT = 10 * 1000;

    /**
     * 应用服务端的基础地址（不以“/”结尾）
     */
    public static String getServerUrl(Context context) {
        // A non-empty system property wins. Otherwise the string resource named server_base_url is
        // looked up by name at runtime, and a missing resource yields "".
        String url = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            int id = context.getResources().getIdentifier("server_base_url", "string", context.getPackageName());
            url = id == 0 ? "" : context.getString(id);
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * 在子线程中发送POST请求，完成后（无论成败）向handler发送一条消息
     */
    public static void sendAsyncPostRequest(Context context, final String serialNo, final String funcNo,
                                            final JSONObject param, final Handler handler) {
        // The URL is resolved on the calling thread, before the worker thread starts.
        final String url = getServerUrl(context) + SERVLET_PATH;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                // Without connectivity no request is attempted, and the handler receives error_no
                // -1.
                if (!NetworkManager.getInstance().isNetworkConnected()) {
                    result = errorResult(ERROR_NO_NETWORK, serialNo);
                } else {
                    result = post(url, serialNo, funcNo, param);
                }
                if (handler != null) {
                    // Message.obtain targets this handler, so the result is handled on the thread
                    // of the handler's Looper rather than on the worker thread.
                    handler.sendMessage(Message.obtain(handler, MSG_WHAT_RESPONSE, result));
                }
            }
        }, TAG + "-" + funcNo).start();
    }

    private static JSONObject post(String url, String serialNo, String funcNo, JSONObject param) {
        HttpURLConnection conn = null;
        try {
            // funcNo always comes first in the body; e.g. funcNo 10001 with param
            // {"sys":"android"} gives the body funcNo=10001&sys=android.
            StringBuilder body = new StringBuilder("funcNo=").append(URLEncoder.encode(funcNo, "UTF-8"));
            if (param != null) {
                Iterator<String> keys = param.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns every value into text, so numbers and booleans are sent as
                    // strings; key order follows the JSONObject's iteration order.
                    body.append('&').append(URLEncoder.encode(key, "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.optString(key), "UTF-8"));
                }
            }
            LogUtils.d(TAG, "POST %s funcNo=%s", url, funcNo);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            // The body must be fully written and the stream closed before getResponseCode, which
            // sends the request and waits for the reply.
            out.close();

            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is reported as error_no -3
            // without reading the body.
            if (status != HttpURLConnection.HTTP_OK) {
                LogUtils.w(TAG, "funcNo=%s http status %d", funcNo, status);
                return errorResult(ERROR_HTTP_STATUS, serialNo);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // The whole body is read into memory in 1 KB chunks before it is decoded as UTF-8.
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            JSONObject result = new JSONObject(bos.toString("UTF-8"));
            // A serial_number already present in the server reply is kept; otherwise the caller's
            // value is added so the handler can match the reply.
            if (!result.has("serial_number")) {
                result.put("serial_number", serialNo);
            }
            return result;
        } catch (IOException e) {
            // Connection failures, timeouts after TIMEOUT ms (applied separately to connect and to
            // read) and a malformed URL all arrive here as IOException and become -2.
            LogUtils.e(TAG, "funcNo=" + funcNo + " request failed", e);
            return errorResult(ERROR_CONNECT, serialNo);
        } catch (JSONException e) {
            // The body was read in full but is not a JSON object, so the result is -4.
            LogUtils.e(TAG, "funcNo=" + funcNo + " bad response", e);
            return errorResult(ERROR_BAD_RESPONSE, serialNo);
        } finally {
            if (conn != null) {
                // disconnect runs on every return path, including the early error returns.
                conn.disconnect();
            }
        }
    }

    /**
     * Builds the failure object delivered to the handler, e.g.
     * {"error_no":-1,"serial_number":"s1"}.
     */
    private static JSONObject errorResult(int errorNo, String serialNo) {
        JSONObject result = new JSONObject();
        try {
            result.put("error_no", errorNo);
            result.put("serial_number", serialNo);
        } catch (JSONException e) {
            LogUtils.e(TAG, "errorResult", e);
        }
        return result;
    }
}
