/*
 * Reports whether any of a set of permissions is not yet granted to the app.
 */
package com.wellebex.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检测工具
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        // The application context is kept so that an activity passed in is not retained.
        mContext = context.getApplicationContext();
    }

    /**
     * 判断权限集合中是否有未授予的权限
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first missing permission; an empty list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}
