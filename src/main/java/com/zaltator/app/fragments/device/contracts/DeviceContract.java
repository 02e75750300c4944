/*
 * Declares the single callback through which the device screen shows band info.
 */
package com.zaltator.app.fragments.device.contracts;

import com.zaltator.protocol.extension.BHDeviceInfoExtension;

public interface DeviceContract {
    interface View {
        /** Shows the bound band's info; called on the main thread. */
        void updateDeviceInfo(BHDeviceInfoExtension deviceInfo);
    }
}
