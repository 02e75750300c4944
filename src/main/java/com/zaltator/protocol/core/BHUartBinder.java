/*
 * Owns the one GATT link to the band whose MAC is stored. checkUartConnection opens it; the
 * callback then discovers the UART service, enables TX notifications, marks the link connected and
 * starts the sync. Sync packets from BHDataManager wait in syncQueue and each goes out after
 * onCharacteristicWrite confirms the one before, while send writes immediately. Every callback is
 * moved to the main thread and dropped if its gatt is no longer the current one, so a closed link
 * changes nothing.
 */
package com.zaltator.protocol.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The BLE GATT link to the bound band (Nordic UART service). Every packet is [cmd][payload],
 * written to RX; the band answers by notification on TX. Callback work runs on the main thread.
 * The sync after each connection (device info, language) is queued and written one packet at a
 * time, the next one once the last write is confirmed; commands are written at once.
 */
@SuppressLint("MissingPermission")
public class BHUartBinder {

    public static final UUID UART_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the band send TX notifications.
     */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * First byte of every packet; BHDataManager also matches CMD_DEVICE_INFO against the first
     * byte of an answer.
     */
    public static final byte CMD_DEVICE_INFO = 0x01;
    public static final byte CMD_LANGUAGE = 0x02;
    public static final byte CMD_FIND = 0x03;
    public static final byte CMD_RESTORE_FACTORY = 0x04;
    public static final byte CMD_UNBIND = 0x05;
    public static final byte CMD_ENTER_DFU = 0x06;

    private static final BHUartBinder instance = new BHUartBinder();

    /**
     * The head is the packet being written; it leaves only on a matching write confirmation or a
     * clear.
     */
    private final LinkedList<byte[]> syncQueue = new LinkedList<>();
    private Context context;
    /** Set from connectGatt until disconnection; callbacks of any other gatt are dropped. */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic rx;
    private boolean autoConnect;
    /**
     * True only between startSync and disconnect; send and enqueue return 1 while it is false,
     * which also keeps write away from a null rx.
     */
    private boolean connected;

    public static BHUartBinder getInstance() {
        return instance;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connects to the stored band when auto-connect is on and it is neither connected nor connecting. */
    public void checkUartConnection(Context context) {
        this.context = context.getApplicationContext();
        // A non-null gatt means a link is being set up or is up, so a second call does not open
        // another one.
        if (!autoConnect || gatt != null) return;
        String mac = BHDeviceInfoExtension.newInstance(this.context).getMacAddress();
        BluetoothManager manager = this.context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // No stored MAC (never bound, or forgotten) or no Bluetooth adapter: nothing to connect
        // to.
        if (TextUtils.isEmpty(mac) || adapter == null) return;
        Logger.d("connecting to " + mac);
        // autoConnect false asks for a direct connection; reconnecting is done by the disconnect
        // callback instead.
        gatt = adapter.getRemoteDevice(mac).connectGatt(this.context, false, callback);
    }

    public void disconnect() {
        // Fields are cleared before closing, so any callback of the old gatt still queued fails
        // the check in post and is dropped.
        BluetoothGatt g = gatt;
        gatt = null;
        rx = null;
        connected = false;
        syncQueue.clear();
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    /** 0 when the write was issued, 1 when not connected, 2 when the write was refused. */
    public int send(byte cmd, byte[] payload) {
        // Example: findDevice writes the one-byte packet [0x03].
        if (!connected) return 1;
        return write(packet(cmd, payload)) ? 0 : 2;
    }

    public int findDevice() {
        return send(CMD_FIND, new byte[0]);
    }

    public int sendRestoreFactory() {
        return send(CMD_RESTORE_FACTORY, new byte[0]);
    }

    public int sendUnbind() {
        return send(CMD_UNBIND, new byte[0]);
    }

    public int sendEnterDfu() {
        return send(CMD_ENTER_DFU, new byte[0]);
    }

    public boolean isSyncingData() {
        return !syncQueue.isEmpty();
    }

    /** Drops the sync packets still waiting. */
    public void stopSynchronizeData() {
        syncQueue.clear();
    }

    /** Adds a sync packet; returns like send (0 also when it waits behind others). */
    int enqueue(byte cmd, byte[] payload) {
        if (!connected) return 1;
        syncQueue.add(packet(cmd, payload));
        // Only a packet that found the queue empty is written now and returns writeHead's result;
        // in startSync the device-info packet goes out at once and the language packet waits,
        // returning 0.
        return syncQueue.size() == 1 ? writeHead() : 0;
    }

    private int writeHead() {
        // A refused write drops the whole queue, because without a write no confirmation would
        // ever move it on; an empty queue counts as success.
        if (syncQueue.isEmpty() || write(syncQueue.peek())) return 0;
        syncQueue.clear();
        return 2;
    }

    private boolean write(byte[] packet) {
        rx.setValue(packet);
        return gatt.writeCharacteristic(rx);
    }

    private static byte[] packet(byte cmd, byte[] payload) {
        // The payload follows the command byte unchanged; an empty payload gives a one-byte
        // packet.
        byte[] packet = new byte[payload.length + 1];
        packet[0] = cmd;
        System.arraycopy(payload, 0, packet, 1, payload.length);
        return packet;
    }

    private void onServicesFound(BluetoothGatt g) {
        BluetoothGattService service = g.getService(UART_SERVICE_UUID);
        BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(TX_CHAR_UUID);
        rx = service == null ? null : service.getCharacteristic(RX_CHAR_UUID);
        if (tx == null || rx == null) {
            Logger.w("no UART service on %s", g.getDevice().getAddress());
            disconnect();
            return;
        }
        // Turns on local delivery of TX changes; the band itself sends them only after the CCCD
        // write below.
        g.setCharacteristicNotification(tx, true);
        BluetoothGattDescriptor cccd = tx.getDescriptor(CCCD_UUID);
        // One GATT operation at a time: with a CCCD the sync starts once it is written.
        if (cccd != null && cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                && g.writeDescriptor(cccd)) return;
        // No CCCD, or its write was refused: the sync starts now instead of from
        // onDescriptorWrite.
        startSync();
    }

    private void startSync() {
        // Set first, because enqueue refuses packets while not connected.
        connected = true;
        BHDataManager.getInstance().readDeviceInfo();
        BHDataManager.getInstance().syncingLanguage();
    }

    /** Runs r on the main thread, unless g is no longer the current gatt by then. */
    private void post(final BluetoothGatt g, final Runnable r) {
        // The gatt check runs when the task runs, not when it is posted, so a disconnect in
        // between drops the task.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (g == gatt) r.run();
        });
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(g, () -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Services are read first; onServicesDiscovered continues the setup.
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Closes this link, then reconnects at once if auto-connect is still on;
                    // DfuManager turns it off before DFU.
                    disconnect();
                    checkUartConnection(context);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(g, () -> onServicesFound(g));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Starts the sync whatever the status, so a failed descriptor write still marks the
            // link connected.
            post(g, () -> startSync());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            // Read before posting, because the next write's setValue may change the
            // characteristic's value before the task runs.
            final byte[] written = ch.getValue();
            post(g, () -> {
                // Only a confirmed sync packet moves the queue on.
                if (!syncQueue.isEmpty() && ProtocolUtils.equals(syncQueue.peek(), written)) {
                    syncQueue.poll();
                    writeHead();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            // Form used by older Android versions; it forwards the current value to the byte-array
            // form.
            onCharacteristicChanged(g, ch, ch.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            if (!TX_CHAR_UUID.equals(ch.getUuid()) || value == null) return;
            // Copied because the caller's array may be reused once this returns.
            final byte[] packet = value.clone();
            post(g, () -> BHDataManager.getInstance().onPacket(packet));
        }
    };
}
