/*
 * Holds the framework's process-wide state once initHybridFramework creates it: the application
 * context, a TemplateParser, a PageManager and the SharedPreferences file used for persistent
 * configuration. getInstance returns null until initialization, which callers such as AppConfig
 * check. readConfig, writeConfig and deleteConfig go straight to that preferences file. Writes use
 * commit, so they finish before returning.
 */
package com.wellebex.hybrid.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellebex.gmubase.utils.LogUtils;

/**
 * Hybrid框架入口：在启动页调用initHybridFramework初始化，
 * 持有模板解析器(template.xml)、页面栈管理器和本地配置存储。
 */
public class HybridApplication {
    public static final String TAG = HybridApplication.class.getSimpleName();

    /** 本地配置文件名（AppConfig 的 get/set/deleteConfig 与本类共用） */
    private static final String CONFIG_PREFS_NAME = "hybrid_config";

    private static HybridApplication mInstance = null;

    private final Context mContext;
    private final TemplateParser mTemplateParser;
    private final PageManager mPageManager;
    private final SharedPreferences mConfig;

    /** 框架初始化失败 */
    public static class InstantiationException extends Exception {
        public InstantiationException(String msg) {
            super(msg);
        }
    }

    private HybridApplication(Context appContext) {
        mContext = appContext;
        mConfig = appContext.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
        mPageManager = new PageManager();
        mTemplateParser = new TemplateParser(appContext);
    }

    /**
     * 初始化Hybrid框架
     */
    public static synchronized void initHybridFramework(Context context) throws InstantiationException {
        // The application context is checked as well, because a context can return null for it.
        if (context == null || context.getApplicationContext() == null) {
            throw new InstantiationException("initHybridFramework: context is null");
        }
        Context appContext = context.getApplicationContext();
        // An instance for the same application context is reused; a different context replaces it,
        // with a fresh page manager and template parser.
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new HybridApplication(appContext);
            LogUtils.d(TAG, "hybrid framework initialized");
        }
    }

    public static HybridApplication getInstance() {
        return mInstance;
    }

    /** 返回Application */
    public Context getContext() {
        return mContext;
    }

    public TemplateParser getTemplateParser() {
        return mTemplateParser;
    }

    public PageManager getPageManager() {
        return mPageManager;
    }

    /** 关闭当前页面 */
    public void back() {
        mPageManager.back();
    }

    /** 读取本地配置，不存在时返回null */
    public String readConfig(String key) {
        // The null default tells a missing key apart from a stored empty string.
        return mConfig.getString(key, null);
    }

    public void writeConfig(String key, String value) {
        // commit blocks the calling thread until the value is written.
        mConfig.edit().putString(key, value).commit();
    }

    public void deleteConfig(String key) {
        mConfig.edit().remove(key).commit();
    }
}
