/*
 * Decides whether the foreground process belongs to this app or to a home-screen app, for pages to
 * call when they go to the background. The singleton's constructor collects home-screen package
 * names once from the package manager. checkActivity then scans running processes for a foreground
 * one matching this package or any of those names.
 */
package com.wellebex.gmubase.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 防界面劫持：页面进入后台时检查前台显示的是否为本程序（或系统桌面）
 */
public class AntiHijackingUtil {

    private static final String TAG = "AntiHijackingUtil";

    private static AntiHijackingUtil sInstance = null;

    /**
     * Holds the application context, so the singleton never keeps an Activity alive.
     */
    private final Context mContext;

    /** 系统桌面（回到桌面不算劫持） */
    private final Set<String> mHomePackages = new HashSet<String>();

    private AntiHijackingUtil(Context context) {
        mContext = context.getApplicationContext();
        // 查询桌面应用较慢，启动页在子线程中先行初始化
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Querying ACTION_MAIN with CATEGORY_HOME lists every installed launcher, not only the
        // current default one.
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homes = mContext.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (homes != null) {
            for (ResolveInfo info : homes) {
                if (info.activityInfo != null) {
                    mHomePackages.add(info.activityInfo.packageName);
                }
            }
        }
    }

    /**
     * The first caller's context builds the instance; context arguments on later calls are
     * ignored.
     */
    public static synchronized AntiHijackingUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AntiHijackingUtil(context);
        }
        return sInstance;
    }

    /**
     * 检查前台界面是否安全
     *
     * @return 前台是本程序或系统桌面时返回true，否则返回false
     */
    public boolean checkActivity() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list is treated as a failed check.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String myPackage = mContext.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Visible, service and background processes are skipped; only foreground ones decide
            // the result.
            if (info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            // A process name equal to the package name matches the app's main process; other names
            // fall through to the package list.
            if (myPackage.equals(info.processName)) {
                return true;
            }
            if (info.pkgList != null) {
                for (String pkg : info.pkgList) {
                    // One match in any foreground process is enough; if none matches, a warning is
                    // logged and false returned.
                    if (myPackage.equals(pkg) || mHomePackages.contains(pkg)) {
                        return true;
                    }
                }
            }
        }
        LogUtils.w(TAG, "foreground is not %s", myPackage);
        return false;
    }
}
