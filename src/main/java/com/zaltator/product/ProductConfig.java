/*
 * Answers flavor questions by comparing BuildConfig.FLAVOR with fixed names, so at most one of the
 * three flavor checks is true in a build, and ties logging to BuildConfig.DEBUG.
 */
package com.zaltator.product;

import com.cylatec.ctfit.BuildConfig;

/**
 * Per-flavor switches and the server addresses. Both URLs point at the local server stand-in
 * (stubs/server); they are plain fields so a caller may point them elsewhere.
 */
public class ProductConfig {

    /**
     * Not final: UpdateApi reads HTTP_URL_APP_UPDATE anew on every query, so a new value applies
     * from the next call.
     */
    public static String HTTP_URL_FIRMWARE_UPGRADE = "http://127.0.0.1:8765/firmware/upgrade.json";
    public static String HTTP_URL_APP_UPDATE = "http://127.0.0.1:8765/app/update.json";

    public static boolean isOmniWatch() {
        return "omniwatch".equals(BuildConfig.FLAVOR);
    }

    public static boolean isAbyxFlavor() {
        return "abyx".equals(BuildConfig.FLAVOR);
    }

    public static boolean isZaltaTor() {
        return "zaltator".equals(BuildConfig.FLAVOR);
    }

    /** Logging is on in debug builds only. */
    public static boolean isLoggableFlavor() {
        return BuildConfig.DEBUG;
    }

    /**
     * No flavor here holds a WeChat app id; the share stand-in needs none, so this is empty.
     */
    public static String getAppIdForWeChat() {
        return "";
    }
}
