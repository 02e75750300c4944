package com.zaltator.protocol.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final LocalHttpServer server;
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private volatile Object data;
    private volatile long[] lastProgress;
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
                lastProgress = new long[]{progress, recvSize, fileSize};
            }
        }).downloadFile(url, dir, name);
        for (int i = 0; i < 250 && !states.contains(2) && !states.contains(3); i++) Thread.sleep(20);
    }

    @Test
    public void downloadsTheFirmwareFile() throws Exception {
        download(server.putStub("/firmware/S1_106.zip", "firmware/S1_106.zip"), "S1_106.zip");
        byte[] expected = server.files.get("/firmware/S1_106.zip");
        assertEquals(List.of(0, 1, 2), states);
        assertEquals(new File(dir, "S1_106.zip").getAbsolutePath(), data);
        assertArrayEquals(new long[]{100, expected.length, expected.length}, lastProgress);
        assertArrayEquals(expected, Files.readAllBytes(new File((String) data).toPath()));
    }

    @Test
    public void missingFileFails() throws Exception {
        download(server.url("/firmware/none.zip"), "none.zip");
        assertEquals(List.of(0, 3), states);
        assertNull(data);
        assertFalse(new File(dir, "none.zip").exists());
    }
}
