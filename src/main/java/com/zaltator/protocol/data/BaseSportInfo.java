/*
 * Subclasses supply the bytes of one payload through getDataBytes.
 */
package com.zaltator.protocol.data;

/**
 * A payload sent to the band.
 */
public abstract class BaseSportInfo {
    public abstract byte[] getDataBytes();
}
