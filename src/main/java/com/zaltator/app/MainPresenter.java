/*
 * Starts the band connection for a home screen: registers itself as AppUtils.mMainPresenter, turns
 * auto-connect on, then runs BHUartBinder's connection check with the given context.
 */
package com.zaltator.app;

import android.content.Context;

import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.core.BHUartBinder;

/**
 * Built by the home screen (or MyApplication's fallback): turns auto-connect on and connects to
 * the stored band.
 */
public class MainPresenter {

    public MainPresenter(Context context) {
        AppUtils.mMainPresenter = this;
        BHUartBinder.getInstance().setAutoConnect(true);
        BHUartBinder.getInstance().checkUartConnection(context);
    }
}
