/*
 * Fakes a band for Robolectric tests. store saves a device record, and connect lets the app open a
 * GATT link, then serves it a UART service whose RX writes collect in sent. answerDeviceInfo
 * pushes a frame back through TX. The helpers act on the app's singletons and on the paused main
 * looper, so idle must run after anything that posts to the main thread and before results are
 * read.
 */
package com.zaltator.protocol.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import com.zaltator.app.MainPresenter;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A band played through Robolectric's Bluetooth shadows: stored, connected, and answering. */
public class TestBand {
    /**
     * Every value the app sets on RX, oldest first; last returns the newest.
     */
    public final List<byte[]> sent = new ArrayList<>();
    public BluetoothGatt gatt;
    private BluetoothGattCharacteristic tx;

    public static void reset() {
        BHUartBinder.getInstance().setAutoConnect(false);
        BHUartBinder.getInstance().disconnect();
        BHDataManager.getInstance().forgetDevice();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<BluetoothGatt> gatts(Application app, String mac) {
        return shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(mac)).getBluetoothGatts();
    }

    public static void store(Application app, String mac, String name, int version) {
        BHDeviceInfoExtension band = new BHDeviceInfoExtension();
        band.setMacAddress(mac);
        band.setDeviceName(name);
        band.setDeviceVersion(version);
        band.save(app);
        BHDataManager.getInstance().init(app);
    }

    public static TestBand connect(Application app, String mac) {
        TestBand band = new TestBand();
        // Constructing MainPresenter must open the GATT link to mac; if it opens none, the list is
        // empty and get(-1) below throws.
        new MainPresenter(app);
        List<BluetoothGatt> gatts = gatts(app, mac);
        band.gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService uart = new BluetoothGattService(BHUartBinder.UART_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(BHUartBinder.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                // Recording in setValue catches each payload the app puts on RX before it is
                // written.
                band.sent.add(value);
                return super.setValue(value);
            }
        });
        band.tx = new BluetoothGattCharacteristic(BHUartBinder.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // 0x2902 is the standard client characteristic configuration descriptor, which a client
        // writes to turn on notifications.
        band.tx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(band.tx);
        shadowOf(band.gatt).addDiscoverableService(uart);
        shadowOf(band.gatt).notifyConnection(mac);
        idle();
        return band;
    }

    public void answerDeviceInfo(int version, int mask, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Frame layout is the command byte, then version low byte first, then mask high byte
        // first, then the UTF-8 name. write(int) keeps only the low 8 bits, so version 0x0107,
        // mask 0x01020304 and name "B" give the command byte followed by 07 01 01 02 03 04 42.
        out.write(BHUartBinder.CMD_DEVICE_INFO);
        out.write(version);
        out.write(version >> 8);
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write(mask >> shift);
        }
        out.writeBytes(name.getBytes(StandardCharsets.UTF_8));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx, out.toByteArray());
        idle();
    }

    public byte[] last() {
        // Throws IndexOutOfBoundsException if nothing was sent.
        return sent.get(sent.size() - 1);
    }
}
