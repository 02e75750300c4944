/*
 * Formatting helper that fixes the locale, so the same numbers always give the same text.
 */
package com.zaltator.protocol.util;

import java.util.Locale;

public class StringUtils {

    /** String.format with Locale.US, so digits never depend on the user's locale. */
    public static String format(String fmt, Object... args) {
        return String.format(Locale.US, fmt, args);
    }
}
