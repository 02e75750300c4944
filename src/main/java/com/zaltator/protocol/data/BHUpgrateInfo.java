/*
 * Gson fills these public fields by name from the server's JSON, so renaming one loses that key.
 */
package com.zaltator.protocol.data;

import java.util.List;

/**
 * The firmware / app-update server's answer. Field names follow the server's JSON.
 */
public class BHUpgrateInfo {

    /**
     * Missing or empty makes UpdateApi return null.
     */
    public List<BHUpgradeItem> UpgradeTable;

    public static class BHUpgradeItem {
        public String DeviceType;
        public String Build;
        public String FileName;
        public String Version;
        public String UpdateDate;
        public String UpdateContent;
        public String FileURL;
    }
}
