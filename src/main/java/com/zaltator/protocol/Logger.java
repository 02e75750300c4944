/*
 * Gates every logcat write on one shared LoggerOptions flag, which starts off, so nothing is
 * written until a caller sets it through getLoggerOptions().setLoggable(true).
 */
package com.zaltator.protocol;

import android.util.Log;

import java.util.Locale;

/**
 * Writes to logcat with the tag "BH", only while logging is switched on.
 */
public class Logger {

    private static final String TAG = "BH";
    /**
     * Shared by all callers; its loggable field defaults to false.
     */
    private static final LoggerOptions options = new LoggerOptions();

    public static LoggerOptions getLoggerOptions() {
        return options;
    }

    public static void d(String msg) {
        if (options.isLoggable()) Log.d(TAG, msg);
    }

    public static void w(String format, Object... args) {
        // Formatting happens only when loggable, and Locale.US keeps numbers in ASCII digits
        // whatever the device locale.
        if (options.isLoggable()) Log.w(TAG, String.format(Locale.US, format, args));
    }

    public static void e(String msg) {
        if (options.isLoggable()) Log.e(TAG, msg);
    }

    public static class LoggerOptions {
        private boolean loggable;

        public void setLoggable(boolean loggable) {
            this.loggable = loggable;
        }

        public boolean isLoggable() {
            return loggable;
        }
    }
}
