/*
 * Checks the camera permission and, when it is missing, asks the system for it with
 * REQUEST_CODE_CAMERA. The answer comes back later through the activity's
 * onRequestPermissionsResult.
 */
package com.zaltator.app.features.agps.uitls;

import android.Manifest;
import android.app.Activity;

import pub.devrel.easypermissions.EasyPermissions;

public class AGpsPermissionHelper {
    public static final int REQUEST_CODE_CAMERA = 0x8142;

    /** True when the camera may be used; otherwise asks for it and returns false. */
    public static boolean requestCamaresPermission(Activity activity) {
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {
            return true;
        }
        // The request is asynchronous, so false means wait for the result, not denied.
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        return false;
    }
}
