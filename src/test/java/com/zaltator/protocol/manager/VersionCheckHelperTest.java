/*
 * Runs VersionCheckHelper's firmware and app checks against LocalHttpServer and folds each
 * delegate callback into one string: "result" with the entry's DeviceType and Build, "failed", or
 * "not found". Each check helper clears result and starts the check. It then waits in await, which
 * lets the main looper run the posted callback.
 */
package com.zaltator.protocol.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltator.protocol.data.BHUpgrateInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckHelperTest {

    private final LocalHttpServer server;
    /**
     * Written only inside the delegate, which runs during idle() on the test thread, so a plain
     * field is enough.
     */
    private String result;

    private final VersionCheckHelper.IVersionCheckDelegate delegate = new VersionCheckHelper.IVersionCheckDelegate() {
        public void onChecking() {}
        public void onResult(int checkCode, Object item) {
            // A result object of any other type would make this cast throw inside idle().
            BHUpgrateInfo.BHUpgradeItem i = (BHUpgrateInfo.BHUpgradeItem) item;
            result = "result " + i.DeviceType + " " + i.Build;
        }
        public void onFailed(int checkCode) { result = "failed"; }
        public void onResultNotFound() { result = "not found"; }
    };

    public VersionCheckHelperTest() throws Exception {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String checkFirmware(String url, String type) throws InterruptedException {
        result = null;
        VersionCheckHelper.getInstance().checkingFMUpgrade(RuntimeEnvironment.getApplication(), url, type, delegate);
        return await();
    }

    private String checkApp(String url) throws InterruptedException {
        result = null;
        VersionCheckHelper.getInstance().checkAppUpdate(url, "omniwatch", delegate);
        return await();
    }

    /** Results are posted to the main looper by the check's thread. */
    private String await() throws InterruptedException {
        // Waits up to 250 rounds of 20 ms, 5 s in all. On time-out it returns null and the
        // assertEquals fails.
        for (int i = 0; i < 250 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void singleEntryTableIsSearched() throws Exception {
        String url = server.put("/one.json", "{\"UpgradeTable\":[{\"DeviceType\":\"S1\",\"Build\":\"107\"}]}");
        assertEquals("result S1 107", checkFirmware(url, "S1"));
    }

    @Test
    public void noEntryForTheTypeIsNotFound() throws Exception {
        String url = server.putStub("/firmware/upgrade.json", "firmware/upgrade.json");
        // X9 has no entry in the served file, and an empty table also counts as not found rather
        // than failed.
        assertEquals("not found", checkFirmware(url, "X9"));
        assertEquals("not found", checkFirmware(server.put("/empty.json", "{\"UpgradeTable\":[]}"), "S1"));
    }

    @Test
    public void badJsonMissingFileOrServerDownFail() throws Exception {
        // Malformed JSON, a 404 and a stopped server all end in onFailed.
        assertEquals("failed", checkFirmware(server.put("/bad.json", "{\"UpgradeTable\": oops"), "S1"));
        assertEquals("failed", checkFirmware(server.url("/missing.json"), "S1"));
        String url = server.url("/firmware/upgrade.json");
        server.stop();
        assertEquals("failed", checkFirmware(url, "S1"));
    }

    @Test
    public void appCheckTakesTheFirstEntry() throws Exception {
        // The app check reports the first table entry. An empty table is not found, and a
        // truncated array fails.
        assertEquals("result omniwatch 16", checkApp(server.putStub("/app/update.json", "app/update.json")));
        assertEquals("not found", checkApp(server.put("/empty.json", "{\"UpgradeTable\":[]}")));
        assertEquals("failed", checkApp(server.put("/bad.json", "[1,2")));
    }
}
