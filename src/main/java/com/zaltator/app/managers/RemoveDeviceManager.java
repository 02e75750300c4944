/*
 * Confirms and performs unbinding of the band for a device screen, gated by a started flag that
 * the screen toggles with start and stop. The flag is checked when asking and again when the user
 * confirms, since the dialog can outlive the screen's started state.
 */
package com.zaltator.app.managers;

import android.app.AlertDialog;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.protocol.core.BHUartBinder;
import com.cylatec.ctfit.R;

/**
 * Unbinds the band from the device screen: confirm, tell the band, forget it, stop connecting and
 * leave the screen. Acts only while the screen is resumed (between start and stop).
 */
public class RemoveDeviceManager {
    private final BaseFragment mFragment;
    private boolean mStarted;

    public RemoveDeviceManager(BaseFragment fragment) {
        mFragment = fragment;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public void tryingRemoveDevice() {
        if (!mStarted) {
            return;
        }
        new AlertDialog.Builder(mFragment.getContext())
                .setMessage(R.string.device_unbind_message)
                .setPositiveButton(R.string.btn_continue, (dialog, which) -> {
                    dialog.dismiss();
                    if (mStarted) {
                        removeDevice();
                    }
                })
                .setNegativeButton(R.string.openshare_btn_cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void removeDevice() {
        BHUartBinder binder = BHUartBinder.getInstance();
        if (binder.isConnected()) {
            // The unbind goes out only over a live connection; the band is forgotten either way.
            binder.sendUnbind();
        }
        mFragment.getDataManager().forgetDevice();
        // Auto-connect is turned off before disconnecting, undoing what MainPresenter switched on.
        binder.setAutoConnect(false);
        binder.disconnect();
        // Leaves the device screen, or closes the activity if it is the root.
        mFragment.popOut();
    }
}
