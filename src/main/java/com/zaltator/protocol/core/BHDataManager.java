/*
 * Holds the last known device info for the bound band, queues the device-info and language
 * requests on BHUartBinder, and decodes the band's answers. init must run first: it sets the
 * application context that onPacket and forgetDevice use to load and store the record. A decoded
 * answer is saved, replaces deviceInfoExtension and the DeviceInfoBean reference, then goes to
 * every registered listener.
 */
package com.zaltator.protocol.core;

import android.content.Context;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.manager.BHLanguageHelper;
import com.zaltator.protocol.util.DeviceInfoBean;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The BH data of the bound band. Requests go out through BHUartBinder's sync queue; the band's
 * answers come back through onPacket on the main thread.
 */
public class BHDataManager {

    public interface IDeviceInfoListener {
        /** Called on the main thread. */
        void onDeviceInfoUpdated(BHDeviceInfoExtension info);
    }

    private static final BHDataManager instance = new BHDataManager();

    /**
     * No locking: onPacket reaches it from the main thread, so add and remove belong there too.
     */
    private final List<IDeviceInfoListener> listeners = new ArrayList<>();
    private Context context;
    public BHDeviceInfoExtension deviceInfoExtension = new BHDeviceInfoExtension();

    public static BHDataManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        deviceInfoExtension = BHDeviceInfoExtension.newInstance(this.context);
        // The shared DeviceInfoBean reference is set only when a band with a MAC is stored;
        // otherwise it keeps whatever it held.
        if (deviceInfoExtension.getMacAddress() != null) {
            DeviceInfoBean.deviceInfoExtension = deviceInfoExtension;
        }
    }

    /** Sends the system language code in ASCII, e.g. "en" (CMD_LANGUAGE). */
    public int syncingLanguage() {
        // Example: with an English locale the queued packet is [0x02, 'e', 'n']. Returns
        // BHUartBinder.enqueue's code, so 1 when not connected.
        return BHUartBinder.getInstance().enqueue(BHUartBinder.CMD_LANGUAGE,
                BHLanguageHelper.getSystemLanguage().getBytes(StandardCharsets.US_ASCII));
    }

    /** Asks the band for its device info (CMD_DEVICE_INFO, empty payload). */
    public int readDeviceInfo() {
        return BHUartBinder.getInstance().enqueue(BHUartBinder.CMD_DEVICE_INFO, new byte[0]);
    }

    public void addDeviceInfoListener(IDeviceInfoListener listener) {
        // Duplicates are ignored, so a listener is called once per update.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeDeviceInfoListener(IDeviceInfoListener listener) {
        listeners.remove(listener);
    }

    /** Forgets the stored band. */
    public void forgetDevice() {
        BHDeviceInfoExtension.clear(context);
        deviceInfoExtension = new BHDeviceInfoExtension();
        DeviceInfoBean.deviceInfoExtension = null;
    }

    /**
     * A packet from the band. Device info: [0x01][version, 2 bytes little-endian unsigned]
     * [function mask, 4 bytes big-endian][name, UTF-8]. The stored MAC is kept.
     */
    void onPacket(byte[] p) {
        // Seven bytes is the minimum: the command, two version bytes and four mask bytes; the name
        // may be empty.
        if (p.length < 7 || p[0] != BHUartBinder.CMD_DEVICE_INFO) {
            Logger.d("packet ignored, cmd " + (p.length > 0 ? p[0] : -1));
            return;
        }
        // Starting from the stored record keeps its MAC, which the packet does not carry.
        BHDeviceInfoExtension info = BHDeviceInfoExtension.newInstance(context);
        // Example: bytes 0x34 0x12 give version 0x1234 = 4660, and mask bytes 00 00 00 05 give
        // "00000005".
        info.setDeviceVersion((p[1] & 0xFF) | (p[2] & 0xFF) << 8);
        int mask = (p[3] & 0xFF) << 24 | (p[4] & 0xFF) << 16 | (p[5] & 0xFF) << 8 | (p[6] & 0xFF);
        info.setDeviceVersionHigh(String.format(Locale.US, "%08X", mask));
        info.setDeviceName(new String(p, 7, p.length - 7, StandardCharsets.UTF_8));
        info.save(context);
        deviceInfoExtension = info;
        DeviceInfoBean.deviceInfoExtension = info;
        // Iterates a copy so a listener may remove itself during the callback without a
        // ConcurrentModificationException.
        for (IDeviceInfoListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceInfoUpdated(info);
        }
    }
}
