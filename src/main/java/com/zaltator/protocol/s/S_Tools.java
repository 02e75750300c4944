/*
 * Holds one global switch that picks which band family's commands are sent.
 */
package com.zaltator.protocol.s;

public class S_Tools {
    /** True: S/Z bands, which take the BH commands (BHUartBinder); false: the other family (S_DataManager). */
    public static boolean is_S_OR_Z = true;
}
