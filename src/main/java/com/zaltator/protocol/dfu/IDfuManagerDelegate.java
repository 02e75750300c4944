package com.zaltator.protocol.dfu;

/**
 * DfuManager's states, reported on the main thread.
 */
public interface IDfuManagerDelegate {
    /** 0 opening, 1 opened, 4 failed, 5 not connected, 6 syncing. */
    void onOpenDfuStateChanged(int state);

    /** 0 searching, 2 found, 3 not found. */
    void onScannerStateChanged(int state);
}
