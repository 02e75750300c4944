/*
 * Nordic's DFU base service does the upload; this subclass only names MainActivity as the activity
 * its notification opens.
 */
package com.zaltator.protocol.dfu;

import android.app.Activity;

import com.zaltator.app.MainActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The app's Nordic DFU service; its notification opens MainActivity.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainActivity.class;
    }
}
