/*
 * Shared static slot through which other code reads the bound band's cached info without holding a
 * manager reference.
 */
package com.zaltator.protocol.util;

import com.zaltator.protocol.extension.BHDeviceInfoExtension;

/**
 * The cached info of the bound band: set by BHDataManager when a band is stored or answers, null
 * when no band is bound.
 */
public class DeviceInfoBean {
    public static BHDeviceInfoExtension deviceInfoExtension;
}
