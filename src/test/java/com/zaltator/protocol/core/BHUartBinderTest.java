package com.zaltator.protocol.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.res.Configuration;
import android.os.Looper;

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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The band link against Robolectric's Bluetooth shadows standing in for the band. */
@RunWith(RobolectricTestRunner.class)
public class BHUartBinderTest {

    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private Application app;
    private final BHUartBinder binder = BHUartBinder.getInstance();
    /** Every packet the link puts on RX, in order. */
    private final List<byte[]> sent = new ArrayList<>();
    private BluetoothGattCharacteristic tx;

    @Before
    @After
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        binder.setAutoConnect(false);
        binder.disconnect();
        BHDataManager.getInstance().forgetDevice();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<BluetoothGatt> gatts(String mac) {
        BluetoothDevice device = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(mac);
        return shadowOf(device).getBluetoothGatts();
    }

    /** Stores a band, starts the link as MainActivity does and lets the band accept it. */
    private BluetoothGatt connect() {
        BHDeviceInfoExtension band = new BHDeviceInfoExtension();
        band.setMacAddress(MAC);
        band.save(app);
        new MainPresenter(app);
        List<BluetoothGatt> gatts = gatts(MAC);
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService uart = new BluetoothGattService(BHUartBinder.UART_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(BHUartBinder.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                sent.add(value);
                return super.setValue(value);
            }
        });
        tx = new BluetoothGattCharacteristic(BHUartBinder.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(tx);
        shadowOf(gatt).addDiscoverableService(uart);
        shadowOf(gatt).notifyConnection(MAC);
        idle();
        return gatt;
    }

    @Test
    public void connectSyncDeviceInfoAndLanguage() {
        BluetoothGatt gatt = connect();
        byte[] language = ("\u0002" + BHLanguageHelper.getSystemLanguage()).getBytes(StandardCharsets.US_ASCII);
        assertTrue(binder.isConnected());
        assertFalse(binder.isSyncingData());
        assertEquals(2, sent.size());
        assertArrayEquals(new byte[]{0x01}, sent.get(0));
        assertArrayEquals(language, sent.get(1));
        assertArrayEquals(language, shadowOf(gatt).getLatestWrittenBytes());

        final BHDeviceInfoExtension[] told = new BHDeviceInfoExtension[1];
        BHDataManager.getInstance().addDeviceInfoListener(info -> told[0] = info);
        // version 260 (0x0104 little-endian), function mask 000000A0, name
        byte[] answer = "\u0001\u0004\u0001\u0000\u0000\u0000\u00A0ZT Band Z2".getBytes(StandardCharsets.ISO_8859_1);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx, answer);
        idle();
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
        ((MyApplication) RuntimeEnvironment.getApplication()).onConfigurationChanged(new Configuration());
        idle();
        assertEquals(1, sent.size());
        assertArrayEquals(language, sent.get(0));
        assertFalse(binder.isSyncingData());
    }

    @Test
    public void noStoredBandNoConnection() {
        new MainPresenter(app);
        assertTrue(gatts("AA:BB:CC:DD:EE:02").isEmpty());
        assertFalse(binder.isConnected());
        assertEquals(1, binder.findDevice());
        assertEquals(1, binder.sendRestoreFactory());
        assertEquals(1, BHDataManager.getInstance().syncingLanguage());
        assertEquals(1, S_DataManager.getInstance().findBand());
    }

    @Test
    public void refusedWriteAndStoppedSync() {
        BluetoothGatt gatt = connect();
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        assertEquals(2, binder.findDevice());
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        assertEquals(0, binder.sendRestoreFactory());
        assertArrayEquals(new byte[]{0x04}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(0, S_DataManager.getInstance().findBand());
        assertArrayEquals(new byte[]{(byte) 0x81}, shadowOf(gatt).getLatestWrittenBytes());

        sent.clear();
        BHDataManager.getInstance().readDeviceInfo();
        BHDataManager.getInstance().syncingLanguage();
        assertTrue(binder.isSyncingData());
        binder.stopSynchronizeData();
        assertFalse(binder.isSyncingData());
        idle();
        assertEquals(1, sent.size());
    }

    @Test
    public void reconnectsAfterDisconnection() {
        BluetoothGatt gatt = connect();
        int before = gatts(MAC).size();
        shadowOf(gatt).notifyDisconnection(MAC);
        idle();
        assertFalse(binder.isConnected());
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(before + 1, gatts(MAC).size());
    }
}
