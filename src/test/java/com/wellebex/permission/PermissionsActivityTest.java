/*
 * Checks the result code that PermissionsActivity hands back to the page that launched it for a
 * set of runtime permissions. startFromCaller goes through the public static launcher and captures
 * the intent it starts. It then builds the permission activity from that intent, so the permission
 * list arrives the same way it does in the app. When every permission is already granted, the
 * activity finishes at once with result 0. When one is missing, it asks the system, and a denial
 * in the answer makes it finish with a non-zero code.
 */
package com.wellebex.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    /**
     * Two permissions, so the second test can grant one and deny the other.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    /** 由调用页按静态方法发起申请，返回权限页 */
    private ActivityController<PermissionsActivity> startFromCaller() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher must start the activity for a result, with request code 0 and the
        // permissions packed into the intent.
        PermissionsActivity.startActivityForResult(caller, 0, PERMISSIONS);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PermissionsActivity.class, intent).setup();
    }

    @Test
    public void grantedPermissionsReturnZero() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        PermissionsActivity activity = startFromCaller().get();
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusedPermissionReturnsAnotherCode() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionsActivity activity = startFromCaller().get();
        // 缺少权限时向系统申请，用户拒绝
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(PERMISSIONS.length, requested.length);
        // The system's answer is delivered by hand with the same request code: CAMERA granted,
        // READ_PHONE_STATE denied.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, requested,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertNotEquals(0, shadowOf(activity).getResultCode());
    }
}
