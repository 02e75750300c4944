/*
 * Decides by name prefix whether a band gets the camera and find-band functions, using a fixed
 * list.
 */
package com.zaltator.protocol.util;

import android.content.Context;

/**
 * Which band types have the camera and find-band functions even when their function mask does
 * not say so. The list ships with the code.
 */
public class DeviceFunctionSupport {

    /** Name prefixes of those band types. */
    private static final String[] CAMERA_AND_FIND_TYPES = {"OmniWatch S1", "ZT Band Z2"};

    public DeviceFunctionSupport(Context context) {
        // The list is part of the code, so nothing is read from the context.
    }

    /** True when the band name starts with one of the listed types. */
    public boolean setDeviceType(String name) {
        // A null name matches nothing instead of throwing.
        if (name == null) return false;
        for (String type : CAMERA_AND_FIND_TYPES) {
            // This is a case-sensitive prefix match, so "ZT Band Z2-0042" counts but "My ZT Band
            // Z2" does not.
            if (name.startsWith(type)) return true;
        }
        return false;
    }
}
