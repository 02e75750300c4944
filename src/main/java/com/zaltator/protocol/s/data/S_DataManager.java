/*
 * Singleton that sends the other family's find, factory-reset and language commands over the
 * shared BHUartBinder link. Each sender passes one command byte and a payload to the link and
 * hands back its result unchanged.
 */
package com.zaltator.protocol.s.data;

import android.content.Context;

import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.manager.BHLanguageHelper;

import java.nio.charset.StandardCharsets;

/**
 * Commands of the other band family, sent over the same link as the BH ones with their own
 * command bytes. Senders return what BHUartBinder.send returns (0 sent, 1 not connected, 2 refused).
 */
public class S_DataManager {

    /**
     * These command bytes have the high bit set. With S_Tools.is_S_OR_Z false, the device screen
     * test sees 0x81 arrive alone for find.
     */
    public static final byte CMD_FIND = (byte) 0x81;
    public static final byte CMD_RESTORE_FACTORY = (byte) 0x82;
    public static final byte CMD_LANGUAGE = (byte) 0x83;

    private static final S_DataManager instance = new S_DataManager();
    private Context context;

    public static S_DataManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by the singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * Reports the state of the shared link; it does not say which band family is on the other end.
     */
    public boolean connectOk() {
        return BHUartBinder.getInstance().isConnected();
    }

    public int findBand() {
        // The payload is empty, so only the command byte goes out.
        return BHUartBinder.getInstance().send(CMD_FIND, new byte[0]);
    }

    public int sendRestoreFactory() {
        return BHUartBinder.getInstance().send(CMD_RESTORE_FACTORY, new byte[0]);
    }

    /** Payload: the ASCII language code, e.g. "en". */
    public int sendLanguageSetting() {
        return BHUartBinder.getInstance().send(CMD_LANGUAGE,
                BHLanguageHelper.getSystemLanguage().getBytes(StandardCharsets.US_ASCII));
    }
}
