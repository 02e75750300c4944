/*
 * Shared static screen width and height in pixels.
 */
package com.zaltator.app.camera.util;

public class BitmapUtils {
    /** Screen size in pixels, captured once by MyApplication at start. */
    public static int mScreenWidth;
    public static int mScreenHeight;
}
