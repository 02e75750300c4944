/*
 * Compares byte arrays by content; BHUartBinder uses it to match a confirmed write.
 */
package com.zaltator.protocol;

import java.util.Arrays;

public class ProtocolUtils {

    /** True when both are null or hold the same bytes. */
    public static boolean equals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
