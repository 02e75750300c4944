package com.zaltator.protocol.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.res.Configuration;

import com.zaltator.app.MainPresenter;
import com.zaltator.app.MyApplication;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.manager.BHLanguageHelper;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.util.DeviceInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The band link against Robolectric's Bluetooth shadows standing in for the band. */
@RunWith(RobolectricTestRunner.class)
public class BHUartBinderTest {

    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BHUartBinder binder = BHUartBinder.getInstance();

    @Before
    @After
    public void reset() {
        TestBand.reset();
    }

    private TestBand connect() {
        TestBand.store(app, MAC, "", 0);
        return TestBand.connect(app, MAC);
    }

    @Test
    public void connectSyncDeviceInfoAndLanguage() {
        TestBand band = connect();
        List<byte[]> sent = band.sent;
        byte[] language = ("\u0002" + BHLanguageHelper.getSystemLanguage()).getBytes(StandardCharsets.US_ASCII);
        assertTrue(binder.isConnected());
        assertFalse(binder.isSyncingData());
        assertEquals(2, sent.size());
        assertArrayEquals(new byte[]{0x01}, sent.get(0));
        assertArrayEquals(language, sent.get(1));
        assertArrayEquals(language, shadowOf(band.gatt).getLatestWrittenBytes());

        final BHDeviceInfoExtension[] told = new BHDeviceInfoExtension[1];
        BHDataManager.getInstance().addDeviceInfoListener(info -> told[0] = info);
        band.answerDeviceInfo(260, 0xA0, "ZT Band Z2");
        BHDeviceInfoExtension info = BHDataManager.getInstance().deviceInfoExtension;
        assertEquals(260, info.getDeviceVersion());
        assertEquals("000000A0", info.getDeviceVersionHigh());
        assertEquals("ZT Band Z2", info.getDeviceName());
        assertSame(info, DeviceInfoBean.deviceInfoExtension);
        assertSame(info, told[0]);
        BHDeviceInfoExtension stored = BHDeviceInfoExtension.newInstance(app);
        assertEquals(MAC, stored.getMacAddress());
        assertEquals("000000A0", stored.getDeviceVersionHigh());

        sent.clear();
        ((MyApplication) app).onConfigurationChanged(new Configuration());
        TestBand.idle();
        assertEquals(1, sent.size());
        assertArrayEquals(language, sent.get(0));
        assertFalse(binder.isSyncingData());
    }

    @Test
    public void noStoredBandNoConnection() {
        new MainPresenter(app);
        assertTrue(TestBand.gatts(app, "AA:BB:CC:DD:EE:02").isEmpty());
        assertFalse(binder.isConnected());
        assertEquals(1, binder.findDevice());
        assertEquals(1, binder.sendRestoreFactory());
        assertEquals(1, BHDataManager.getInstance().syncingLanguage());
        assertEquals(1, S_DataManager.getInstance().findBand());
    }

    @Test
    public void refusedWriteAndStoppedSync() {
        TestBand band = connect();
        BluetoothGatt gatt = band.gatt;
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        assertEquals(2, binder.findDevice());
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        assertEquals(0, binder.sendRestoreFactory());
        assertArrayEquals(new byte[]{0x04}, shadowOf(gatt).getLatestWrittenBytes());

        band.sent.clear();
        BHDataManager.getInstance().readDeviceInfo();
        BHDataManager.getInstance().syncingLanguage();
        assertTrue(binder.isSyncingData());
        binder.stopSynchronizeData();
        assertFalse(binder.isSyncingData());
        TestBand.idle();
        assertEquals(1, band.sent.size());
    }

    @Test
    public void reconnectsAfterDisconnection() {
        BluetoothGatt gatt = connect().gatt;
        int before = TestBand.gatts(app, MAC).size();
        shadowOf(gatt).notifyDisconnection(MAC);
        TestBand.idle();
        assertFalse(binder.isConnected());
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(before + 1, TestBand.gatts(app, MAC).size());
    }
}
