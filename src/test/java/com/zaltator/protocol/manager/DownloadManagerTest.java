/*
 * Downloads a path LocalHttpServer has no body for, so it answers 404. It checks that
 * DownloadManager reports state 0 then 3, hands null data, and leaves no file in the firmware
 * folder.
 */
package com.zaltator.protocol.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final LocalHttpServer server;
    /**
     * The delegate appends here while the test thread polls, hence a copy-on-write list and a
     * volatile data field.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private volatile Object data;
    private final String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/firmware/";

    public DownloadManagerTest() throws Exception {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void download(String url, String name) throws InterruptedException {
        DownloadManager.create(new DownloadManager.IDownloadDelegate() {
            public void onDownloadStateChanged(int state, Object d) {
                data = d;
                states.add(state);
            }
            public void onDownloadProgressChanged(int progress, long recvSize, long fileSize) {
            }
        }).downloadFile(url, dir, name);
        // States 2 and 3 end the wait, and 3 is the one this 404 reaches. After 250 × 20 ms = 5 s
        // it gives up, and the asserts report whatever arrived.
        for (int i = 0; i < 250 && !states.contains(2) && !states.contains(3); i++) Thread.sleep(20);
    }

    @Test
    public void missingFileFails() throws Exception {
        download(server.url("/firmware/none.zip"), "none.zip");
        assertEquals(List.of(0, 3), states);
        assertNull(data);
        assertFalse(new File(dir, "none.zip").exists());
    }
}
