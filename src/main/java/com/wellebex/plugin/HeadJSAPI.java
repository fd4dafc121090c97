/*
 * Carries out the head.* bridge calls that change the native navigation header of the current
 * page: adding or removing a header button, setting the header background color and setting its
 * title. Each public method reads its values from the JSON parameters on the calling thread and
 * reports a result through the IPluginCallback given by setPluginCallback. It then posts the view
 * change to the main looper, where the current page or its activity is looked up again when the
 * change runs. setPluginCallback must be called first, because every method uses the callback
 * without a null check.
 */
package com.wellebex.plugin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.wellebex.gmubase.JSAPI.IPluginCallback;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.hybrid.page.BaseActivity;
import com.wellebex.webgmu.WebGMUFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h2>导航JSAPI</h2>
 * <ul>
 * <li>{@link #addButton(org.json.JSONObject)} - 添加按钮</li>
 * <li>{@link #removeButton(org.json.JSONObject)} - 去除按钮</li>
 * <li>{@link #setBackgroundColor(org.json.JSONObject)} - 设置导航栏背景颜色</li>
 * <li>{@link #setTitle(org.json.JSONObject)} - 设置导航栏标题</li>
 * </ul>
 */
public class HeadJSAPI {
    /**
     * Receives the success or failure reply for the current call; it stays null until
     * setPluginCallback runs.
     */
    private IPluginCallback mPluginCallback = null;

    public HeadJSAPI() {
    }

    public void setPluginCallback(IPluginCallback mCallback) {
        this.mPluginCallback = mCallback;
    }

    /**
     * <p>addButton</p>
     * <p><该接口用来添加按钮</p>
     * <pre>
     * gmuJSBridge.invoke("head.addButton", {
     *  "title":"分享",
     *  "icon":"forward.png",
     *  "action":"gmu.open"
     * });
     * </pre>
     *
     * @param params:{"title":"分享","icon":"forward.png","action":"gmu.open"}
     * <ul>
     * <li>title：按钮标题</li>
     * <li>icon：按钮图标</li>
     * <li>action:点击触发动作</li>
     * </ul>
     */
    public void addButton(JSONObject params) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("result", "success");
            // Success goes out before the parameters are read. The JavaScript side is answered
            // even when the current page turns out not to be a WebGMUFragment and no button is
            // added.
            mPluginCallback.sendSuccessInfoJavascript(resultObject);
            // Defaults are an empty title, no icon and no action, used when params is null or a
            // key is absent.
            String title = "";
            Bitmap bitmap = null;
            String actiionString = null;
            if (params != null) {
                if (params.has("title")) {
                    title = params.getString("title");
                }
                if (params.has("icon")) {
                    String iconURI = params.getString("icon");
                    if (iconURI.startsWith("http:") || iconURI.startsWith("https://")) {
                        bitmap = ImageTool.getImageFromUrl(iconURI);
                    } else if (iconURI.startsWith("base64://")) {
                        String bs = iconURI.substring("base64://".length());
                        bitmap = ImageTool.base64ToBitmap(bs);
                    } else {
                        bitmap = ImageTool.getImageFromGmuIconFolder(PageManager.getInstance().getCurrentActivity(), iconURI);
                    }
                }
                if (params.has("action")) {
                    actiionString = params.getString("action");
                }
            }
            // Final copies let the anonymous Runnable capture these values, since the original
            // locals are reassigned above.
            final String finalActiionString = actiionString;
            final Bitmap finalBitmap = bitmap;
            final String finalTitle = title;
            // Header views are Android UI and must be changed on the main thread, so the change is
            // posted there rather than run on the calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The current page is checked when the Runnable runs, not when the call
                    // arrived; if it is not a WebGMUFragment, the call changes nothing.
                    if (PageManager.getInstance().getCurrentPage() instanceof WebGMUFragment) {
                        ((WebGMUFragment) PageManager.getInstance().getCurrentPage()).addButton(finalTitle, finalBitmap, finalActiionString);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception, such as a JSONException from getString or one from the image loaders,
            // is reported as code 10000 with its message.
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    /**
     * <p>removeButton</p>
     * <p>删除按钮</p>
     * <pre>
     * gmuJSBridge.invoke("head.removeButton", {});
     * </pre>
     */
    public void removeButton(JSONObject params) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("result", "success");
            // As in addButton, success is reported before the removal is posted, and nothing is
            // removed when the current page is not a WebGMUFragment.
            mPluginCallback.sendSuccessInfoJavascript(resultObject);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (PageManager.getInstance().getCurrentPage() instanceof WebGMUFragment) {
                        ((WebGMUFragment) PageManager.getInstance().getCurrentPage()).removeButton();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    /**
     * <p>setBackgroundColor</p>
     * <p>设置导航栏背景色</p>
     * <pre>
     * gmuJSBridge.invoke("head.setBackgroundColor", {
     *  "color":"#ff0000"
     * });
     * </pre>
     *
     * @param params:{"color":"#ff0000"}
     * <ul>
     * <li>color：颜色</li>
     * </ul>
     */
    public void setBackgroundColor(JSONObject params) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("result", "success");
            // value stays null when params is null or has no color key.
            String value = null;
            if (params != null && params.has("color")) {
                value = params.getString("color");
            }
            // 先解析颜色，颜色缺失或无效时回传失败
            final int color = Color.parseColor(value);
            // Unlike the other three methods, success is sent only after parseColor has succeeded.
            // For "#ff0000" the parsed color is 0xFFFF0000, opaque red, because a six-digit value
            // gets full alpha; an eight-digit value like "#80ff0000" carries its own alpha.
            mPluginCallback.sendSuccessInfoJavascript(resultObject);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The color goes to the header of the activity hosting the current page, and
                    // only when that activity is a BaseActivity.
                    if (PageManager.getInstance().getCurrentPage().getActivity() instanceof BaseActivity) {
                        ((BaseActivity) PageManager.getInstance().getCurrentPage().getActivity()).getHeader().setBackgroundColor(color);
                    }
                }
            });
        } catch (Exception e) {
            // Catching Exception rather than JSONException lets parseColor's failures reach
            // JavaScript as code 10000: an exception for a null value and IllegalArgumentException
            // for an unknown color.
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

    /**
     * <p>setTitle</p>
     * <p>设置导航栏标题</p>
     * <pre>
     * gmuJSBridge.invoke("head.setTitle", {
     *  "title":"title"
     * });
     * </pre>
     *
     * @param params:{"title":"title"}
     * <ul>
     * <li>title：导航栏标题</li>
     * </ul>
     */
    public void setTitle(JSONObject params) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("result", "success");
            mPluginCallback.sendSuccessInfoJavascript(resultObject);
            // A missing title key or null params passes null on to the header's setTitle.
            String title = null;
            if (params != null && params.has("title")) {
                title = params.getString("title");
            }
            final String finalTitle = title;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // As with the background color, the title is applied only when the current
                    // page's activity is a BaseActivity.
                    if (PageManager.getInstance().getCurrentPage().getActivity() instanceof BaseActivity) {
                        ((BaseActivity) PageManager.getInstance().getCurrentPage().getActivity()).getHeader().setTitle(finalTitle);
                    }
                }
            });
        } catch (JSONException e) {
            // Only JSONException is caught here, and it is reported without printing a stack
            // trace.
            mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
        }
    }

}
