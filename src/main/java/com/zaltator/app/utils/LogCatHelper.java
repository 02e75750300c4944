/*
 * Streams this process's logcat lines into a timestamped file on one background thread. The
 * instance and its directory are fixed by the first getInstance call. start launches the thread at
 * most once, even after that thread has ended.
 */
package com.zaltator.app.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies this process's logcat output into &lt;dir&gt;/logcat-&lt;time&gt;.txt; a null dir means
 * files/log.
 */
public class LogCatHelper {
    private static LogCatHelper instance;
    private final File mDir;
    private Thread mThread;

    private LogCatHelper(File dir) {
        mDir = dir;
    }

    public static synchronized LogCatHelper getInstance(Context context, String dir) {
        if (instance == null) {
            // The dir argument counts only on the first call; later calls return the same
            // instance.
            instance = new LogCatHelper(dir == null ? new File(context.getFilesDir(), "log") : new File(dir));
        }
        return instance;
    }

    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        // Any failure ends the thread silently, and mThread stays set, so start will not try
        // again.
        mThread = new Thread(() -> {
            mDir.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(mDir, "logcat-" + System.currentTimeMillis() + ".txt"))) {
                // --pid limits the output to this process, and -v time prefixes each line with its
                // date and time.
                Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + android.os.Process.myPid()});
                InputStream in = process.getInputStream();
                byte[] buffer = new byte[4096];
                // Reads until logcat's output ends; flushing each chunk keeps the file current if
                // the process dies.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (Exception ignored) {
            }
        });
        mThread.start();
    }
}
