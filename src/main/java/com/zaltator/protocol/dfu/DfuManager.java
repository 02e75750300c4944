/*
 * Runs a DFU in three caller-driven steps: attemptOpenDfuMode sends the enter-DFU command over the
 * current link, searchDfuTarget scans for the restarted band by name, and onUpload hands the
 * device and zip to DfuService. Each step reports numbered states to the delegate on the main
 * thread. onUpload needs a target from the scan or from setDfuTarg first.
 */
package com.zaltator.protocol.dfu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zaltator.protocol.core.BHUartBinder;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

/**
 * Puts the bound band into DFU mode, finds it by its DFU-mode name and uploads a firmware zip
 * with Nordic's DFU service.
 */
public class DfuManager {

    /**
     * Ten seconds, in milliseconds, before the scan reports not found.
     */
    private static final long SCAN_TIMEOUT = 10000;

    private final String mDfuTargetName;
    private final IDfuManagerDelegate mDelegate;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner mScanner;
    private BluetoothDevice mDfuTarg;

    private DfuManager(String dfuTargetName, IDfuManagerDelegate delegate) {
        mDfuTargetName = dfuTargetName;
        mDelegate = delegate;
    }

    public static DfuManager create(String dfuTargetName, IDfuManagerDelegate delegate) {
        return new DfuManager(dfuTargetName, delegate);
    }

    /** Sends the band the enter-DFU command. */
    public void attemptOpenDfuMode() {
        BHUartBinder binder = BHUartBinder.getInstance();
        // Example order: not connected gives 5 alone, a pending sync gives 6 alone, otherwise 0
        // then 1, or 0 then 4 when the write was not issued.
        if (!binder.isConnected()) {
            reportOpen(5);
        } else if (binder.isSyncingData()) {
            reportOpen(6);
        } else {
            reportOpen(0);
            // Success means the write was issued (send returned 0), not that the band confirmed
            // it.
            boolean sent = binder.sendEnterDfu() == 0;
            if (sent) {
                // The band restarts in DFU mode: no reconnecting until the upgrade completes.
                binder.setAutoConnect(false);
            }
            reportOpen(sent ? 1 : 4);
        }
    }

    /** Scans for a device named exactly the DFU target name; not found after SCAN_TIMEOUT. */
    public void searchDfuTarget() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        mScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // No adapter, no LE scanner (as when Bluetooth is off) or no target name: reports 3
        // without scanning.
        if (mScanner == null || mDfuTargetName == null) {
            reportScanner(3);
            return;
        }
        reportScanner(0);
        mScanner.startScan(mScanCallback);
        // The timeout is removed when a match arrives, so a found target is never followed by a 3.
        mHandler.postDelayed(mTimeoutRunnable, SCAN_TIMEOUT);
    }

    public void setDfuTarg(BluetoothDevice target) {
        mDfuTarg = target;
        reportScanner(2);
    }

    /** Starts the DFU service with the zip for the found (or given) target. */
    public void onUpload(Context context, String zipPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel, and the DFU service shows its
            // progress in one.
            DfuServiceInitiator.createDfuNotificationChannel(context);
        }
        new DfuServiceInitiator(mDfuTarg.getAddress())
                .setDeviceName(mDfuTarg.getName())
                .setKeepBond(false)
                .setZip(zipPath)
                .start(context, DfuService.class);
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Exact, case-sensitive match; devices without a name never match.
            if (mDfuTargetName.equals(device.getName())) {
                mHandler.removeCallbacks(mTimeoutRunnable);
                mScanner.stopScan(mScanCallback);
                setDfuTarg(device);
            }
        }
    };

    private final Runnable mTimeoutRunnable = () -> {
        mScanner.stopScan(mScanCallback);
        reportScanner(3);
    };

    private void reportOpen(int state) {
        runOnMain(() -> mDelegate.onOpenDfuStateChanged(state));
    }

    private void reportScanner(int state) {
        runOnMain(() -> mDelegate.onScannerStateChanged(state));
    }

    private void runOnMain(Runnable r) {
        // On the main thread the delegate is called before the caller goes on; from any other
        // thread the call is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }
}
