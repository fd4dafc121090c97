/*
 * Runs one HTTP request per task on a worker thread, then turns the JSON reply into model lists,
 * counts, flags or a Bundle for a Handler; when no Handler is set, it writes the outcome into the
 * local content provider instead. doInBackground picks the transport from the request type and the
 * number of execute arguments: a multipart upload for head images, otherwise a raw-body POST. It
 * may also replace the Handler, position and extra-value fields from those arguments.
 * onPostExecute dispatches on the request type to one of the parse helpers. For calls that change
 * groups or favorites, it then asks HttpManager to refresh the server timestamp, unless the token
 * check has just opened the re-login dialog.
 */
package com.wellebex.light.componentshow.manager.async;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.network.HttpPostManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.dialog.NormalDialog;
import com.wellebex.light.componentshow.manager.HttpManager;
import com.wellebex.light.componentshow.model.DiscoverItem;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.SharedPrefUtil;
import com.wellebex.light.componentshow.util.ToolUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The execute arguments are mixed Objects: URL, body, token, then an optional Handler, position
 * and extra value. No progress is published even though the progress type is String, and the
 * result is the raw response text.
 */
public class HttpAsyncTask extends AsyncTask<Object, String, String> {
    private static final String TAG = HttpAsyncTask.class.getSimpleName();
    /**
     * Prefix joined to relative icon paths from the server in checkURL and in both discovery
     * parsers; a server value "a.png" becomes this prefix followed by "a.png".
     */
    private static final String BASIC_RES_PATH = "https://res.example/data/file/";

    /**
     * Request type constant from Consts. It chooses the transport in doInBackground and the parser
     * and side effects in onPostExecute, and it becomes msg.what for most replies.
     */
    private int mReqType;
    /**
     * Receiver of the parsed reply, set by the constructor or overwritten from params[3] in
     * doInBackground. When it is null, onPostExecute applies database side effects instead of
     * sending a message.
     */
    private Handler mHandler;

    /**
     * Caller's context value, defaulting to the Integer -1. Depending on the request type it is
     * cast to int (a list position or a local row _id) or to String (a group id for group deletion
     * without a Handler), so the caller must pass the matching boxed type.
     */
    private Object position = -1;
    /**
     * Second caller value, defaulting to the Integer -1. It is unboxed as a long local favorites
     * row id for favorite inserts and cast to String as the group name inside addGroup.
     */
    private Object extraParam = -1;

    /**
     * Creates a task with no Handler, so replies go through onPostExecute's database branch unless
     * execute passes a Handler in params[3].
     */
    public HttpAsyncTask(int reqType) {
        mReqType = reqType;
    }

    /**
     * The Handler given here is still replaced by params[3] whenever execute receives more than
     * three arguments and the request is not a head image upload.
     */
    public HttpAsyncTask(int reqType, Handler handler) {
        mReqType = reqType;
        mHandler = handler;
    }

    /**
     * Factory equivalent to the constructor; a new instance is needed per request because an
     * AsyncTask can be executed only once.
     */
    public static HttpAsyncTask getNewInstance(int reqType) {
        return new HttpAsyncTask(reqType);
    }

    public static HttpAsyncTask getNewInstance(int reqType, Handler handler) {
        return new HttpAsyncTask(reqType, handler);
    }

    /**
     * Runs on the worker thread. params[0] is the URL; params[1] is the request body, or the local
     * file path for a head image upload; params[2] is the token. Three arguments mean a POST only,
     * six add Handler, position and extraParam, and any other count is read as five. Example:
     * execute(url, body, token, handler, 3) posts the body and later reports position 3.
     */
    @Override
    protected String doInBackground(Object... params) {
        // Logging reads params[1], so every call needs at least two arguments; the five-argument
        // branch below also needs params[3] and params[4].
        LogUtils.e(TAG, "doInBackground url: " + params[0]);
        LogUtils.e(TAG, "doInBackground param: " + params[1]);
        // Stays "" unless a branch assigns it; sendPost returns "" or partial text on failure, so
        // only uploadFile can yield null here.
        String result = "";
        // The upload check comes first, so the argument count is ignored and no Handler is taken
        // from params; an upload's Handler must come from the constructor.
        if (mReqType == Consts.HTTP_UPLOAD_IMG_HEAD) {
            result = uploadFile((String) params[1], (String) params[0]);
        } else if (params.length == 3) {
            result = sendPost((String) params[0], (String) params[1], (String) params[2]);
        } else if (params.length == 6) {
            // Fields written here are read later by onPostExecute on the main thread; position and
            // extraParam keep their -1 defaults when not supplied.
            mHandler = (Handler) params[3];
            position = params[4];
            extraParam = params[5];
            result = sendPost((String) params[0], (String) params[1], (String) params[2]);
        } else {
            mHandler = (Handler) params[3];
            position = params[4];
            result = sendPost((String) params[0], (String) params[1], (String) params[2]);
        }
        return result;
    }

    /**
     * Runs on the main thread with doInBackground's return value. First it either builds and sends
     * a Message (with a Handler) or applies local database changes (without one). Then, for
     * write-type requests with a non-null result, it triggers a server timestamp refresh.
     */
    @Override
    protected void onPostExecute(String result) {
        LogUtils.e(TAG, "result: " + result);

        if (mHandler != null) {
            // obtainMessage targets mHandler. If result is null the message is still sent, with
            // what, obj and data left at their defaults.
            Message msg = mHandler.obtainMessage();
            if (result != null) {
                // Default message code is the request type; the two insert cases below overwrite
                // it with the caller's position.
                msg.what = mReqType;
                switch (mReqType) {
                    case Consts.HTTP_QUERY_ALL_GROUPS:
                        msg.obj = getAllGroups(result);
                        break;
                    case Consts.HTTP_QUERY_ALL_FAVORITES:
                        msg.obj = getAllFavorites(result);
                        break;
                    case Consts.HTTP_QUERY_ALL_COLLECT_COUNT:
                        msg.obj = getAllCollectsCount(result);
                        break;
                    case Consts.HTTP_QUERY_DEFAULT_COLLECT_COUNT:
                        msg.obj = getDefaultCollectsCount(result);
                        break;
                    case Consts.HTTP_INSERT_FAVORITES:
                        // extraParam must hold a Long (the local favorites _id) here. addFavorite
                        // patches that row with the server id before the message goes out.
                        msg.obj = addFavorite(result, (long) extraParam);
                        // what carries the caller's position instead of the request type, so the
                        // receiver must recognise insert replies by the value it passed in.
                        msg.what = (int) position;
                        break;
                    case Consts.HTTP_INSERT_GROUP:
                        // addGroup updates local rows whose group_name equals extraParam, so
                        // extraParam must be the String name, and position an Integer for what.
                        msg.obj = addGroup(result);
                        msg.what = (int) position;
                        break;
                    case Consts.HTTP_DELETE_GROUP:
                        msg.obj = deleteGroup(result);
                        break;
                    case Consts.HTTP_DELETE_FAVORITE:
                        msg.obj = deleteFavorite(result);
                        // Position travels in arg1 while what stays HTTP_DELETE_FAVORITE; this
                        // branch does not delete the local row, only the Handler-less branch does.
                        msg.arg1 = (int) position;
                        break;
                    case Consts.HTTP_CHECK_LIGHT_URL:
                    case Consts.HTTP_GET_LIGHT_DATA_BY_URL:
                        // Both URL check types share one parser; the Bundle may hold only some
                        // keys when a field is missing, see checkURL.
                        msg.setData(checkURL(result));
                        break;
                    case Consts.HTTP_QUERY_ALL_DAILY_DISCOVERY:
                        msg.obj = getAllDailyDiscoverys(result);
                        break;
                    case Consts.HTTP_UPDATE_FAVORITE:
                        msg.obj = updateFavorite(result);
                        break;
                    case Consts.HTTP_QUERY_COMMENTS_NUMBER:
                        // The Bundle carries the clicked favorite position and the parsed count;
                        // the count is 0 on any error.
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_favorite_clicked", (int) position);
                        bundle.putInt("key_comments_number", getCommentsNumber(result));
                        msg.setData(bundle);
                        break;
                    case Consts.HTTP_GET_SERVER_TIMESTAMP:
                        msg.obj = getServerTimestamp(result);
                        break;
                    case Consts.HTTP_QUERY_SHARE_FAVORITES:
                        msg.obj = getSharefavorites(result);
                        // Parses the reply a second time. arg1 is 1 unless data.hasmore is present
                        // and false, so a malformed reply still reports more items.
                        if (isHasMoreShareFavs(result)) {
                            msg.arg1 = 1;// 有更多收藏
                        } else {
                            msg.arg1 = 0;// 无更多收藏
                        }
                        break;
                    case Consts.HTTP_UPDATE_GROUP:
                        msg.obj = updateGroup(result);
                        break;
                    case Consts.HTTP_UPDATE_NICK_NAME:
                        // Raw response text is passed through unparsed, and the receiver decides
                        // whether the nickname change succeeded.
                        msg.obj = result;
                        break;
                    case Consts.HTTP_UPLOAD_IMG_HEAD:
                        // obj is the server's data string when err_no is 0, otherwise null.
                        msg.obj = upLoadImgHead(result);
                        break;
                    case Consts.HTTP_UPDATE_HEAD_DATA:
                        msg.obj = updateHeadData(result);
                        break;
                    case Consts.HTTP_QUERY_DISCOVERY_TOP:
                        msg.obj = getDailyDiscoverysTop(result);
                        break;
                    case Consts.HTTP_UPLOAD_FEEDBACK:
                        msg.obj = uploadFeedback(result);
                        break;
                    default:
                        break;
                }
            }
            mHandler.sendMessage(msg);
        } else {
            // Without a Handler, only write-type replies are acted on; query types fall through to
            // default and their replies are dropped.
            if (result != null) {
                switch (mReqType) {
                    case Consts.HTTP_INSERT_FAVORITES:
                        // Same local row patch as the Handler branch, but the success flag is
                        // ignored.
                        addFavorite(result, (long) extraParam);
                        break;
                    case Consts.HTTP_INSERT_GROUP:
                        addGroup(result);
                        break;
                    case Consts.HTTP_DELETE_GROUP:
                        // position must be the String group id here. The local group row is
                        // removed only when the server reports err_no 0 and an id was passed.
                        String groudId = (String) position;
                        if (deleteGroup(result) && groudId != null) {
                            // 从数据库中删除分组
                            Uri db_uri = Uri.parse("content://pinkeprovider/groups");
                            // Selection with a placeholder; the id is bound through the selection
                            // arguments array.
                            String condition = "group_id=?";
                            PinkeApplication.getInstance().getApplicationContext().getContentResolver().
                                    delete(db_uri, condition, new String[]{groudId});
                        }
                        break;
                    case Consts.HTTP_DELETE_FAVORITE:
                        if (deleteFavorite(result)) {
                            // delete: 从数据库中删除收藏
                            Uri db_uri = Uri.parse("content://pinkeprovider/favorites");
                            // position is the local favorites _id as an int, and the row is
                            // deleted only after the server confirmed the delete. Example:
                            // position 12 gives the selection _id='12'.
                            String condition = "_id='" + (int) position + "'";
                            PinkeApplication.getInstance().getApplicationContext().getContentResolver().
                                    delete(db_uri, condition, null);
                        }
                        break;
                    case Consts.HTTP_UPDATE_SERVER_TIMESTAMP:
                        // Stores the returned server time and the need-update flag in shared
                        // preferences; see updateLocTimestamp for which values are written.
                        updateLocTimestamp(result);
                        break;
                    case Consts.HTTP_UPDATE_GROUP:
                        // TODO: 需要判断是否成功，再操作数据库
                        updateGroup(result);
                        break;
                    default:
                        break;
                }
            }
        }

        // Runs whether or not a Handler was present, after the message has been sent or the
        // database changed.
        if (result != null) {
            switch (mReqType) {
                case Consts.HTTP_INSERT_FAVORITES:
                case Consts.HTTP_INSERT_GROUP:
                case Consts.HTTP_DELETE_GROUP:
                case Consts.HTTP_DELETE_FAVORITE:
                case Consts.HTTP_UPDATE_GROUP:
                case Consts.HTTP_UPDATE_FAVORITE:
                    // The token is checked only when the app config marks the user as logged in. A
                    // true return means tokenInvaild has already shown the re-login dialog, and
                    // the timestamp refresh is skipped.
                    if ("true".equals(AppConfig.getConfig("is_login"))) {
                        if (tokenInvaild(result)) {
                            break;
                        }
                    }
                    // Reached for logged-out users and for valid tokens, regardless of err_no, so
                    // every non-null reply of these types without the re-login case triggers a
                    // refresh.
                    HttpManager.getInstance().updateServerTimestamp();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns true, and shows a re-login dialog, when the reply's data object has an err_info
     * containing the server's not-logged-in text. Otherwise it returns false without any UI. It
     * builds and shows a dialog, so it must run on the main thread, as onPostExecute does.
     */
    public boolean tokenInvaild(String result) {
        boolean isInvaild = false;
        try {
            // getJSONObject throws when data is missing or is not an object, so such replies reach
            // the catch and count as a valid token.
            JSONObject dataObj = new JSONObject(result).getJSONObject("data");
            if (dataObj == null || !dataObj.has("err_info")) {
                return isInvaild;
            }
            // Matching is a substring test on err_info, so the server message may carry other text
            // around the not-logged-in phrase.
            if (!dataObj.getString("err_info").contains("用户未登录")) {
                return isInvaild;
            }
            isInvaild = true;
        } catch (JSONException e) {
            LogUtils.e(TAG, "token error: " + Log.getStackTraceString(e));
            return isInvaild;
        }

//		登录操作
        NormalDialog.Builder builder = new NormalDialog.Builder(HybridApplication.getInstance().
                getPageManager().getCurrentActivity(), false);
        // The dialog is attached to whatever activity the page manager reports as current at this
        // moment.
        builder.setTitle("登录已过期,请重新登录");
        builder.setMessage("");
        // Only a positive button is set. Tapping it dismisses the dialog, clears local login data,
        // then opens the login module with the built start page.
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                JSONObject paramsObject = new JSONObject();
                try {
                    // Both the login page and the callback page are derived from the configured
                    // server URL. The trailing isPinKe flag is appended with no value, giving
                    // login?device_uid=D&callback=<server>/index.html&isPinKe for device id D.
                    final String url = HttpPostManager.getServerUrl(PinkeApplication.getInstance()) + "/login";
                    String callBack = HttpPostManager.getServerUrl(PinkeApplication.getInstance()) + "/index.html";
                    String param = "device_uid=" + AppConfig.getDeviceUUID() + "&callback=" + callBack
                            + "&" + "isPinKe";
                    paramsObject.put("startPage", url + "?" + param);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "loginOperation: " + Log.getStackTraceString(e));
                }
                // Local data is cleared before the login module opens, so the login screen starts
                // from a logged-out state.
                ToolUtil.clearDataWithLogout(
                        HybridApplication.getInstance().getPageManager().getCurrentActivity(), false, null);
                GmuManager.getInstance().openGmu(HybridApplication.getInstance().
                        getPageManager().getCurrentActivity(), "gmu://login", paramsObject, null);
            }
        });

        NormalDialog dialog = builder.create();
        // show() does not block, so true is returned immediately while the dialog stays on screen.
        dialog.show();

        return isInvaild;
    }

    /**
     * Builds the Cookie header value: light.auth= followed by a JSON object of auth_id, user_token
     * and device_uid from AppConfig, for example
     * light.auth={"auth_id":"a","user_token":"t","device_uid":"d"}. A null config value removes
     * that key from the object, and a JSONException makes the result null.
     */
    private String getCookie() {
        String cookie = null;
        try {
            JSONObject visitJsonObject = new JSONObject();
            visitJsonObject.put("auth_id", AppConfig.getConfig("auth_id"));
            visitJsonObject.put("user_token", AppConfig.getConfig("user_token"));
            visitJsonObject.put("device_uid", AppConfig.getDeviceUUID());

            cookie = "light.auth=" + visitJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cookie;
    }

    /**
     * Sends param as the raw request body and returns the response lines joined together. Any
     * exception, including an HTTP error status raised by getInputStream, is logged, and the text
     * read so far (usually "") is returned. Callers therefore tell failure from an empty reply
     * only by parsing.
     */
    public String sendPost(String url, String param, String token) {
        String result = "";
        PrintWriter out = null;
        BufferedReader in = null;
        try {

            URL realUrl = new URL(url);
            URLConnection httpConn;
            // 打开和URL之间的连接
            if (realUrl.getProtocol().toUpperCase().equals("HTTPS")) {
                httpConn = (HttpsURLConnection) realUrl
                        .openConnection();
            } else {
                httpConn = (HttpURLConnection) realUrl.openConnection();
            }
            // 设置通用的请求属性
            httpConn.setRequestProperty("accept", "*/*");
            httpConn.setRequestProperty("connection", "Keep-Alive");
            // The token travels twice: as an Authorization header with the UserToken scheme, and
            // indirectly through the auth values inside the light.auth cookie.
            httpConn.setRequestProperty("Authorization", String.format("UserToken %s", token));
            httpConn.setRequestProperty("Cookie", getCookie());
            httpConn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;" + "SV1)");
            // 10 second connect and read timeouts, shorter than sendGet's 15 seconds.
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(10000);
            // 发送POST请求必须设置如下两行
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            // setDoOutput(true) above makes HttpURLConnection send a POST without an explicit
            // setRequestMethod. PrintWriter encodes the body with the platform default charset.
            out = new PrintWriter(httpConn.getOutputStream());
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            String line;
            // readLine drops line breaks, so a multi-line reply becomes one string; JSON parsing
            // of that string is unaffected.
            while ((line = in.readLine()) != null) {
                result += line;
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "发送POST请求异常: " + Log.getStackTraceString(e));
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                LogUtils.e(TAG, "关闭输入流、输出流异常: " + Log.getStackTraceString(ex));
            }
        }
        LogUtils.d(TAG, "sendPost --> result: " + result);
        return result;
    }

    /**
     * Appends param as a query string (url?param) exactly as given, logs every response header,
     * and returns the joined body lines. Like sendPost it returns "" or partial text on any
     * failure. Unlike sendPost, it sends no Cookie header.
     */
    public String sendGet(String url, String param, String token) {
        String result = "";
        BufferedReader in = null;
        try {
            String urlNameString = url + "?" + param;
            LogUtils.d(TAG, "sendGet --> requestUrl: " + urlNameString);
            URL realUrl = new URL(urlNameString);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("Authorization", String.format("UserToken %s", token));
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;"
                    + "SV1)");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            if (map != null) {
                for (String key : map.keySet()) {
                    LogUtils.d(TAG, key + " ---> " + map.get(key));
                }
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(connection.
                    getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "发送GET请求异常: " + Log.getStackTraceString(e));
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                LogUtils.e(TAG, "关闭输入流异常: " + Log.getStackTraceString(e2));
            }
        }
        LogUtils.d(TAG, "sendGet --> result: " + result);
        return result;
    }

    /**
     * android上传文件到服务器
     *
     * @param filePath   需要上传的文件路径
     * @param RequestURL 请求的rul
     * @return 返回响应的内容
     */
    public String uploadFile(String filePath, String RequestURL) {
        // Returns null when filePath is null (no body is written) or on any IO failure; otherwise
        // it returns the full response text.
        String result = null;
        // A fresh random boundary per call keeps the separator from matching bytes inside the
        // uploaded file in practice.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; // 内容类型
        try {
            URL url = new URL(RequestURL);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setReadTimeout(3 * 1000); // 读取的最长时间
            conn.setConnectTimeout(3 * 1000); // 建立连接的最长时间
            conn.setDoInput(true); // 允许输入
            conn.setDoOutput(true); // 允许输出
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8"); // 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            // The Content-Type header announces the boundary that separates parts in the body
            // written below; both must use the same string.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

            if (filePath != null) {
                // 把文件已常规方式上传
                File file = new File(filePath);
                Log.e("======", "====DataOutputStream===");
                // Body layout: --B CRLF, Content-Disposition with name "file" and the file name,
                // Content-Type application/octet-stream, a blank line, the file bytes, CRLF, then
                // --B-- CRLF. For file a.png the disposition line reads form-data; name="file";
                // filename="a.png".
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /**
                 * 这里重点注意： name里面的值为服务端需要key 只有这个key 才可以得到对应的文件
                 * filename是文件的名字，包含后缀名的 比如:abc.png
                 */
                sb.append("Content-Disposition: form-data; name=\"file\"; " +
                        "filename=\"" + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset="
                        + "utf-8" + LINE_END);

                sb.append(LINE_END);
                // Part headers are encoded with the platform default charset, which decides how a
                // non-ASCII file name reaches the server.
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                // The file is copied in 1024-byte chunks. len is the count actually read, so a
                // final partial chunk is written exactly.
                byte[] bytes = new byte[1024];
                int len;
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
                is.close();
                dos.write(LINE_END.getBytes());
                // The closing delimiter has -- on both sides of the boundary; it tells the server
                // that no further parts follow.
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                Log.e("======", "====flush===");
                /**
                 * 获取响应的流
                 */
                InputStream input = conn.getInputStream();
                StringBuffer sb1 = new StringBuffer();
                int ch;
                // The response is read one byte at a time, and each byte is widened to one char
                // with no charset decoding.
                while ((ch = input.read()) != -1) {
                    sb1.append((char) ch);
                }
                result = sb1.toString();
                Log.e(TAG, "result : " + result);
                return result;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Captured when the class is initialized; later changes to the default verifier do not affect
     * this reference.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Delegates each hostname check to the captured platform verifier and adds no rules of its
     * own; it applies only to connections it is set on.
     */
    public final HostnameVerifier VERIFY_WITH_PLATFORM = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }

    };

    /**
     * Install a TLS socket factory that checks server certificates with the platform trust store
     */
    public void installPlatformTrust() {

        // Install the platform's default trust managers
        try {
            // Initialising with null key and trust managers makes the context use the platform's
            // default managers, so server certificates are checked against the system trust store.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            // Replaces the process-wide default factory, so every HttpsURLConnection opened
            // afterwards is affected, including those in sendPost, not only this task's.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc
                    .getSocketFactory());
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    /**
     * Maps the reply's data array to GroupItem objects. Missing update_time, isTop and
     * uniqueNumber default to 0, missing text fields stay unset, and every item gets operate
     * "finish". A JSONException (no data array or a wrong-typed field) stops the loop and returns
     * the items built so far, possibly none.
     */
    private ArrayList<GroupItem> getAllGroups(String result) {
        ArrayList<GroupItem> groupItems = new ArrayList<GroupItem>();

        try {
            JSONObject allGroups = new JSONObject(result);
            JSONArray jsArray = allGroups.getJSONArray("data");
            LogUtils.d(TAG, "getAllGroups --> result: " + jsArray);
            for (int i = 0; i < jsArray.length(); ++i) {
                JSONObject groupData = jsArray.getJSONObject(i);
                GroupItem groupItem = new GroupItem();
                if (groupData.has("_id")) {
                    groupItem.setGroupId(groupData.getString("_id"));
                }
                if (groupData.has("group_name")) {
                    groupItem.setName(groupData.getString("group_name"));
                }
                if (groupData.has("group_desc")) {
                    groupItem.setDesc(groupData.getString("group_desc"));
                }
                if (groupData.has("update_time")) {
                    groupItem.setUpdateTime(groupData.getLong("update_time"));
                } else {
                    groupItem.setUpdateTime(Long.valueOf("0"));
                }
                if (groupData.has("isTop")) {
                    groupItem.setIsTop(groupData.getLong("isTop"));
                } else {
                    groupItem.setIsTop(0L);
                }
                if (groupData.has("uniqueNumber")) {
                    groupItem.setUniqueNumber(groupData.getLong("uniqueNumber"));
                } else {
                    groupItem.setUniqueNumber(0L);
                }
                groupItem.setOperate("finish");
                groupItems.add(groupItem);
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "getAllGroups --> " + Log.getStackTraceString(e));
        }

        return groupItems;
    }

    /**
     * Maps data[] entries to FavoritesItem. An entry whose item_url cannot be URL-decoded is
     * skipped. Other missing fields stay unset or fall back to values derived from create_time. A
     * JSONException ends parsing and returns the items built so far.
     */
    private ArrayList<FavoritesItem> getAllFavorites(String result) {
        ArrayList<FavoritesItem> favoritesItems = new ArrayList<FavoritesItem>();

        try {
            JSONObject allFavorites = new JSONObject(result);
            JSONArray jsArray = allFavorites.getJSONArray("data");
            for (int i = 0; i < jsArray.length(); ++i) {
                JSONObject favoriteData = jsArray.getJSONObject(i);
                FavoritesItem favItem = new FavoritesItem();
                if (favoriteData.has("item_url")) {
                    try {
                        // URLDecoder turns %XX escapes and + into characters; a malformed escape
                        // such as %G1 raises IllegalArgumentException, and the entry is skipped.
                        favItem.setUrl(URLDecoder.decode(favoriteData.getString("item_url"), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
//					item_url解码失败时，该条记录不做处理
                        continue;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                if (favoriteData.has("item_title")) {
                    favItem.setTitle(favoriteData.getString("item_title"));
                }
                if (favoriteData.has("item_desc")) {
                    favItem.setDesc(favoriteData.getString("item_desc"));
                }
                if (favoriteData.has("item_icon")) {
                    favItem.setIcon(favoriteData.getString("item_icon"));
                }
                if (favoriteData.has("group_id")) {
                    favItem.setGroupId(favoriteData.getString("group_id"));
                }
                if (favoriteData.has("group_name")) {
                    favItem.setGroupName(favoriteData.getString("group_name"));
                }
                if (favoriteData.has("versionStatus")) {
//				收藏指定 light 版本
                    favItem.setVersion(favoriteData.getString("versionStatus"));
                }
                // Fallback timestamp text. The ten zeros parse to 0, so entries without a usable
                // create_time get 0 for every date-derived field below.
                String date = "0000000000";
                if (favoriteData.has("create_time")) {
                    date = favoriteData.getString("create_time");
                    // A digits-only create_time is used as the number directly. Any other value
                    // must match yyyy/MM/dd HH:mm:ss, parsed in the device's default time zone.
                    // Example: "1234" sets date 1234, and absent uniqueNumber, allUniqueNumber,
                    // update_time and share_time all fall back to 1234.
                    if (date.matches("^\\d+$")) {
                        favItem.setDate(Long.valueOf(date));
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        try {
                            favItem.setDate(sdf.parse(date).getTime());
                            // date is rewritten to the parsed milliseconds, so the fallbacks below
                            // use the same value that setDate received.
                            date = String.valueOf(sdf.parse(date).getTime());
                        } catch (ParseException e) {
                            LogUtils.e(TAG, "create_time --> " + Log.getStackTraceString(e));
                            // On a parse failure setDate is not called, and the fallbacks get 0.
                            date = "0000000000";
                        }
                    }
                }
                if (favoriteData.has("_id")) {
                    favItem.setFavoriteId(favoriteData.getString("_id"));
                }
                if (favoriteData.has("user_id")) {
                    // Each entry carrying user_id overwrites the stored preference, so after the
                    // loop it holds the last entry's value.
                    SharedPrefUtil.putString(PinkeApplication.getInstance().
                            getApplicationContext(), "user_id", favoriteData.getString("user_id"));
                }
                if (favoriteData.has("isTop")) {
                    favItem.setIsTop(favoriteData.getLong("isTop"));
                }
                if (favoriteData.has("isAllTop")) {
                    favItem.setIsAllTop(favoriteData.getLong("isAllTop"));
                }
                if (favoriteData.has("uniqueNumber")) {
                    favItem.setUniqueNumber(favoriteData.getLong("uniqueNumber"));
                } else {
                    favItem.setUniqueNumber(Long.valueOf(date));
                }
                if (favoriteData.has("allUniqueNumber")) {
                    favItem.setAllUniqueNumber(favoriteData.getLong("allUniqueNumber"));
                } else {
                    favItem.setAllUniqueNumber(Long.valueOf(date));
                }
                if (favoriteData.has("update_time")) {
                    favItem.setUpdateTime(favoriteData.getLong("update_time"));
                } else {
                    favItem.setUpdateTime(Long.valueOf(date));
                }
                favItem.setOperate("finish");
                if (favoriteData.has("author")) {
                    favItem.setAuthor(favoriteData.getString("author"));
                }
//				收藏的分享类型
                if (favoriteData.has("share_type")) {
                    favItem.setShareType(favoriteData.getString("share_type"));
                } else {
                    // Favorites without share_type default to private here, while
                    // getSharefavorites defaults to public.
                    favItem.setShareType("private");
                }
//				收藏的分享时间
                if (favoriteData.has("share_time")) {
                    favItem.setShareTime(favoriteData.getLong("share_time"));
                } else {
                    favItem.setShareTime(Long.valueOf(date));
                }
                favoritesItems.add(favItem);
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "getAllFavorites --> " + Log.getStackTraceString(e));
        }

        return favoritesItems;
    }

    /**
     * Defaults to true: only an explicit hasmore false inside a data object gives false. A missing
     * field, a non-object data or unparsable text all report more items.
     */
    private boolean isHasMoreShareFavs(String result) {
        boolean hasMore = true;

        try {
            JSONObject allFavorites = new JSONObject(result);

            if (allFavorites.has("data")) {
                if (allFavorites.getJSONObject("data").has("hasmore")) {
                    if (allFavorites.getJSONObject("data").getBoolean("hasmore") == false) {
                        hasMore = false;
                    }
                }
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "isHasMoreShareFavs --> " + Log.getStackTraceString(e));
        }

        return hasMore;
    }

    /**
     * Same mapping as getAllFavorites, but it reads data.list and adds the sharer nickname and the
     * collect and browse counts, with share-specific defaults. It does not store user_id. A reply
     * without a data key is logged and yields an empty list.
     */
    private ArrayList<FavoritesItem> getSharefavorites(String result) {
        ArrayList<FavoritesItem> favoritesItems = new ArrayList<FavoritesItem>();

        try {
            JSONObject allFavorites = new JSONObject(result);

            if (allFavorites.has("data")) {
                // Here data must be an object holding a list array; in getAllFavorites, data is
                // itself the array.
                JSONArray jsArray = allFavorites.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < jsArray.length(); ++i) {
                    JSONObject favoriteData = jsArray.getJSONObject(i);
                    FavoritesItem favItem = new FavoritesItem();
                    if (favoriteData.has("item_url")) {
                        try {
                            favItem.setUrl(URLDecoder.decode(favoriteData.getString("item_url"), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
//					item_url解码失败时，该条记录不做处理
                            continue;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                    if (favoriteData.has("item_title")) {
                        favItem.setTitle(favoriteData.getString("item_title"));
                    }
                    if (favoriteData.has("item_desc")) {
                        favItem.setDesc(favoriteData.getString("item_desc"));
                    }
                    if (favoriteData.has("item_icon")) {
                        favItem.setIcon(favoriteData.getString("item_icon"));
                    }
                    if (favoriteData.has("group_id")) {
                        favItem.setGroupId(favoriteData.getString("group_id"));
                    }
                    if (favoriteData.has("group_name")) {
                        favItem.setGroupName(favoriteData.getString("group_name"));
                    }
                    if (favoriteData.has("versionStatus")) {
                        favItem.setVersion(favoriteData.getString("versionStatus"));
                    }
                    String date = "0000000000";
                    if (favoriteData.has("create_time")) {
                        date = favoriteData.getString("create_time");
                        if (date.matches("^\\d+$")) {
                            favItem.setDate(Long.valueOf(date));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            try {
                                favItem.setDate(sdf.parse(date).getTime());
                                date = String.valueOf(sdf.parse(date).getTime());
                            } catch (ParseException e) {
                                LogUtils.e(TAG, "create_time --> " + Log.getStackTraceString(e));
                                date = "0000000000";
                            }
                        }
                    }
                    if (favoriteData.has("_id")) {
                        favItem.setFavoriteId(favoriteData.getString("_id"));
                    }
                    if (favoriteData.has("isTop")) {
                        favItem.setIsTop(favoriteData.getLong("isTop"));
                    }
                    if (favoriteData.has("isAllTop")) {
                        favItem.setIsAllTop(favoriteData.getLong("isAllTop"));
                    }
                    if (favoriteData.has("uniqueNumber")) {
                        favItem.setUniqueNumber(favoriteData.getLong("uniqueNumber"));
                    } else {
                        favItem.setUniqueNumber(Long.valueOf(date));
                    }
                    if (favoriteData.has("allUniqueNumber")) {
                        favItem.setAllUniqueNumber(favoriteData.getLong("allUniqueNumber"));
                    } else {
                        favItem.setAllUniqueNumber(Long.valueOf(date));
                    }
                    if (favoriteData.has("update_time")) {
                        favItem.setUpdateTime(favoriteData.getLong("update_time"));
                    } else {
                        favItem.setUpdateTime(Long.valueOf(date));
                    }
                    favItem.setOperate("finish");
                    if (favoriteData.has("author")) {
                        favItem.setAuthor(favoriteData.getString("author"));
                    }
//				收藏的分享者昵称
                    if (favoriteData.has("user")) {
                        // A user object without nick_name throws and ends parsing of all remaining
                        // entries.
                        JSONObject userObj = favoriteData.getJSONObject("user");
                        favItem.setShareUser(userObj.getString("nick_name"));
                    }
//				收藏的被对方收藏数量
                    if (favoriteData.has("num")) {
                        favItem.setCollectNum(favoriteData.getInt("num"));
                    } else {
                        // Defaults when absent: collect count 1, browse count 156, and share type
                        // public below.
                        favItem.setCollectNum(1);
                    }
//				被浏览数量
                    if (favoriteData.has("browse")) {
                        favItem.setBrowseNum(favoriteData.getInt("browse"));
                    } else {
                        favItem.setBrowseNum(156);
                    }
//				收藏的分享类型
                    if (favoriteData.has("share_type")) {
                        favItem.setShareType(favoriteData.getString("share_type"));
                    } else {
                        favItem.setShareType("public");
                    }
//				收藏的分享时间
                    if (favoriteData.has("share_time")) {
                        favItem.setShareTime(favoriteData.getLong("share_time"));
                    } else {
                        favItem.setShareTime(Long.valueOf(date));
                    }

                    favoritesItems.add(favItem);
                }
            } else {
                LogUtils.e(TAG, "getSharefavorites --> result is error");
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "getSharefavorites --> " + Log.getStackTraceString(e));
        }

        return favoritesItems;
    }

    /**
     * The count equals the number of favorites that parse, so entries skipped for a bad item_url
     * are not counted; as a side effect, the stored user_id is updated.
     */
    private int getAllCollectsCount(String result) {
        return getAllFavorites(result).size();
    }

    /**
     * Counts favorites whose group_name is null or empty. Example: group names "work", "" and an
     * absent one give 2.
     */
    private int getDefaultCollectsCount(String result) {
        int count = 0;
        ArrayList<FavoritesItem> tmpFavItems = getAllFavorites(result);
        for (FavoritesItem favItem : tmpFavItems) {
            if (StringUtil.isNullOrEmpty(favItem.getGroupName())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true when err_no is 0, then copies data.id into every local groups row whose
     * group_name equals extraParam. If err_no is 0 but data or data.id is missing, the exception
     * is logged and true is still returned with no local change.
     */
    private boolean addGroup(String result) {
        boolean isSuccess = false;
        try {
            JSONObject addGroupResult = new JSONObject(result);
            if (addGroupResult.getInt("err_no") == 0) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
            if (isSuccess) {
                JSONObject dataObj = addGroupResult.getJSONObject("data");
                // 把新建的分组id补上
                Uri db_uri = Uri.parse("content://pinkeprovider/groups");
                String condition = "group_name" + "=?";
                String[] selectionArgs = {(String) extraParam};
                ContentValues cValues = new ContentValues();
                cValues.put("group_id", dataObj.getString("id"));
                PinkeApplication.getInstance().getApplicationContext().getContentResolver().
                        update(db_uri, cValues, condition, selectionArgs);
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "addGroup --> " + Log.getStackTraceString(e));
        }
        return isSuccess;
    }

    /**
     * Success means err_no is exactly 0. A missing or non-numeric err_no, or unparsable text such
     * as the "" from a failed request, gives false.
     */
    private boolean deleteGroup(String result) {
        boolean isSuccess = false;
        try {
            JSONObject execResult = new JSONObject(result);
            if (execResult.getInt("err_no") == 0) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "deleteGroup --> " + Log.getStackTraceString(e));
        }
        return isSuccess;
    }

    /**
     * Same err_no check as deleteGroup; no local table is touched here.
     */
    private boolean updateGroup(String result) {
        boolean isSuccess = false;
        try {
            JSONObject updateResult = new JSONObject(result);
            if (updateResult.getInt("err_no") == 0) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "updateGroup --> " + Log.getStackTraceString(e));
        }
        return isSuccess;
    }

    /**
     * On err_no 0, writes data.id as favorites_id and sets favorites_operate to finish on the
     * local row whose _id is dbId. Without a data.id nothing is written, yet true is returned. A
     * missing data object is logged and true is still returned.
     */
    private boolean addFavorite(String result, long dbId) {
        boolean isSuccess = false;
        try {
            JSONObject execResult = new JSONObject(result);
            if (execResult.getInt("err_no") == 0) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
            if (isSuccess) {
                JSONObject dataObj = execResult.getJSONObject("data");
                // 把新建的收藏id补上
                Uri db_uri = Uri.parse("content://pinkeprovider/favorites");
                // Example: dbId 7 gives the selection _id='7'.
                String condition = "_id='" + dbId + "'";
                ContentValues cValues = new ContentValues();
                if (dataObj.has("id")) {
                    // 重新记录新建的favoritesID
                    cValues.put("favorites_id", dataObj.getString("id"));
                    // 重新记录新建的favoriteStatus
                    cValues.put("favorites_operate", "finish");
                    PinkeApplication.getInstance().getApplicationContext().getContentResolver().
                            update(db_uri, cValues, condition, null);
                }
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "addFavorite --> " + Log.getStackTraceString(e));
        }
        return isSuccess;
    }

    /**
     * Like addFavorite, but it writes only favorites_id and leaves favorites_operate untouched. A
     * missing id throws and is logged, and true is still returned because isSuccess was set first.
     */
    private boolean addFavoriteEx(String result, long dbId) {
        boolean isSuccess = false;
        try {
            JSONObject execResult = new JSONObject(result);
            if (execResult.getInt("err_no") == 0) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
            if (isSuccess) {
                JSONObject dataObj = execResult.getJSONObject("data");
                // 把新建的收藏id补上
                Uri db_uri = Uri.parse("content://pinkeprovider/favorites");
                String condition = "_id='" + dbId + "'";
                ContentValues cValues = new ContentValues();
                cValues.put("favorites_id", dataObj.getString("id"));
                PinkeApplication.getInstance().getApplicationContext().getContentResolver().
                        update(db_uri, cValues, condition, null);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "addFavoriteEx --> " + Log.getStackTraceString(e));
        }

        return isSuccess;
    }

    private boolean deleteFavorite(String result) {
        boolean isSuccess = false;
        try {
            JSONObject execResult = new JSONObject(result);
            if (execResult.getInt("err_no") == 0) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "deleteGroup --> " + Log.getStackTraceString(e));
        }
        return isSuccess;
    }

    /**
     * Fills the Bundle in this order: result (err_no == 0), if_light, release_version, the app
     * icon prefixed with BASIC_RES_PATH, show_name, app_describe, the author nickname and
     * app_status. The first missing field throws and later keys are absent, so readers should rely
     * on Bundle defaults; a missing err_no leaves the Bundle empty.
     */
    private Bundle checkURL(String result) {
        Bundle checkBundle = new Bundle();
        try {
            JSONObject checkResult = new JSONObject(result);
            checkBundle.putBoolean("result", (checkResult.getInt("err_no") == 0));
            checkBundle.putInt("if_light", checkResult.getJSONObject("data").getInt("if_light"));
            checkBundle.putInt("release_version", checkResult.getJSONObject("data").getInt("release_version"));
            checkBundle.putString("icon", BASIC_RES_PATH + checkResult.getJSONObject("data").getJSONObject("app").getString("icon"));
            checkBundle.putString("show_name", checkResult.getJSONObject("data").getJSONObject("app").getString("show_name"));
            checkBundle.putString("app_describe", checkResult.getJSONObject("data").getJSONObject("app").getString("app_describe"));
            checkBundle.putString("author", checkResult.getJSONObject("data").getJSONObject("app").getJSONObject("user").getString("nick_name"));
            checkBundle.putString("app_status", checkResult.getJSONObject("data").getJSONObject("app").getString("app_status"));
        } catch (JSONException e) {
            LogUtils.e(TAG, "checkURL --> " + Log.getStackTraceString(e));
        }

        return checkBundle;
    }

    /**
     * Builds a DiscoverItem list from data[]. Type "1" items take their top-level url. Type "0"
     * items take url, icon, status, star, access count, description and author from the nested app
     * object, and are dropped when app is absent. Items with any other type, or none, are kept
     * with only the common fields.
     */
    private ArrayList<DiscoverItem> getAllDailyDiscoverys(String result) {
        ArrayList<DiscoverItem> discoverItems = new ArrayList<DiscoverItem>();

        try {
            JSONObject allDiscoverys = new JSONObject(result);
            JSONArray jsArray = allDiscoverys.getJSONArray("data");

            for (int i = 0; i < jsArray.length(); ++i) {
                JSONObject discoverData = jsArray.getJSONObject(i);
                DiscoverItem discoverItem = new DiscoverItem();
                if (discoverData.has("_id")) {
                    discoverItem.setDiscoverId(discoverData.getString("_id"));
                }
                if (discoverData.has("title")) {
                    discoverItem.setTitle(discoverData.getString("title"));
                }
                if (discoverData.has("desc")) {
                    discoverItem.setDesc(discoverData.getString("desc"));
                }
                if (discoverData.has("num")) {
                    discoverItem.setCollectNum(discoverData.getInt("num"));
                } else {
                    // The collect count defaults to 0 here, while shared favorites default to 1.
                    discoverItem.setCollectNum(0);
                }
                if (discoverData.has("create_date")) {
                    // create_date is read as text and converted with Long.valueOf, so it must be a
                    // decimal integer string.
                    discoverItem.setDate(Long.valueOf(discoverData.getString("create_date")));
                }
                if (discoverData.has("type")) {
                    String tmpType = discoverData.getString("type");
                    discoverItem.setType(tmpType);
                    //0:app，1：url
                    if (tmpType.equals("1")) {
                        // url
                        if (discoverData.has("url")) {
                            discoverItem.setUrl(discoverData.getString("url"));
                        }
                    } else if (tmpType.equals("0")) {
                        // light app，缺少app信息的条目不加入列表
                        if (discoverData.has("app")) {
                            JSONObject tmpAppData = discoverData.getJSONObject("app");
                            if (tmpAppData.has("url")) {
                                discoverItem.setUrl(tmpAppData.getString("url"));
                            }
                            if (tmpAppData.has("icon")) {
                                discoverItem.setIcon(BASIC_RES_PATH + tmpAppData.getString("icon"));
                            }
                            if (tmpAppData.has("app_status")) {
                                discoverItem.setAppStatus(tmpAppData.getString("app_status"));
                            }
                            if (tmpAppData.has("star")) {
                                discoverItem.setAppLevel(tmpAppData.getString("star"));
                            }
                            if (tmpAppData.has("access_num")) {
                                discoverItem.setAccessNum(tmpAppData.getString("access_num"));
                            }
                            if (tmpAppData.has("app_describe")) {
                                // A non-empty app_describe overrides the top-level desc set
                                // earlier; an empty one keeps the earlier value.
                                if (!TextUtils.isEmpty(tmpAppData.getString("app_describe"))) {
                                    discoverItem.setDesc(tmpAppData.getString("app_describe"));
                                }
                            }
                            // user is read with getJSONObject, so an app without a user object
                            // throws and ends the whole loop, returning only the earlier items.
                            JSONObject userData = tmpAppData.getJSONObject("user");
                            if (userData.has("nick_name")) {
                                discoverItem.setAuthor(userData.getString("nick_name"));
                            }
                        } else {
                            continue;
                        }
                    }
                }
                discoverItems.add(discoverItem);
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "getAllDailyDiscoverys --> " + Log.getStackTraceString(e));
        }

        return discoverItems;
    }

    /**
     * Same parsing as getAllDailyDiscoverys with two differences: the entry's own icon, prefixed
     * with BASIC_RES_PATH, becomes the top picture, and app_describe does not override desc.
     * Errors are logged under the getAllDailyDiscoverys label.
     */
    private ArrayList<DiscoverItem> getDailyDiscoverysTop(String result) {
        ArrayList<DiscoverItem> discoverItems = new ArrayList<DiscoverItem>();

        try {
            JSONObject allDiscoverys = new JSONObject(result);
            JSONArray jsArray = allDiscoverys.getJSONArray("data");

            for (int i = 0; i < jsArray.length(); ++i) {
                JSONObject discoverData = jsArray.getJSONObject(i);
                DiscoverItem discoverItem = new DiscoverItem();
                if (discoverData.has("_id")) {
                    discoverItem.setDiscoverId(discoverData.getString("_id"));
                }
                if (discoverData.has("title")) {
                    discoverItem.setTitle(discoverData.getString("title"));
                }
                if (discoverData.has("desc")) {
                    discoverItem.setDesc(discoverData.getString("desc"));
                }
                if (discoverData.has("create_date")) {
                    discoverItem.setDate(Long.valueOf(discoverData.getString("create_date")));
                }
                if (discoverData.has("icon")) {
                    discoverItem.setTopPic(BASIC_RES_PATH + discoverData.getString("icon"));
                }
                if (discoverData.has("num")) {
                    discoverItem.setCollectNum(discoverData.getInt("num"));
                } else {
                    discoverItem.setCollectNum(0);
                }
                if (discoverData.has("type")) {
                    String tmpType = discoverData.getString("type");
                    discoverItem.setType(tmpType);
                    if (tmpType.equals("1")) {
                        // url
                        if (discoverData.has("url")) {
                            discoverItem.setUrl(discoverData.getString("url"));
                        }
                    } else if (tmpType.equals("0")) {
                        // light app，缺少app信息的条目不加入列表
                        if (discoverData.has("app")) {
                            JSONObject tmpAppData = discoverData.getJSONObject("app");
                            if (tmpAppData.has("url")) {
                                discoverItem.setUrl(tmpAppData.getString("url"));
                            }
                            if (tmpAppData.has("icon")) {
                                discoverItem.setIcon(BASIC_RES_PATH + tmpAppData.getString("icon"));
                            }
                            if (tmpAppData.has("app_status")) {
                                discoverItem.setAppStatus(tmpAppData.getString("app_status"));
                            }
                            if (tmpAppData.has("star")) {
                                discoverItem.setAppLevel(tmpAppData.getString("star"));
                            }
                            if (tmpAppData.has("access_num")) {
                                discoverItem.setAccessNum(tmpAppData.getString("access_num"));
                            }
                            JSONObject userData = tmpAppData.getJSONObject("user");
                            if (userData.has("nick_name")) {
                                discoverItem.setAuthor(userData.getString("nick_name"));
                            }
                        } else {
                            continue;
                        }
                    }
                }
                discoverItems.add(discoverItem);
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "getAllDailyDiscoverys --> " + Log.getStackTraceString(e));
        }

        return discoverItems;
    }

    private boolean updateFavorite(String result) {
        boolean isSuccess = false;
        try {
            JSONObject execResult = new JSONObject(result);
            if (execResult.getInt("err_no") == 0) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "updateFavorite --> " + Log.getStackTraceString(e));
        }
        return isSuccess;
    }

    /**
     * Returns data.num when err_no is 0, and 0 for any other err_no or any parse error, so 0 can
     * mean either no comments or a failure.
     */
    private int getCommentsNumber(String result) {
        int count = 0;
        try {
            JSONObject objResult = new JSONObject(result);
            if (objResult.getInt("err_no") == 0) {
                JSONObject objData = objResult.getJSONObject("data");
                count = objData.getInt("num");
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "getCommentsNumber --> " + Log.getStackTraceString(e));
        }
        return count;
    }

    /**
     * Return codes: data.time on success; -2 when data.err_info has the not-logged-in text; 0 when
     * data is the plain string reporting no stored user timestamp; -1 for a nonzero err_no or any
     * other parse failure. data.user_id, if present, is stored in preferences before time is read.
     */
    private long getServerTimestamp(String result) {
        try {
            JSONObject checkResult = new JSONObject(result);
            if (checkResult.getInt("err_no") == 0) {
                JSONObject jsData = checkResult.getJSONObject("data");
                if (jsData.has("err_info")
                        && jsData.getString("err_info").contains("用户未登录")) {
                    return -2;
                }
                if (jsData.has("user_id")) {
                    SharedPrefUtil.putString(PinkeApplication.getInstance().
                            getApplicationContext(), "user_id", jsData.getString("user_id"));
                }
                return jsData.getLong("time");
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "getServerTimestamp --> " + Log.getStackTraceString(e));
            try {
                // Reached when data is not an object: the reply is parsed again and data read as a
                // string. Example: err_no 0 with data set to that exact message makes
                // getJSONObject throw first, and this equality check then returns 0.
                JSONObject checkResult = new JSONObject(result);
                if (checkResult.getInt("err_no") == 0
                        && "暂无用户更新时间戳！".equals(checkResult.getString("data"))) {
                    return 0;
                }
            } catch (JSONException e2) {
                LogUtils.e(TAG, "getServerTimestamp --> " + Log.getStackTraceString(e2));
            }
        }

        return -1;
    }

    /**
     * Returns true once err_no is 0. It stores data.time under key_server_timestamp only when
     * positive, and sets key_need_update to true when need_update is 1; this method never clears
     * that flag. If time or need_update is missing, both writes are skipped, yet true is returned.
     */
    private boolean updateLocTimestamp(String result) {
        boolean isSuccess = false;
        try {
            JSONObject checkResult = new JSONObject(result);
            if (checkResult.getInt("err_no") == 0) {
                isSuccess = true;
                long timeStamp = checkResult.getJSONObject("data").getLong("time");
                int updateTime = checkResult.getJSONObject("data").getInt("need_update");
                if (timeStamp > 0) {
                    SharedPrefUtil.putLong(PinkeApplication.getInstance().
                            getApplicationContext(), "key_server_timestamp", timeStamp);
                }
//	 			判断是否需要重新从服务端同步
                if (updateTime == 1) {
                    SharedPrefUtil.putBoolean(PinkeApplication.getInstance().
                            getApplicationContext(), "key_need_update", true);
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "updateLocTimestamp --> " + Log.getStackTraceString(e));
        }
        return isSuccess;
    }

    /**
     * Same err_no rule as the other write replies; onPostExecute passes the nickname reply through
     * raw instead of calling this.
     */
    private boolean updateNickname(String result) {
        boolean isSuccess = false;
        try {
            JSONObject updateResult = new JSONObject(result);
            if (updateResult.getInt("err_no") == 0) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "updateNickname --> " + Log.getStackTraceString(e));
        }
        return isSuccess;
    }

    /**
     * Returns data as a string when err_no is 0; a nonzero err_no or a parse error gives null,
     * which becomes msg.obj.
     */
    private String upLoadImgHead(String result) {
        try {
            JSONObject checkHeadResult = new JSONObject(result);
            if (checkHeadResult.getInt("err_no") == 0) {
                return checkHeadResult.getString("data");
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "upLoadImgHead --> " + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Boxed Boolean for msg.obj: false on a nonzero err_no or a parse error. Errors are logged
     * under the deleteGroup label.
     */
    private Boolean updateHeadData(String result) {
        try {
            JSONObject execResult = new JSONObject(result);
            return execResult.getInt("err_no") == 0;
        } catch (JSONException e) {
            LogUtils.e(TAG, "deleteGroup --> " + Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Same success rule as the other write replies: true only when err_no is exactly 0.
     */
    private Boolean uploadFeedback(String result) {
        boolean isSuccess = false;
        try {
            JSONObject execResult = new JSONObject(result);
            if (execResult.getInt("err_no") == 0) {
                isSuccess = true;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "uploadFeedback --> " + Log.getStackTraceString(e));
        }
        return isSuccess;
    }

}
