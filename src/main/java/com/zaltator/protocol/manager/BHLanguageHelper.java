/*
 * Gives BHDataManager.syncingLanguage the code it sends to the band in ASCII.
 */
package com.zaltator.protocol.manager;

import java.util.Locale;

public class BHLanguageHelper {

    /** The language code of the default locale, e.g. "en". */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
