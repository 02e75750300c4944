/*
 * Each downloadFile call starts its own thread, which opens the URL, streams the body into
 * dir/name and reports through the delegate in a fixed order: 0, then 1 and progress when the
 * status is below 300, then 2 or 3. The delegate must therefore handle calls from background
 * threads.
 */
package com.zaltator.protocol.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on a background thread; the delegate is called on that thread.
 */
public class DownloadManager {

    public interface IDownloadDelegate {
        /** 0 start, 1 downloading, 2 complete (data: the file's absolute path), 3 failed (data null). */
        void onDownloadStateChanged(int state, Object data);
        /** progress in percent of fileSize (0 while the size is unknown). */
        void onDownloadProgressChanged(int progress, long recvSize, long fileSize);
    }

    private final IDownloadDelegate mDelegate;

    private DownloadManager(IDownloadDelegate delegate) {
        mDelegate = delegate;
    }

    public static DownloadManager create(IDownloadDelegate delegate) {
        return new DownloadManager(delegate);
    }

    /** Saves url as dir/name; dir is created when missing. */
    public void downloadFile(final String url, final String dir, final String name) {
        new Thread(() -> download(url, dir, name)).start();
    }

    private void download(String url, String dir, String name) {
        mDelegate.onDownloadStateChanged(0, null);
        File file = new File(dir, name);
        boolean done = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Limits: 20 s to connect and 30 s per read; a timeout throws and ends as state 3.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            // A status of 300 or more skips the body and ends as state 3 without state 1.
            if (conn.getResponseCode() < 300) {
                // -1 when the server sends no length, which keeps progress at 0.
                long fileSize = conn.getContentLength();
                mDelegate.onDownloadStateChanged(1, null);
                // Creates dir when missing; FileOutputStream creates or truncates the file itself.
                file.getParentFile().mkdirs();
                long recvSize = 0;
                int lastProgress = -1;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        recvSize += len;
                        // Long arithmetic: with fileSize 200000, a first read of 8192 bytes gives
                        // 819200 / 200000 = 4 percent.
                        int progress = fileSize > 0 ? (int) (recvSize * 100 / fileSize) : 0;
                        // Reports only when the whole percent changes, not on every buffer.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            mDelegate.onDownloadProgressChanged(progress, recvSize, fileSize);
                        }
                    }
                }
                // Set after both streams are closed, so a failed close also ends as state 3.
                done = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (done) {
            // Sent after the connection is closed, with the absolute path of the finished file.
            mDelegate.onDownloadStateChanged(2, file.getAbsolutePath());
        } else {
            // A partly written file is not kept.
            file.delete();
            mDelegate.onDownloadStateChanged(3, null);
        }
    }
}
