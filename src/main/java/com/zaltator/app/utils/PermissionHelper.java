/*
 * Lists the runtime permissions a caller requests before scanning for and connecting to the band
 * over Bluetooth LE; the two Bluetooth ones exist only from Android 12 on.
 */
package com.zaltator.app.utils;

import android.Manifest;

public class PermissionHelper {
    /** What scanning for and connecting to the band needs. */
    public static final String[] Needs_Permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };
}
