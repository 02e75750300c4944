/*
 * Serializable record of the bound band, stored whole under one key as a UserDefaults bean:
 * newInstance loads it or gives an empty one, save overwrites it and clear removes it.
 * BHDataManager fills it from the band's device-info answer, and BHUartBinder reads its MAC to
 * connect.
 */
package com.zaltator.protocol.extension;

import android.content.Context;

import com.zaltator.protocol.UserDefaults;

import java.io.Serializable;

/**
 * The bound band: name, firmware version, function mask (8 hex digits, bit 0 = lowest) and MAC.
 * Stored as a bean in the protocol preferences.
 */
public class BHDeviceInfoExtension implements Serializable {

    /**
     * Fixed so records saved by earlier builds stay readable while the fields stay compatible; a
     * mismatch makes newInstance return an empty record.
     */
    private static final long serialVersionUID = 1L;
    private static final String KEY = "BH_DEVICE_INFO_EXTENSION";

    private String deviceName;
    private int deviceVersion;
    /**
     * Default mask with no function bits set; "00000005", for example, has bits 0 and 2 set.
     */
    private String deviceVersionHigh = "00000000";
    private String macAddress;

    /** The stored band, or an empty instance when none is stored. */
    public static BHDeviceInfoExtension newInstance(Context context) {
        Object bean = UserDefaults.getBean(context, KEY);
        // Also empty when the stored bean is of another class or could not be read.
        return bean instanceof BHDeviceInfoExtension ? (BHDeviceInfoExtension) bean : new BHDeviceInfoExtension();
    }

    public void save(Context context) {
        UserDefaults.putBean(context, KEY, this);
    }

    /** Forgets the stored band. */
    public static void clear(Context context) {
        UserDefaults.remove(KEY, context);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(int deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getDeviceVersionHigh() {
        return deviceVersionHigh;
    }

    public void setDeviceVersionHigh(String deviceVersionHigh) {
        this.deviceVersionHigh = deviceVersionHigh;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
