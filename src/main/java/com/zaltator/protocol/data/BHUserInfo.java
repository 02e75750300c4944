/*
 * Holds one process-wide flag that is false until something sets it.
 */
package com.zaltator.protocol.data;

public class BHUserInfo {
    /** True in the Abyx flavor; MyApplication sets it at start. */
    public static boolean isAbyx;
}
