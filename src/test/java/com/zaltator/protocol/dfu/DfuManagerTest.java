package com.zaltator.protocol.dfu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DfuManagerTest {

    private final List<Integer> states = new ArrayList<>();
    private final DfuManager manager = DfuManager.create("OmniDfu_A1B2", new IDfuManagerDelegate() {
        public void onOpenDfuStateChanged(int state) {}
        public void onScannerStateChanged(int state) { states.add(state); }
    });
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private void advertise(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        }
    }

    @Test
    public void foundTargetIsUploadedTo() {
        manager.searchDfuTarget();
        advertise("C0:11:22:33:A1:B3", "OmniDfu_A1B3");
        advertise("C0:11:22:33:A1:B2", "OmniDfu_A1B2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(List.of(0, 2), states);
        manager.onUpload(RuntimeEnvironment.getApplication(), "/data/fw.zip");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DfuService.class.getName(), intent.getComponent().getClassName());
        assertEquals("C0:11:22:33:A1:B2", intent.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
    }

    @Test
    public void nothingFoundTimesOut() {
        manager.searchDfuTarget();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(List.of(0, 3), states);
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }
}
