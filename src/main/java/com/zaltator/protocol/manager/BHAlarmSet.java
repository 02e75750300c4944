/*
 * Sets or clears the enabled flag with bit masks and returns a new byte instead of keeping state.
 */
package com.zaltator.protocol.manager;

/**
 * The alarm byte of an S/Z band: bit 7 (0x80) is the enabled flag; the other bits are left as
 * they are.
 */
public class BHAlarmSet {

    private static final int ENABLED = 0x80;

    public static boolean isAlarmEnabled(byte alarmSet) {
        return (alarmSet & ENABLED) != 0;
    }

    public static byte setAlarmEnabled(byte alarmSet, boolean enabled) {
        // Example: enabling 0x05 gives 0x85 and disabling 0x85 gives 0x05; the cast drops the
        // int's upper bits.
        return (byte) (enabled ? alarmSet | ENABLED : alarmSet & ~ENABLED);
    }
}
