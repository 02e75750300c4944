/*
 * Robolectric tests walk the firmware upgrade page from the device row to the start of the DFU
 * service. A local HTTP server serves the upgrade description and a firmware zip. The upgrade URL
 * in ProductConfig points at that server during a test and is put back afterwards, and the server
 * is stopped after each test. Steps that wait on downloads poll with short sleeps, then check text
 * on the upgrade fragment, the band command sent and the Intent handed to the DFU service. DFU
 * progress and errors are fed in as local broadcasts carrying the DFU library's extras.
 */
package com.zaltator.app.fragments.device;

import static com.cylatec.ctfit.R.id.*;
import static no.nordicsemi.android.dfu.DfuBaseService.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltator.app.MainActivity;
import com.zaltator.app.fragments.NavigationFragment;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.TestBand;
import com.zaltator.protocol.manager.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UpgradeFlowTest {
    /**
     * The shipped upgrade URL is kept here so the test that overrides it can restore it.
     */
    private static final String MAC = "C0:11:22:33:A1:B2", URL = ProductConfig.HTTP_URL_FIRMWARE_UPGRADE;
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalHttpServer server;
    private NavigationFragment nav;

    @Before
    public void init() throws Exception {
        TestBand.reset();
        server = new LocalHttpServer();
    }

    @After
    public void done() {
        TestBand.reset();
        server.stop();
        ProductConfig.HTTP_URL_FIRMWARE_UPGRADE = URL;
    }

    private TestBand start(String name, boolean clickRow) {
        // The stored version 100 appears on the page as "V 100".
        TestBand.store(app, MAC, name, 100);
        nav = (NavigationFragment) Robolectric.buildActivity(MainActivity.class).setup().get()
                .getSupportFragmentManager().getPrimaryNavigationFragment();
        TestBand band = TestBand.connect(app, MAC);
        ArrayList<View> rows = new ArrayList<>();
        nav.getView().findViewsWithText(rows, "Firmware upgrade", View.FIND_VIEWS_WITH_TEXT);
        if (clickRow) {
            // The row's label sits inside the clickable row view, so the label's parent is
            // clicked.
            click((View) rows.get(0).getParent());
        }
        return band;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(View view) {
        view.performClick();
        TestBand.idle();
    }

    private <T extends View> T view(int id) {
        return nav.getTopFragment().getView().findViewById(id);
    }

    private String text(int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // Joins the texts with single spaces so one assertion can check several views; the
            // leading space is then trimmed.
            text.append(' ').append(((TextView) view(id)).getText());
        }
        return text.toString().trim();
    }

    private void broadcast(String action, int data) {
        // Sent locally, with the value and the test band's address as extras.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action)
                .putExtra(EXTRA_DATA, data).putExtra(EXTRA_DEVICE_ADDRESS, MAC));
        TestBand.idle();
    }

    @Test
    public void rowToDfuService() throws Exception {
        // The zip and the upgrade description sit side by side in the stub folder.
        Path zip = Paths.get("stubs/server/firmware/S1_106.zip");
        ProductConfig.HTTP_URL_FIRMWARE_UPGRADE = server.put("/u.json",
                Files.readString(zip.resolveSibling("upgrade.json")).replace(":8765", server.url("").substring(16)));
        server.putStub("/firmware/S1_106.zip", "firmware/S1_106.zip");
        TestBand band = start("OmniWatch S1", true);
        // Polls up to 99 times, 20 ms apart, while the version check's progress dialog is still
        // showing.
        for (int i = 0; i++ < 99 && dialog() instanceof ProgressDialog; TestBand.idle()) Thread.sleep(20);
        assertEquals("New firmware found. Upgrade now?", shadowOf(dialog()).getMessage());
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Shows the file name, new version, band name and current version, taken from the
        // description and the stored band.
        assertEquals("S1_106.zip 1.0.6 OmniWatch S1 V 100", text(dfu_tv_filename, dfu_tv_fmversion, dfu_tv_devicename, dfu_tv_new_fmversion));
        click(view(dfu_btn_download));
        // Waits at most about two seconds for the download to finish and enable the upload button.
        for (int i = 0; i++ < 99 && !view(dfu_btn_upload).isEnabled(); TestBand.idle()) Thread.sleep(20);
        assertEquals("Download complete Open DFU", text(dfu_tv_download_status, dfu_btn_upload));
        click(view(dfu_btn_upload));
        // Open DFU sends the enter-DFU command and turns off auto-connect.
        assertArrayEquals(new byte[]{BHUartBinder.CMD_ENTER_DFU}, band.last());
        assertFalse(BHUartBinder.getInstance().isAutoConnect());
        assertEquals("Search band", text(dfu_btn_upload));
        click(view(dfu_btn_upload));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Each DFU name is OmniDfu_A1 plus the last address byte, giving OmniDfu_A1B3 and then
        // OmniDfu_A1B2. The first device is a decoy, and the service must target the stored band.
        for (String mac : new String[]{"C0:11:22:33:A1:B3", MAC}) {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            shadowOf(device).setName("OmniDfu_A1" + mac.substring(15));
            callback.onScanResult(1, new ScanResult(device, null, -50, 0));
        }
        TestBand.idle();
        Intent service = shadowOf(app).getNextStartedService();
        String file = app.getFilesDir() + "/firmware/S1_106.zip";
        // The service gets the stored band's address and the downloaded file under the app's files
        // folder.
        assertEquals(MAC + file, service.getStringExtra(EXTRA_DEVICE_ADDRESS) + service.getStringExtra(EXTRA_FILE_PATH));
        // The saved file must equal the stub byte for byte.
        assertArrayEquals(Files.readAllBytes(zip), Files.readAllBytes(Paths.get(file)));
    }

    @Test
    public void progressListener() {
        start("OmniWatch S1", false);
        // Opens the upgrade page directly, skipping the version check.
        nav.pushFragment(new UpgradeFragment(), false);
        TestBand.idle();
        broadcast(BROADCAST_PROGRESS, 42);
        assertEquals("Uploading 42% 42", text(dfu_tv_upgrade_status) + " " + ((ProgressBar) view(dfu_upload_progressbar)).getProgress());
        // Error 133 shows a failure and re-enables the upload button.
        broadcast(BROADCAST_ERROR, 133);
        assertEquals("Upload failed Upload true", text(dfu_tv_upgrade_status, dfu_btn_upload) + " " + view(dfu_btn_upload).isEnabled());
        broadcast(BROADCAST_PROGRESS, PROGRESS_ABORTED);
        assertEquals("Aborted", text(dfu_tv_upgrade_status));
        // Auto-connect is turned off first, so the test can show that completion turns it back on.
        BHUartBinder.getInstance().setAutoConnect(false);
        broadcast(BROADCAST_PROGRESS, PROGRESS_COMPLETED);
        // Advances the clock 500 ms so the delayed return to the device page runs on the next
        // idle.
        SystemClock.sleep(500);
        TestBand.idle();
        assertTrue(BHUartBinder.getInstance().isAutoConnect() && nav.getTopFragment() instanceof DeviceFragment);
    }

    @Test
    public void unknownBand() {
        start("Mystery Band", true);
        // A name that no filter matches gives a toast instead of the upgrade page.
        assertEquals("Unknown device", ShadowToast.getTextOfLatestToast());
    }
}
