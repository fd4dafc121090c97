/*
 * Builds form-encoded request bodies for the server's group, favorite, timestamp, discovery,
 * share, comment and user endpoints. Each body goes to a new HttpAsyncTask together with the full
 * URL and the stored user token. Page and image fetches instead use HttpURLConnection on a new
 * thread per call and post the result to the caller's Handler as a Message whose what names the
 * request. checkURL chains the two paths: the server check runs first, and when the server does
 * not report success, the page itself is fetched. The single shared instance has no instance
 * fields, so calls may overlap.
 */
package com.wellebex.light.componentshow.manager;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.network.HttpPostManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.light.componentshow.PinkeApplication;
import com.wellebex.light.componentshow.constant.Consts;
import com.wellebex.light.componentshow.manager.async.HttpAsyncTask;
import com.wellebex.light.componentshow.model.FavoritesItem;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.SharedPrefUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 与品客服务端交互的管理类。服务端请求交给 HttpAsyncTask（一个请求类型一个接口地址），
 * 抓取网页、图片的请求在自己的线程里完成后回复给调用方的 Handler。
 * 服务端地址取自 HttpPostManager.getServerUrl(Context)。
 */
public class HttpManager {
    private static final String TAG = HttpManager.class.getSimpleName();

    /**
     * Each path is appended to the server base by getUrl(); the trailing comment names the
     * request-type constant sent with it.
     */
    private static final String PATH_QUERY_ALL_GROUPS = "/api/group/list";               // HTTP_QUERY_ALL_GROUPS
    private static final String PATH_QUERY_ALL_FAVORITES = "/api/favorite/list";         // HTTP_QUERY_ALL_FAVORITES
    private static final String PATH_INSERT_FAVORITE = "/api/favorite/add";              // HTTP_INSERT_FAVORITES
    private static final String PATH_INSERT_GROUP = "/api/group/add";                    // HTTP_INSERT_GROUP
    private static final String PATH_DELETE_GROUP = "/api/group/delete";                 // HTTP_DELETE_GROUP
    private static final String PATH_DELETE_FAVORITE = "/api/favorite/delete";           // HTTP_DELETE_FAVORITE
    private static final String PATH_CHECK_LIGHT_URL = "/api/app/check";                 // HTTP_CHECK_LIGHT_URL
    private static final String PATH_GET_LIGHT_DATA = "/api/app/data";                   // HTTP_GET_LIGHT_DATA_BY_URL
    private static final String PATH_QUERY_DAILY_DISCOVERY = "/api/discover/daily";      // HTTP_QUERY_ALL_DAILY_DISCOVERY
    private static final String PATH_UPDATE_FAVORITE = "/api/favorite/update";           // HTTP_UPDATE_FAVORITE
    private static final String PATH_QUERY_COMMENTS_NUMBER = "/api/comment/count";       // HTTP_QUERY_COMMENTS_NUMBER
    private static final String PATH_GET_SERVER_TIMESTAMP = "/api/timestamp/get";        // HTTP_GET_SERVER_TIMESTAMP
    private static final String PATH_UPDATE_SERVER_TIMESTAMP = "/api/timestamp/update";  // HTTP_UPDATE_SERVER_TIMESTAMP
    private static final String PATH_QUERY_SHARE_FAVORITES = "/api/share/list";          // HTTP_QUERY_SHARE_FAVORITES
    private static final String PATH_UPDATE_GROUP = "/api/group/update";                 // HTTP_UPDATE_GROUP
    private static final String PATH_UPDATE_NICK_NAME = "/api/user/nickname";            // HTTP_UPDATE_NICK_NAME
    private static final String PATH_UPLOAD_IMG_HEAD = "/api/file/upload";               // HTTP_UPLOAD_IMG_HEAD
    private static final String PATH_UPDATE_HEAD_DATA = "/api/user/photo";               // HTTP_UPDATE_HEAD_DATA
    private static final String PATH_QUERY_DISCOVERY_TOP = "/api/discover/top";          // HTTP_QUERY_DISCOVERY_TOP

    /**
     * Connect and read timeout in milliseconds, used only by download(); server requests go
     * through HttpAsyncTask.
     */
    private static final int TIMEOUT = 10000;

    private static HttpManager sInstance;

    /**
     * Created on first use; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized HttpManager getInstance() {
        if (sInstance == null) {
            sInstance = new HttpManager();
        }
        return sInstance;
    }

    private Context getContext() {
        // Uses the application context, so the singleton holds no activity.
        return PinkeApplication.getInstance().getApplicationContext();
    }

    private String getUrl(String path) {
        // The base is looked up again for every request.
        String base = HttpPostManager.getServerUrl(getContext());
        // Stripping every trailing slash means the path, which starts with one, joins the base
        // with exactly one slash.
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }

    private String getToken() {
        // The token is read from AppConfig on each request, so a change applies to the next call.
        return AppConfig.getConfig("user_token");
    }

    // ------------------------------------------------------------------ 分组

    public void queryAllGroups(Handler handler) {
        // Query calls pass the handler to getNewInstance and send an empty body with the token.
        HttpAsyncTask.getNewInstance(Consts.HTTP_QUERY_ALL_GROUPS, handler).execute(getUrl(PATH_QUERY_ALL_GROUPS), "", getToken());
    }

    public void uploadGroup(GroupItem groupItem, Handler handler, int position) {
        // Upload calls instead pass the handler, list position and group name as extra execute
        // arguments after the token.
        HttpAsyncTask.getNewInstance(Consts.HTTP_INSERT_GROUP).execute(getUrl(PATH_INSERT_GROUP), groupParam(groupItem, false), getToken(),
                handler, position, groupItem.getName());
    }

    /**
     * Builds the same body as groupParam(item, false) from a ContentValues row; getAsLong yields
     * null for a missing or unconvertible key, and join() then drops that field.
     */
    public void uploadGroup(ContentValues values, Handler handler, Integer position) {
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("group_name", values.getAsString("group_name"));
        param.put("group_desc", values.getAsString("group_desc"));
        param.put("update_time", values.getAsLong("group_update_time"));
        param.put("isTop", values.getAsLong("group_is_top"));
        param.put("uniqueNumber", values.getAsLong("group_unique_number"));
        HttpAsyncTask.getNewInstance(Consts.HTTP_INSERT_GROUP).execute(getUrl(PATH_INSERT_GROUP), join(param), getToken(),
                handler, position, values.getAsString("group_name"));
    }

    public void updateGroup(GroupItem groupItem, Handler handler) {
        // The update sends the group id first, then the same fields as an insert.
        HttpAsyncTask.getNewInstance(Consts.HTTP_UPDATE_GROUP, handler).execute(getUrl(PATH_UPDATE_GROUP), groupParam(groupItem, true), getToken());
    }

    public void deleteGroup(GroupItem groupItem) {
        // The body is only the encoded group id; a null handler is passed, with the id as the last
        // argument.
        HttpAsyncTask.getNewInstance(Consts.HTTP_DELETE_GROUP).execute(getUrl(PATH_DELETE_GROUP), "_id=" + encode(groupItem.getGroupId()),
                getToken(), null, groupItem.getGroupId());
    }

    private String groupParam(GroupItem groupItem, boolean withId) {
        // LinkedHashMap keeps insertion order, so the body fields appear in the order written
        // here.
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        if (withId) {
            param.put("_id", groupItem.getGroupId());
        }
        param.put("group_name", groupItem.getName());
        param.put("group_desc", groupItem.getDesc());
        param.put("update_time", groupItem.getUpdateTime());
        param.put("isTop", groupItem.getIsTop());
        param.put("uniqueNumber", groupItem.getUniqueNumber());
        return join(param);
    }

    // ------------------------------------------------------------------ 收藏

    public void queryAllFavorites(Handler handler) {
        HttpAsyncTask.getNewInstance(Consts.HTTP_QUERY_ALL_FAVORITES, handler).execute(getUrl(PATH_QUERY_ALL_FAVORITES), "", getToken());
    }

    public void uploadFavorite(FavoritesItem favItem, Handler handler, int position, int dbId) {
        HttpAsyncTask.getNewInstance(Consts.HTTP_INSERT_FAVORITES).execute(getUrl(PATH_INSERT_FAVORITE), favoriteParam(favItem, false), getToken(),
                handler, position, (long) dbId);
    }

    public void uploadFavorite(ContentValues values, Handler handler, int position, int dbId) {
        HttpAsyncTask.getNewInstance(Consts.HTTP_INSERT_FAVORITES).execute(getUrl(PATH_INSERT_FAVORITE), favoriteParam(values, false), getToken(),
                handler, position, (long) dbId);
    }

    public void updateFavorite(ContentValues values) {
        // No handler is given, and withId adds the favorites_id value as _id.
        HttpAsyncTask.getNewInstance(Consts.HTTP_UPDATE_FAVORITE).execute(getUrl(PATH_UPDATE_FAVORITE), favoriteParam(values, true), getToken());
    }

    /**
     * 上传拖动排序、置顶后发生变化的收藏
     */
    public void uploadDragAndTop(List<FavoritesItem> favItems) {
        // Sends one update request per item, each as its own task; an empty list sends nothing.
        for (FavoritesItem favItem : favItems) {
            Map<String, Object> param = new LinkedHashMap<String, Object>();
            param.put("_id", favItem.getFavoriteId());
            param.put("isTop", favItem.getIsTop());
            param.put("isAllTop", favItem.getIsAllTop());
            param.put("uniqueNumber", favItem.getUniqueNumber());
            param.put("allUniqueNumber", favItem.getAllUniqueNumber());
            param.put("update_time", favItem.getUpdateTime());
            HttpAsyncTask.getNewInstance(Consts.HTTP_UPDATE_FAVORITE).execute(getUrl(PATH_UPDATE_FAVORITE), join(param), getToken());
        }
    }

    public void deleteFavorite(FavoritesItem favItem, Handler handler) {
        HttpAsyncTask.getNewInstance(Consts.HTTP_DELETE_FAVORITE).execute(getUrl(PATH_DELETE_FAVORITE), "_id=" + encode(favItem.getFavoriteId()),
                getToken(), handler, favItem.getId());
    }

    /**
     * Field names are the server's; join() leaves any field whose getter returns null out of the
     * body.
     */
    private String favoriteParam(FavoritesItem favItem, boolean withId) {
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        if (withId) {
            param.put("_id", favItem.getFavoriteId());
        }
        param.put("item_url", favItem.getUrl());
        param.put("item_title", favItem.getTitle());
        param.put("item_desc", favItem.getDesc());
        param.put("item_icon", favItem.getIcon());
        param.put("group_id", favItem.getGroupId());
        param.put("group_name", favItem.getGroupName());
        param.put("versionStatus", favItem.getVersion());
        param.put("create_time", favItem.getDate());
        param.put("isTop", favItem.getIsTop());
        param.put("isAllTop", favItem.getIsAllTop());
        param.put("uniqueNumber", favItem.getUniqueNumber());
        param.put("allUniqueNumber", favItem.getAllUniqueNumber());
        param.put("update_time", favItem.getUpdateTime());
        param.put("author", favItem.getAuthor());
        param.put("share_type", favItem.getShareType());
        return join(param);
    }

    private String favoriteParam(ContentValues values, boolean withId) {
        // values.get keeps each value's stored type, which join() renders with String.valueOf, so
        // a Long 5 becomes "5".
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        if (withId) {
            param.put("_id", values.getAsString("favorites_id"));
        }
        param.put("item_url", values.get("favorites_url"));
        param.put("item_title", values.get("favorites_title"));
        param.put("item_desc", values.get("favorites_desc"));
        param.put("item_icon", values.get("favorites_icon"));
        param.put("group_id", values.get("favorites_group_id"));
        param.put("group_name", values.get("favorites_group_name"));
        param.put("versionStatus", values.get("favorites_version"));
        param.put("create_time", values.get("favorites_date"));
        param.put("isTop", values.get("favorites_is_top"));
        param.put("isAllTop", values.get("favorites_is_all_top"));
        param.put("uniqueNumber", values.get("favorites_unique_number"));
        param.put("allUniqueNumber", values.get("favorites_all_unique_number"));
        param.put("update_time", values.get("favorites_update_time"));
        param.put("author", values.get("favorites_author"));
        param.put("share_type", values.get("favorites_share_type"));
        return join(param);
    }

    // ------------------------------------------------------------------ 时间戳

    public void getServerTimestamp(Handler handler) {
        HttpAsyncTask.getNewInstance(Consts.HTTP_GET_SERVER_TIMESTAMP, handler).execute(getUrl(PATH_GET_SERVER_TIMESTAMP), "", getToken());
    }

    /**
     * 本机改动服务端数据之后，取回服务端时间戳；服务端据本机所知的时间戳判断是否需要重新同步
     */
    public void updateServerTimestamp() {
        // Reads the last stored server timestamp; when none is stored it defaults to -1 and is
        // sent as "time=-1".
        long locTime = SharedPrefUtil.getLong(getContext(), "key_server_timestamp", -1);
        HttpAsyncTask.getNewInstance(Consts.HTTP_UPDATE_SERVER_TIMESTAMP).execute(getUrl(PATH_UPDATE_SERVER_TIMESTAMP), "time=" + locTime, getToken());
    }

    // ------------------------------------------------------------------ 发现、分享、评论、用户

    public void queryAllDailyDiscoverys(Handler handler) {
        HttpAsyncTask.getNewInstance(Consts.HTTP_QUERY_ALL_DAILY_DISCOVERY, handler).execute(getUrl(PATH_QUERY_DAILY_DISCOVERY), "", getToken());
    }

    public void queryTopDiscoverys(Handler handler) {
        HttpAsyncTask.getNewInstance(Consts.HTTP_QUERY_DISCOVERY_TOP, handler).execute(getUrl(PATH_QUERY_DISCOVERY_TOP), "", getToken());
    }

    public void queryShareFavs(Handler handler, String param) {
        // param is sent as the body exactly as given, so the caller supplies it already
        // form-encoded.
        HttpAsyncTask.getNewInstance(Consts.HTTP_QUERY_SHARE_FAVORITES, handler).execute(getUrl(PATH_QUERY_SHARE_FAVORITES), param, getToken());
    }

    public void queryCommentsNumber(Handler handler, String url, int position) {
        // The page URL is encoded into the body; handler and position travel as extra execute
        // arguments.
        HttpAsyncTask.getNewInstance(Consts.HTTP_QUERY_COMMENTS_NUMBER).execute(getUrl(PATH_QUERY_COMMENTS_NUMBER), "url=" + encode(url), getToken(),
                handler, position);
    }

    public void updateNickname(Handler handler, String param) {
        HttpAsyncTask.getNewInstance(Consts.HTTP_UPDATE_NICK_NAME, handler).execute(getUrl(PATH_UPDATE_NICK_NAME), param, getToken());
    }

    public void uploadImgHead(Handler handler, String filePath) {
        // The file path is passed where other calls pass a form body.
        HttpAsyncTask.getNewInstance(Consts.HTTP_UPLOAD_IMG_HEAD, handler).execute(getUrl(PATH_UPLOAD_IMG_HEAD), filePath);
    }

    public void updateImgHeadData(Handler handler, String param) {
        HttpAsyncTask.getNewInstance(Consts.HTTP_UPDATE_HEAD_DATA, handler).execute(getUrl(PATH_UPDATE_HEAD_DATA), param, getToken());
    }

    // ------------------------------------------------------------------ 网址检测

    /**
     * 检测网址：轻应用回复 HTTP_CHECK_LIGHT_URL（服务端数据），否则抓取网页回复 HTTP_CHECK_OTHER_URL（网页内容）
     */
    public void checkURL(final String url, final Handler handler) {
        // Receives the server check's reply on the main thread and decides which reply the caller
        // gets.
        Handler checkHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // A true "result" flag in the reply data marks a URL the server recognises; the
                // same bundle is forwarded to the caller under HTTP_CHECK_LIGHT_URL.
                if (bundle.getBoolean("result", false)) {
                    Message reply = handler.obtainMessage(Consts.HTTP_CHECK_LIGHT_URL);
                    reply.setData(bundle);
                    handler.sendMessage(reply);
                } else {
                    // Otherwise the page is downloaded off the main thread, because fetchHtml
                    // blocks on the network.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String html = fetchHtml(url);
                            // An empty page, from a failed download or an empty body, sends the
                            // caller no reply at all.
                            if (html.length() > 0) {
                                Message reply = handler.obtainMessage(Consts.HTTP_CHECK_OTHER_URL);
                                reply.setData(htmlBundle(url, html));
                                handler.sendMessage(reply);
                            }
                        }
                    }).start();
                }
            }
        };
        // The server check is sent first, and its reply reaches checkHandler.
        HttpAsyncTask.getNewInstance(Consts.HTTP_CHECK_LIGHT_URL, checkHandler).execute(getUrl(PATH_CHECK_LIGHT_URL), "url=" + encode(url), getToken());
    }

    public void fetchLightData(String url, Handler handler) {
        HttpAsyncTask.getNewInstance(Consts.HTTP_GET_LIGHT_DATA_BY_URL, handler).execute(getUrl(PATH_GET_LIGHT_DATA), "url=" + encode(url), getToken());
    }

    /**
     * 抓取网页，回复 HTTP_GET_URL_TITLE（用于解析标题）
     */
    public void fetchTitle(final String url, final Handler handler) {
        fetchPage(url, handler, Consts.HTTP_GET_URL_TITLE);
    }

    /**
     * 抓取网页静态内容，回复 HTTP_GET_STATIC_HTML（内容可能为空）
     */
    public void fetchStaticHtml(final String url, final Handler handler) {
        fetchPage(url, handler, Consts.HTTP_GET_STATIC_HTML);
    }

    private void fetchPage(final String url, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Replies even when the download failed, with an empty html string.
                Message msg = handler.obtainMessage(what);
                msg.setData(htmlBundle(url, fetchHtml(url)));
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Both page-fetch replies and the fallback in checkURL use these two keys.
     */
    private Bundle htmlBundle(String url, String html) {
        Bundle bundle = new Bundle();
        bundle.putString("key_web_url", url);
        bundle.putString("key_static_html", html);
        return bundle;
    }

    /**
     * 下载图片：HTTP_GET_FAVORITE_ICON/HTTP_GET_USER_ICON 只在成功时回复，其它（HTTP_GET_FIRST_URL_ICON）总是回复
     */
    public void getHttpImage(final String url, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Only responses with an image or octet-stream content type, or with none, are
                // accepted.
                byte[] data = download(url, true);
                if (data != null) {
                    // decodeByteArray returns null for bytes it cannot decode, which counts as a
                    // failure below.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                // Favourite and user icons are dropped silently on failure; any other what is sent
                // with a null bitmap, so that caller always hears back.
                if (bitmap == null && (what == Consts.HTTP_GET_FAVORITE_ICON || what == Consts.HTTP_GET_USER_ICON)) {
                    return;
                }
                Message msg = handler.obtainMessage(what);
                Bundle bundle = new Bundle();
                bundle.putString("icon_url", url);
                bundle.putParcelable("icon_bitmap", bitmap);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 找出能访问到的图片地址，总是回复 what（obj 为地址列表）
     */
    public void getHttpValidImageUrl(final List<String> urls, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // URLs are checked one after another, each by a full image download; a null list
                // gives an empty result.
                List<String> validUrls = new ArrayList<String>();
                if (urls != null) {
                    for (String url : urls) {
                        if (download(url, true) != null) {
                            validUrls.add(url);
                        }
                    }
                }
                Message msg = handler.obtainMessage(what);
                // Valid URLs keep their input order, and the list may be empty.
                msg.obj = validUrls;
                handler.sendMessage(msg);
            }
        }).start();
    }

    // ------------------------------------------------------------------ 工具

    private String fetchHtml(String url) {
        byte[] data = download(url, false);
        if (data == null) {
            return "";
        }
        String charset = "UTF-8";
        // The charset is searched for case-insensitively in the first 2048 bytes, decoded with the
        // platform default. For example, charset="gbk" selects gbk; no match keeps UTF-8.
        Matcher matcher = Pattern.compile("charset=[\"']?([\\w-]+)", Pattern.CASE_INSENSITIVE)
                .matcher(new String(data, 0, Math.min(data.length, 2048)));
        if (matcher.find()) {
            charset = matcher.group(1);
        }
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not support falls back to the platform default.
            return new String(data);
        }
    }

    /**
     * GET 一个地址；onlyImage 时只接受图片内容。失败返回 null
     */
    private byte[] download(String url, boolean onlyImage) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("user-agent", "Mozilla/5.0 (Linux; Android) Pinke");
            // Any status other than 200 counts as failure and returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String type = conn.getContentType();
            // A missing content type is accepted even when onlyImage is set.
            if (onlyImage && type != null && !type.startsWith("image/") && !type.startsWith("application/octet-stream")) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            // Network errors are logged and turned into null, so callers see only the data or
            // null.
            LogUtils.e(TAG, "download " + url + ": " + Log.getStackTraceString(e));
            return null;
        } finally {
            if (conn != null) {
                // disconnect runs on every path, including the early returns.
                conn.disconnect();
            }
        }
    }

    private static String join(Map<String, Object> param) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            // Null values are skipped, so a missing field is left out rather than sent as "null".
            if (entry.getValue() == null) {
                continue;
            }
            // The separator goes only before the second and later pairs: {_id: null, group_name:
            // "a b", isTop: 1} gives "group_name=a%20b&isTop=1".
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        // A null value encodes to an empty string, so "_id=" + encode(null) sends "_id=".
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder writes spaces as "+" and a literal "+" as "%2B", so this replace turns
            // only spaces into %20.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
