/*
 * Loads the bundled filter JSON once through init and answers lookups by band name against it.
 * Each lookup scans the filter targets in order and uses the first one that matches the name.
 * getDeviceType and getDfuTargetName then ask that target for their value. Before init, or when
 * the parsed model has no targets, every lookup returns null.
 */
package com.zaltator.app.managers;

import android.content.Context;

import com.zaltator.protocol.manager.NetUrlConnection;
import com.zaltator.protocol.scanner.BHFilterModel;
import com.zaltator.protocol.scanner.BHFilterTargetItem;
import com.cylatec.ctfit.R;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Device-name filters from the file that ships with the app (res/raw/bh_filters.json).
 */
public class BHFilterManager {

    private static BHFilterManager ourInstance;
    public static BHFilterManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new BHFilterManager();
        }
        return ourInstance;
    }

    private BHFilterModel mFilterModel;

    private BHFilterManager() {}

    public void init(Context context) {
        InputStream in = context.getResources().openRawResource(R.raw.bh_filters);
        // The \\A delimiter makes next() return the whole stream as one token; an empty resource
        // has no token.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        mFilterModel = NetUrlConnection.jsonToFilterModel(scanner.hasNext() ? scanner.next() : "");
        scanner.close();
    }

    private BHFilterTargetItem findTarget(String deviceName) {
        if (mFilterModel == null || mFilterModel.targets == null) return null;
        for (BHFilterTargetItem target : mFilterModel.targets) {
            // First match wins, so the order of targets in the file decides overlaps.
            if (target.isMatched(deviceName)) return target;
        }
        return null;
    }

    /** The firmware server's device type for this band name, null when no filter matches. */
    public String getDeviceType(String deviceName) {
        BHFilterTargetItem target = findTarget(deviceName);
        return target == null ? null : target.getDeviceType(deviceName);
    }

    /**
     * The name the band advertises in DFU mode: its DFU prefix, "_" and the last four hex digits
     * of its MAC, so two bands in DFU mode are told apart (e.g. "OmniDfu_A1B2"). Only the prefix
     * when the MAC is unknown; null when no filter matches.
     */
    public String getDfuTargetName(String deviceName, String mac) {
        BHFilterTargetItem target = findTarget(deviceName);
        String dfuName = target == null ? null : target.findDfuMatching(deviceName);
        if (dfuName == null || mac == null) return dfuName;
        // Example: "aa:bb:cc:dd:a1:b2" becomes "AABBCCDDA1B2", whose last four characters "A1B2"
        // are appended; fewer than four characters leave the prefix alone.
        String hex = mac.replace(":", "").toUpperCase();
        return hex.length() < 4 ? dfuName : dfuName + "_" + hex.substring(hex.length() - 4);
    }
}
