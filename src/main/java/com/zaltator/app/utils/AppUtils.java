/*
 * Holds process-wide static flags and references shared by the application, splash and home
 * screens, plus a bit test on the band's hexadecimal function mask.
 */
package com.zaltator.app.utils;

import com.zaltator.app.MainPresenter;
import com.zaltator.protocol.data.BHUpgrateInfo;

/**
 * App-wide state shared between the application, the splash and the home screens.
 */
public class AppUtils {
    /** True when the Swatch home screen (MainActivity2) is used. */
    public static boolean isSwatch = false;
    /** Set by MyApplication at launch; a home screen sets endTime when it builds its presenter. */
    public static long startTime;
    public static long endTime;
    public static MainPresenter mMainPresenter;
    /** The last answer of the app-update query, null when none came. */
    public static BHUpgrateInfo updateData;
    /**
     * Set when the share chooser opens and cleared by MainActivity.onResume.
     */
    public static boolean isShare = false;
    public static boolean isFirst = false;

    /**
     * The function mask is 8 hex digits; bit 0 is the lowest bit. For example "00000020" has bit 5.
     * A missing or malformed mask has no functions.
     */
    public static boolean isFunction(String deviceVersionHigh, int bit) {
        try {
            // Example: "00000020" parses to 32; 32 >> 5 is 1, so bit 5 is set, while 32 >> 4 is 2,
            // whose low bit is 0, so bit 4 is not.
            return ((Long.parseLong(deviceVersionHigh, 16) >> bit) & 1) == 1;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }
}
