/*
 * Routes gmu URLs to registered page classes and opens them with a merged JSON configuration.
 * parseGmuUrl splits a URL into a template name, a page id and query args. parseGmuConfig then
 * loads the matching asset file, folds in the chosen page entry and the input parameters, and
 * merges and resolves style values against the main configuration. openGmu finds the class for the
 * template and then does one of three things: calls the class's static openGMU, runs it as an
 * action, or falls back to openCommonPage, which starts an Activity or places a Fragment. The
 * singleton also keeps a page-id table of page objects (openCommonPage stores fragments there) and
 * a callback table keyed by GMU name; destroyGmuManager clears both.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonStreamParser;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.app.SingletonManagerApplication;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.TemplateItem;
import com.wellebex.hybrid.page.BaseActivity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  GMU 管理类
 *
 */
public class GmuManager {
    public static final String TAG = "GmuManager";

    /**
     * Built lazily by getInstance and set back to null by destroyGmuManager, so the next
     * getInstance call builds a fresh manager.
     */
    private static GmuManager mInstance = null;

    private final Context mAppContext;
    /**
     * Static, so it is shared across instances. init fills it from the "main" asset file and
     * destroyGmuManager clears it. While it is null, getMainGmuConfig retries loading on each
     * call.
     */
    private static GmuConfig mMainGmuConfig = null;

    /** - 页面实例HashMap */
    private Hashtable<String, Object> mGmuPageIdMap;  //保留已经打开的页面实例，key：pageId，value:Object

    /** - 回调HashMap*/
    private Hashtable<String, Object> mGmuCallbackMap;  //回调，key：gmuName

    public static GmuManager getInstance() {
        // The default template names are registered before the first construction because the
        // constructor's init, and every later openGmu or getGmuBundle call, resolves names through
        // this template parser.
        if (mInstance == null) {
            // 初始化默认模版
            HybridApplication app = HybridApplication.getInstance();
            // Each call maps a template name, which is the authority of a gmu URL, to a fully
            // qualified class name that openGmu later checks against IGMUPage, IGMUAction,
            // Activity or Fragment.
            app.getTemplateParser().addDefaultTemplate("main", "com.wellebex.frameworkgmu.GMUActivity");
            app.getTemplateParser().addDefaultTemplate("mystock", "com.wellebex.mystockgmu.MyStockFragment");
            app.getTemplateParser().addDefaultTemplate("stock_detail", "com.wellebex.stockdetailgmu.activity.QiiQuoteStockActivity");
            app.getTemplateParser().addDefaultTemplate("web", "com.wellebex.webgmu.WebGMUFragment");
            app.getTemplateParser().addDefaultTemplate("globalquote", "com.wellebex.quotationgmu.QuotationGmuFragment");
            app.getTemplateParser().addDefaultTemplate("hugangtong", "com.wellebex.quotationgmu.HuGangTongGmuFragment");
            app.getTemplateParser().addDefaultTemplate("block_stocks", "com.wellebex.quotationgmu.BlockDetailFragment");
            app.getTemplateParser().addDefaultTemplate("block_rank", "com.wellebex.quotationgmu.BlockListFragment");
            app.getTemplateParser().addDefaultTemplate("stock_rank", "com.wellebex.quotationgmu.RankFragment");
            app.getTemplateParser().addDefaultTemplate("futurerank", "com.wellebex.quotationgmu.FutureRankFragment");
            app.getTemplateParser().addDefaultTemplate("blockstocks", "com.wellebex.stockdetailgmu.fragment.QiiQuoteBlockRankStockFragment");
            app.getTemplateParser().addDefaultTemplate("stockdetaillandscape", "com.wellebex.stockdetaillandscapegmu.QiiQuoteStockLandscapeActivity");
            app.getTemplateParser().addDefaultTemplate("search", "com.wellebex.keyboardgmu.activity.QiiQuoteStockSearchActivity");
            app.getTemplateParser().addDefaultTemplate("editmystock", "com.wellebex.mystockgmu.EditMyStockFragment");
            app.getTemplateParser().addDefaultTemplate("share", "com.wellebex.sharegmu.ShareGmuAction");
            app.getTemplateParser().addDefaultTemplate("editquote", "com.wellebex.quotationgmu.EditQuoteFragment");
            app.getTemplateParser().addDefaultTemplate("kline_settings", "com.wellebex.quotationgmu.EditKlineFragment");
            app.getTemplateParser().addDefaultTemplate("klineset", "com.wellebex.quotationgmu.KlineSetFragment");
            app.getTemplateParser().addDefaultTemplate("dogsetting", "com.wellebex.mystockgmu.DogSettingFragment");
            app.getTemplateParser().addDefaultTemplate("doghistory", "com.wellebex.mystockgmu.DogHistoryFragment");
            app.getTemplateParser().addDefaultTemplate("dogset", "com.wellebex.gmubase.widget.NavigationFragment");
            mInstance = new GmuManager(app.getContext());
            if (mInstance == null) {
                throw new NullPointerException("Error: GmuManager is null, perhaps it be released because GC!");
            }
            // The instance is handed to the application only when the application context
            // implements SingletonManagerApplication; otherwise only mInstance holds it.
            if (HybridApplication.getInstance().getContext() instanceof SingletonManagerApplication) {
                ((SingletonManagerApplication) HybridApplication.getInstance().getContext()).addSingleton(mInstance);
            }
        }
        return mInstance;
    }

    private GmuManager(Context context) {
        // The context comes from HybridApplication. init runs last, after both tables exist, and
        // loads the main configuration.
        mAppContext = context;

        mGmuPageIdMap = new Hashtable<String, Object>();
        mGmuCallbackMap = new Hashtable<String, Object>();

        init();
    }

    public Context getContext() {
        return mAppContext;
    }

    private void init(){
        // 加载首页GMU
        mMainGmuConfig = parseGmuConfig("main", null, null);

        // mMainGmuConfig must be assigned before the style pass. Resolving "@" values reads the
        // standard table through getMainGmuConfig, which would call init again if the field were
        // still null.
        if(mMainGmuConfig != null){
           processStyleReference(mMainGmuConfig.getStyle());
        }
    }

    /** 获取首页GMU的配置*/
    public GmuConfig getMainGmuConfig() {
        // If the main asset file is missing or unparsable, every call runs init again and still
        // returns null.
        if (mMainGmuConfig == null) {
            init();
        }
        return mMainGmuConfig;
    }

    /**<p> 根据Gmu的名字获取指定gmu文件*/
    public JSONObject loadGmuConfig(String gmuName) {
        // Reads the asset gmu/<name>.gmu; for example, "search" becomes gmu/search.gmu. Any
        // failure, such as a missing file or text that is not a JSON object, is logged as a
        // warning and null is returned.
        JSONObject gmuConf = null;
        try {
            //读取assets中的gmu文件
            InputStream fileInput = mAppContext.getAssets().open(String.format("gmu/%s.gmu", gmuName));

            if (fileInput != null) {
                // Gson reads only the first JSON value in the stream. That value is turned back
                // into text and reparsed by org.json, so the file must start with an object.
                JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(fileInput));
                JsonElement element = parser.next();
                gmuConf = new JSONObject(element.toString());
                fileInput.close();
            }
        }catch(Exception e){
            Log.w(TAG, String.format("in loadGmuConfig,FileNotFoundException  gmu/%s.gmu", gmuName));
        }

        return gmuConf;
    }

    public void CopyProperties(JSONObject from, JSONObject to) throws JSONException {
        // Deep-merges from into to. Scalar and array values overwrite, nested objects are merged
        // key by key, and empty objects are created in to where they are missing. Example: {a:1,
        // s:{c:2}} merged into {s:{d:3}} gives {s:{d:3, c:2}, a:1}. A null argument makes the call
        // a no-op.
        if (from == null || to == null)
            return;

        JSONObject tmpJson = null;
        Iterator<String> itr = from.keys();
        while (itr.hasNext()) {

            String key = itr.next();

            Object objVal = from.opt(key);

            if(objVal != null) {
                if (objVal instanceof JSONObject) {
                    // If to already holds a non-object under this key, the cast throws
                    // ClassCastException. That is not a JSONException, so callers that only catch
                    // JSONException see it propagate.
                    tmpJson = (JSONObject)to.opt(key);
                    if(tmpJson == null){
                        tmpJson = new JSONObject();
                        to.put(key,tmpJson);
                    }
                    CopyProperties((JSONObject) objVal, tmpJson);
                } else
                    to.put(key, objVal);
            }
        }

    }

    public String getGmuName(String gmuUrl) {
        URI uri = URI.create(gmuUrl);
        if (uri == null)
            return "";

        return uri.getAuthority();
    }

    /**
     * 根据gmuurl分析出 template,pageid,将gmuUrl中的参数也处理出来
     * @param gumUrl gmu://main/index
     * */
    public JSONObject parseGmuUrl(String gumUrl) {
        // URI.create runs before the try for every input, including http URLs, so malformed syntax
        // throws out of this method instead of being caught below.
        URI uri = URI.create(gumUrl);
        if (uri == null)
            return null;

        JSONObject object = new JSONObject();
        try {
            // Any string starting with "http", which includes https, becomes the web template with
            // the whole URL stored as args.startPage.
            if(gumUrl != null && gumUrl.startsWith("http")){
                //打开网页
                object.put("template","web");
                object.put("pageid","web");
                JSONObject templateParam = new JSONObject();
                templateParam.put("startPage",gumUrl);
                object.put("args",templateParam);
            }else {
                String gmuName = uri.getAuthority();
                String gmuPageId = uri.getFragment();
                if (gmuPageId == null || TextUtils.isEmpty(gmuPageId))
                    gmuPageId = gmuName;

                object.put("template", gmuName);
                object.put("pageid", gmuPageId);

                //拿到args
                String queryString = uri.getRawQuery();
                if(!TextUtils.isEmpty(queryString)){
                    String[] queryPairs = queryString.split("&");

                    JSONObject argsJson = new JSONObject();
                    for(String queryPair : queryPairs){
                        String[] array = queryPair.split("=");
                        String key = array[0];
                        // The one-argument URLDecoder.decode uses the platform default charset.
                        String value = URLDecoder.decode(array[1]);
                        argsJson.put(key,value);
                    }
                    object.put("args", argsJson);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return object;
    }

    /**
     * 打开Gmu
     * extraParams 传入的参数，是一个JSon对象,gmuUrl中的参数也会分析出来
     */
    public int openGmu(Context context, String gumUrl, JSONObject extraParams,Bundle localArgs) {
        // The URL's args are deep-merged into extraParams, so the caller's object is modified and
        // URL values override same-named caller values.
        int result = GmuResults.RES_OK;

        JSONObject gmuProtocol = parseGmuUrl(gumUrl);
        if (gmuProtocol == null){
            result = GmuResults.RES_ERR_PARSE_GMU_URL;
            return result;
        }

        if(extraParams == null)
            extraParams = new JSONObject();

        try {
            CopyProperties(gmuProtocol.optJSONObject("args"), extraParams);
        } catch (JSONException e) {
            e.printStackTrace();
            // A merge failure returns before anything is opened or finished.
            result = GmuResults.RES_ERR_JSON_EXCEPTION;
            return result;
        }

        //如果是打开首页，应该关闭当前的Activity
        if("main".equals(gmuProtocol.optString("template"))){
            Activity activity = (Activity) context;
            if(activity instanceof BaseActivity){
                activity.finish();
            }
        }

        result = openGmu(context, gmuProtocol.optString("template"), gmuProtocol.optString("pageid"), extraParams, localArgs);
        return result;
    }

    public int openGmu(Context context, String gumUrl) {
        // Shorthand with no extra parameters and no bundle.
        return openGmu(context, gumUrl, null, null);
    }

    /**
     *  更新Gmu自身的 Style属性
     *  @param srcConf 源 GmuConfig
     *  @param destConf 目标 GmuConfig
     * */
    public void applyStyle(GmuConfig srcConf, GmuConfig destConf) {
        // Merges both style objects into a new one, source first and destination second, so
        // destination keys win and nested objects combine. The merged object replaces dest's style
        // and srcConf is left unchanged. Any exception is logged, and dest keeps its old style if
        // setValue was not reached.
        if (srcConf == null || destConf == null)
            return;

        try {
            JSONObject srcStyle = srcConf.getStyle();
            JSONObject destStyle = destConf.getStyle();

            JSONObject mergedStyle = new JSONObject();
            CopyProperties(srcStyle, mergedStyle);
            CopyProperties(destStyle, mergedStyle);
            destConf.setValue("style", mergedStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用mainGmu的 Style属性来覆盖destConf的style属性
     * @param destConf 需要被覆盖的GmuConfig
     * */
    public void applyMainStyle(GmuConfig destConf) {
        // Uses the same merge order with the main configuration as the source. If the main
        // configuration is null, the resulting NullPointerException is caught and destConf is left
        // unchanged.
        if (destConf == null)
            return;

        try {
            GmuConfig srcConf = getMainGmuConfig();
            JSONObject srcStyle = srcConf.getJsonValue("style", "content");
            JSONObject destStyle = destConf.getStyle();

            JSONObject mergedStyle = new JSONObject();
            CopyProperties(srcStyle, mergedStyle);
            CopyProperties(destStyle, mergedStyle);
            destConf.setValue("style", mergedStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  根据style里面设定的值，取出main.standard中对应的值
     * */
    private String getMainStandardStyle(String key) {
        // Looks the key up in the "standard" object of the main style. A missing key gives ""
        // through optString. A missing "standard" object or main configuration raises an exception
        // that is logged, which also leaves "".
        String result = "";
        GmuConfig mainGmuConfig = getMainGmuConfig();
        try {
            JSONObject jsonObject = mainGmuConfig.getStyle().optJSONObject("standard");
            result = jsonObject.optString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 函数执行：
     *      遍历style对象，将以@开头的字段都替换成main.standard中相应的值
     * */
    private void processStyleReference(JSONObject style) {
        // Recursively walks nested objects and replaces each string that starts with "@" by the
        // matching standard value; for example, "@textColor" becomes standard["textColor"]. Every
        // "@" in the string is removed before the lookup. Arrays are not entered, and references
        // that cannot be found become "".
        if (style == null)
            return;

        Object objVal = null;
        Iterator<String> itr = style.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            objVal = style.opt(key);

            if(objVal != null) {
                if (objVal instanceof JSONObject) {
                    processStyleReference((JSONObject) objVal);
                } else if (objVal instanceof String) {
                    try{
                        String value = (String)objVal;
                        if (value.startsWith("@")) {
                            style.put(key, getMainStandardStyle(value.replace("@", "")));
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     *  打开Gmu
     *  参数说明：
     *  @gmuName：gmu文件名称
     *  @pageId：gmu文件内的pages数组里面应用的指定的pageid
     *  @extraParams：额外的传入参数，一般用于将某些参数传入Gmu的Fragment里面
     * */
    public int openGmu(Context context, String gmuName, String pageId, JSONObject extraParams, Bundle localArgs) {

        // The template must be registered; otherwise RES_ERR_PAGE_NOT_FOUND is returned before any
        // file is read.
        TemplateItem item = HybridApplication.getInstance().getTemplateParser().getTemplate(gmuName);
        if (item == null)
            return GmuResults.RES_ERR_PAGE_NOT_FOUND;

        // Null when the asset file is missing or unparsable.
        GmuConfig gmuConf = parseGmuConfig(gmuName, pageId, extraParams);

        //bundle中传入的gmuConfig优先级最高
        if(gmuConf == null || (localArgs != null && localArgs.containsKey("bundle_key_gmu_config"))) {
            if (localArgs != null && localArgs.containsKey("bundle_key_gmu_config")) {
                GmuConfig oldGmuConf = localArgs.getParcelable("bundle_key_gmu_config");
                JSONObject oldGmuConfJson = oldGmuConf.getRawValue();
                try {
                    if (oldGmuConfJson.has("inputParams")) {
                        CopyProperties(extraParams, oldGmuConfJson.getJSONObject("inputParams"));
                        oldGmuConfJson.getJSONObject("inputParams");
                    } else {
                        oldGmuConfJson.put("inputParams", extraParams);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                gmuConf = new GmuConfig(oldGmuConfJson);
                localArgs.putParcelable("bundle_key_gmu_config", gmuConf);
            } else if(gmuConf == null && (IGMUPage.class.isAssignableFrom(item.getClazz()) || IGMUAction.class.isAssignableFrom(item.getClazz()))) {
                //通过类方法直接获取 gmu name
                try {
                    Method getGMUNameMethod = item.getClazz().getMethod("getGMUName");
                    Object gmuNameResult = getGMUNameMethod.invoke(null);
                    if (gmuNameResult != null && gmuNameResult instanceof String) {
                        String parsedGMUName = (String) gmuNameResult;
                        gmuConf = parseGmuConfig(parsedGMUName, pageId, extraParams);
                    }
                } catch (NoSuchMethodException e) {
                } catch (InvocationTargetException e) {
                    Throwable targetException = e.getTargetException();
                    targetException.printStackTrace ();
                } catch (IllegalAccessException e) {
                    e.printStackTrace ();
                }
            }
        }

        //没有可用配置时，创建只含inputParams的gmuConfig
        if(gmuConf == null) {
            JSONObject gmuConfigJson = new JSONObject();
            try {
                gmuConfigJson.put("inputParams",extraParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            gmuConf = new GmuConfig(gmuConfigJson);
        }

        //style字段的解析，去掉@的部分
        processStyleReference(gmuConf.getStyle());

        // 处理新建GMU时的Activity和Fragment
        if (localArgs == null)
            localArgs = new Bundle();

        JSONObject inputParams = new JSONObject();
        if (gmuConf != null) {
            // A configuration that is already in the bundle is kept rather than overwritten.
            if (! localArgs.containsKey("bundle_key_gmu_config")) {
                //如果之前没设置，则设置gmuConfig
                localArgs.putParcelable("bundle_key_gmu_config", gmuConf);
            }
            // These are the merged parameters, combining file defaults, URL args and extra
            // parameters, not the raw extraParams.
            inputParams = gmuConf.getInputParams();
        }

        // Pages are opened through their static openGMU(Context, JSONObject, Bundle). Any
        // reflective failure falls back to openCommonPage with the raw extraParams, and the method
        // then continues to the final RES_ERR_UNKOWN return.
        if (IGMUPage.class.isAssignableFrom(item.getClazz())) {
            try {
                // Bundle is final, so localArgs.getClass() is always Bundle.class.
                Class[] openGMUMethodArug = new Class[]{Context.class, JSONObject.class, localArgs.getClass()};
                Method getGMUCreateMethod = item.getClazz().getMethod("openGMU", openGMUMethodArug);
                Object[] objs = new Object[] {context, inputParams, localArgs};
                getGMUCreateMethod.invoke(null, objs);
                return GmuResults.RES_OK;
            } catch (NoSuchMethodException e) {
                Log.d(TAG, "openGMU: NoSuchMethodException");
                openCommonPage(context, item.getClazz(), pageId, extraParams, localArgs);
            } catch (IllegalAccessException e) {
                Log.d(TAG, "openGMU: IllegalAccessException");
                openCommonPage(context, item.getClazz(), pageId, extraParams, localArgs);
            } catch (InvocationTargetException e) {
                Log.d(TAG, "openGMU: InvocationTargetException");
                Throwable targetException = e.getTargetException();
                targetException.printStackTrace ();
                openCommonPage(context, item.getClazz(), pageId, extraParams, localArgs);
            }
        } else if (IGMUAction.class.isAssignableFrom(item.getClazz())) {
            try {
                // Actions need an accessible no-arg constructor, and a new instance is created on
                // each call. An instantiation failure is logged and leads to RES_ERR_UNKOWN;
                // exceptions thrown by execute itself propagate.
                IGMUAction action = (IGMUAction)item.getClazz().newInstance();
                action.execute(context, inputParams, localArgs);
                return GmuResults.RES_OK;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Reached when the class is neither a page nor an action, when an action cannot be
        // instantiated, or after an openCommonPage fallback.
        return GmuResults.RES_ERR_UNKOWN;
    }

    /**
     * 打开普通的GMU页面
     * @param context
     * @param clazz 类实体（Activity OR Fragment）
     * @param pageId 指定的pageId，如果为空，则会生成一个
     * @param inputParams 输入参数
     * @param localArgs bundle，可以为null
     * */
    public void openCommonPage(Context context, Class<?> clazz, String pageId, JSONObject inputParams,Bundle localArgs) {
        // Parameters are stored as a JSON string under bundle_key_gmu_input_params, so receivers
        // must parse it again. Classes that are neither Activity nor Fragment are ignored.
        if(localArgs==null)
            localArgs = new Bundle();

        //保存输入参数
        if(inputParams != null)
            localArgs.putSerializable("bundle_key_gmu_input_params", inputParams.toString());

        // A generated id is the class name, "-" and ResUtil.generateId(). The id only matters for
        // the fragment cache below.
        if(pageId == null || pageId.isEmpty()){
            pageId = clazz.getName() + "-" + ResUtil.generateId();
        }

        if(Activity.class.isAssignableFrom(clazz)) {
            // Activity classes are started directly with the bundle as extras; context must be an
            // Activity.
            Activity activity = (Activity) context;

            Intent intent = new Intent();
            intent.setClass(activity, clazz);
            intent.putExtras(localArgs);
            activity.startActivity(intent);
        } else if(Fragment.class.isAssignableFrom(clazz)){

            // A missing containerId reads as 0 through optInt, which selects the wrapper activity.
            // The wrapper receives the fragment class name in the bundle.
            int containerId = inputParams == null ? 0 : inputParams.optInt("containerId");
            if(containerId == 0) { //如果 containerId 为0，交给FragmentWrapperActivity去创建，省去自己创建activity的重复工作。
                Activity activity = (Activity) context;

                Intent intent = new Intent();
                intent.setClass(activity, FragmentWrapperActivity.class);
                localArgs.putString("bundle_key_fragment_class", clazz.getName());
                intent.putExtras(localArgs);
                activity.startActivity(intent);
            }else{
                //如果containerId不为0，在当前activity内部再创建一个fragment放置到containerId里面
                Activity activity = (Activity) context;
                FragmentManager fragmentManager = activity.getFragmentManager();
                //通过activity获取到fragmentManager，进而得到transaction
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // A fragment cached under pageId is reused as is and keeps the arguments from its
                // first creation; this call's localArgs are not applied to it.
                Fragment targetFragment = (Fragment) getPageObjectFromGmuHasMap(pageId);
                if (targetFragment == null) {
                    try {
                        // Needs an accessible no-arg constructor. On failure the method logs and
                        // returns without committing the transaction it has already begun.
                        targetFragment = Fragment.class.cast(clazz.newInstance());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    savePageObjectToGmuHashMap(pageId, targetFragment);
                    targetFragment.setArguments(localArgs);
                }

                //使用replace的方式放置元素，已经存在的fragment会被remove掉
                transaction.replace(containerId, targetFragment);
                transaction.attach(targetFragment);
                // commit schedules the transaction rather than running it immediately.
                transaction.commit();
            }

        }
    }

    /**
     * 根据gmuUrl解析出Template Pageid 和 GmuConfig 数据，并打包到Bundle中
     * @param gmuUrl
     * */
    public Bundle getGmuBundle(String gmuUrl) {
        // Packs the URL, the template name, the class name (only when the template is registered)
        // and the parsed configuration. The URL is parsed again inside parseGmuConfig(gmuUrl).
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_gmu_url", gmuUrl);

        JSONObject gmu = parseGmuUrl(gmuUrl);
        String tpl = gmu.optString("template");
        String pageId = gmu.optString("pageid");

        TemplateItem item = HybridApplication.getInstance().getTemplateParser().getTemplate(tpl);
        if (item != null) {
            bundle.putString("bundle_key_gmu_class", item.getClazz().getName());
        }

        bundle.putString("bundle_key_gmu_name", tpl);

        GmuConfig gmuConfig = parseGmuConfig(gmuUrl);
        if (gmuConfig != null)
            bundle.putParcelable("bundle_key_gmu_config", gmuConfig);

        return bundle;
    }

    /**
     * Gmu回调
     */
    public void setGMUCallback(String gmuName, Object listener) {
        // Hashtable rejects null keys and values, so those are filtered out. A second listener
        // under the same name replaces the first.
        if (gmuName == null || TextUtils.isEmpty(gmuName) || listener == null)
            return;

        mGmuCallbackMap.put(gmuName, listener);
    }

    /**
     * 根据gmuName获取GMU回调
     */
    public Object getGMUCallback(String gmuName) {
        if (gmuName == null || TextUtils.isEmpty(gmuName))
            return null;

        return mGmuCallbackMap.get(gmuName);
    }

    /**
     * GMU页面的HashMap操作
     */
    public void savePageObjectToGmuHashMap(String pageId, Object object) {
        // Storing under an existing page id replaces the earlier object.
        if (pageId == null || TextUtils.isEmpty(pageId) || object == null)
            return;

        mGmuPageIdMap.put(pageId, object);
    }

    public Object getPageObjectFromGmuHasMap(String pageId) {
        if (pageId == null || TextUtils.isEmpty(pageId))
            return null;

        return mGmuPageIdMap.get(pageId);
    }

    public boolean removePageObjectFromGmuHashMap(String pageId) {
        if (TextUtils.isEmpty(pageId))
            return false;

        // Returns true only when an entry existed and was removed.
        return mGmuPageIdMap.remove(pageId) != null;
    }

    public Hashtable<String, Object> getGmuPageMap() {
        // Returns the live table, not a copy, so callers' changes affect the page cache directly.
        return mGmuPageIdMap;
    }

    /**
     * @param gmuUrl gmu地址
     */
    public GmuConfig parseGmuConfig(String gmuUrl) {
        // The URL's args become inputParams. For http URLs this loads the "web" file with
        // startPage as its parameter.
        JSONObject gmuProtocol = parseGmuUrl(gmuUrl);
        if (gmuProtocol == null)
            return null;

        return parseGmuConfig(gmuProtocol.optString("template"), gmuProtocol.optString("pageid"), gmuProtocol.optJSONObject("args"));
    }

    public GmuConfig parseGmuConfig(String gmuName, String pageId, JSONObject inputParams) {
        // Builds the configuration from the file. The "pages" array is removed, and each entry
        // whose pageid equals pageId is merged into the top level; later matches win, and the
        // entry's own pageid key is copied too. Example: {title:"A", pages:[{pageid:"p1",
        // title:"B"}]} with "p1" gives {title:"B", pageid:"p1"}.
        GmuConfig gmuConfig = null;

        JSONObject gmuConf = loadGmuConfig(gmuName);
        if (gmuConf == null)
            return null;

        try {
            JSONArray pagesArray = null;
            if(gmuConf.has("pages")){
                pagesArray = gmuConf.getJSONArray("pages");
            }
            if(pagesArray != null){
                //去掉定义的pages字段
                gmuConf.remove("pages");
            }

            // 解析pageid中的参数
            if (!TextUtils.isEmpty(pageId) && pagesArray != null) {
                int length = pagesArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = pagesArray.optJSONObject(i);

                    if (obj != null && obj.opt("pageid") != null && pageId.equals(obj.getString("pageid"))) {
                        CopyProperties(obj, gmuConf);
                    }
                }
            }

            // 解析传入参数
            if (inputParams != null) {
                // Caller parameters override the file's defaults that have the same keys.
                JSONObject obj = gmuConf.optJSONObject("inputParams");
                if (obj == null) {
                    gmuConf.put("inputParams", inputParams);
                } else {
                    CopyProperties(inputParams, obj);
                }
            }

            gmuConfig = new GmuConfig(gmuConf);
            // For configurations other than main, the main style is merged in first, and then "@"
            // references are resolved over the whole configuration JSON, not only its style. Any
            // string starting with "@" is replaced, including an input parameter. Main is skipped
            // here because init resolves its references.
            if(!"main".equals(gmuName)){
                //处理style
                this.applyMainStyle(gmuConfig);
                this.processStyleReference(gmuConf);
            }

        } catch (JSONException e) {
            // Only a JSONException makes this method return null after the file has loaded.
            e.printStackTrace();
            return null;
        }

        return gmuConfig;
    }

    public String getGMUIconDirectory(String name){
        // Builds an asset-relative path; for example, "search" gives "gmu/gmu_icon/search.png".
        // Whether the file exists is not checked.
        return String.format("gmu/gmu_icon/%s.png", name);
    }

    /**
     *  销毁GmuManager
     * */
    public void destroyGmuManager(){
        // After this the old instance's tables are null, so any call through a retained reference
        // that touches them throws NullPointerException. The next getInstance builds a new manager
        // and registers the default templates again. System.gc is only a request.
        mInstance = null;

        mMainGmuConfig = null;

        mGmuPageIdMap.clear();
        mGmuPageIdMap = null;

        mGmuCallbackMap.clear();
        mGmuCallbackMap = null;

        System.gc();
    }

    public void removeAllPages(){
        // Clears only the page cache; callbacks and the main configuration are kept.
        mGmuPageIdMap.clear();
    }
}
