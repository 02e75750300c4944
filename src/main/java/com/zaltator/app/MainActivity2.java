package com.zaltator.app;

/**
 * The Swatch home screen (AppUtils.isSwatch): the same device screen and share action as
 * MainActivity, launched as its own activity so the screens can tell their host apart.
 */
public class MainActivity2 extends MainActivity {
}
