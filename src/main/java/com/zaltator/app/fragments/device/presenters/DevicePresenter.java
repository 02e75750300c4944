/*
 * Relays device-info answers from the shared BHDataManager to one view. It listens only between
 * onStart and onStop, so the view must call both in pairs. An answer to readDeviceInfo that
 * arrives outside that window never reaches the view.
 */
package com.zaltator.app.fragments.device.presenters;

import com.zaltator.app.fragments.device.contracts.DeviceContract;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;

/**
 * Hands the band's device-info answers to the view while it is started.
 */
public class DevicePresenter implements BHDataManager.IDeviceInfoListener {
    private final DeviceContract.View mView;

    public DevicePresenter(DeviceContract.View view) {
        mView = view;
    }

    public void onStart() {
        BHDataManager.getInstance().addDeviceInfoListener(this);
    }

    public void onStop() {
        BHDataManager.getInstance().removeDeviceInfoListener(this);
    }

    /** Asks the band; its answer reaches updateDeviceInfo. */
    public void readDeviceInfo() {
        BHDataManager.getInstance().readDeviceInfo();
    }

    @Override
    public void onDeviceInfoUpdated(BHDeviceInfoExtension info) {
        mView.updateDeviceInfo(info);
    }
}
