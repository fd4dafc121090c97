/*
 * A screen with no content of its own that requests the permissions passed in its intent and
 * finishes with a grant or deny result code. It is started through the static helper and checks
 * and requests in onResume, and the system result callback then picks the code. isRequireCheck
 * makes the request happen once, so the onResume after the system dialog does not ask again.
 */
package com.wellebex.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * 权限申请页面：申请传入的权限，全部授予时以PERMISSIONS_GRANTED返回，否则以PERMISSIONS_DENIED返回
 */
public class PermissionsActivity extends Activity {

    /** 权限全部授予 */
    public static final int PERMISSIONS_GRANTED = 0;
    /** 有权限被拒绝 */
    public static final int PERMISSIONS_DENIED = 1;

    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Intent key for the permission array; onCreate refuses to run without it.
     */
    private static final String EXTRA_PERMISSIONS = "com.wellebex.permission.extra_permission";

    private PermissionsChecker mChecker;
    /** 是否需要检测权限（申请结果返回前不再重复申请） */
    private boolean isRequireCheck;

    /**
     * 启动权限申请页面
     *
     * @param activity    发起申请的页面，结果在其onActivityResult中返回
     * @param requestCode 请求码
     * @param permissions 要申请的权限
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting this screen directly, without the helper's extra, fails at once instead of
        // requesting nothing.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }
        mChecker = new PermissionsChecker(this);
        isRequireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRequireCheck) {
            String[] permissions = getPermissions();
            // Below Android M the result is always PERMISSIONS_GRANTED, since runtime requests are
            // not available there. An empty permission array also counts as granted.
            if (mChecker.lacksPermissions(permissions) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Cleared before requesting so the onResume that follows the system dialog does
                // not request again.
                isRequireCheck = false;
                requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            } else {
                allPermissionsGranted();
            }
        }
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A different request code, or any denied entry, gives PERMISSIONS_DENIED.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            allPermissionsGranted();
        } else {
            setResult(PERMISSIONS_DENIED);
            finish();
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;// 申请被取消
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
