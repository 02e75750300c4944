/*
 * Installs itself as the process's default uncaught-exception handler and remembers the one
 * installed before it. On a crash it writes the stack trace to a timestamped file, then passes the
 * exception on to that earlier handler.
 */
package com.zaltator.app.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to files/crash/crash-&lt;time&gt;.txt, then hands it to the previous
 * handler.
 */
public class ASCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final ASCrashHandler instance = new ASCrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private File mDir;

    public static ASCrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mDir = new File(context.getFilesDir(), "crash");
        // Skipping when already installed keeps a repeated init from storing itself as the
        // previous handler, which would make uncaughtException call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        mDir.mkdirs();
        // Any failure while writing the file is ignored, so the previous handler still runs.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(mDir, "crash-" + System.currentTimeMillis() + ".txt")))) {
            e.printStackTrace(writer);
        } catch (Exception ignored) {
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
