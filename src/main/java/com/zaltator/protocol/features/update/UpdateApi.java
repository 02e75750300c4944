/*
 * Builds the query from the app, version code, last check time and language, fetches the JSON
 * through NetUrlConnection and parses it with Gson into BHUpgrateInfo.
 */
package com.zaltator.protocol.features.update;

import android.net.Uri;

import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.data.BHUpgrateInfo;
import com.zaltator.protocol.manager.NetUrlConnection;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Asks the app-update server (ProductConfig.HTTP_URL_APP_UPDATE). Blocking: call it off the
 * main thread.
 */
public class UpdateApi {

    /**
     * @return the server's answer, or null when there is no answer, it is not valid JSON or its
     * UpgradeTable is empty.
     */
    public static BHUpgrateInfo queryUpdate(String app, String versionCode, long lastTime, String language) {
        // The builder URL-encodes each value; app "x", version "12", time 0 and lang "en" add
        // ?app=x&version=12&time=0&lang=en.
        String url = Uri.parse(ProductConfig.HTTP_URL_APP_UPDATE).buildUpon()
                .appendQueryParameter("app", app)
                .appendQueryParameter("version", versionCode)
                .appendQueryParameter("time", String.valueOf(lastTime))
                .appendQueryParameter("lang", language)
                .build().toString();
        String json = NetUrlConnection.readJsonWithHttpUrl(url);
        if (json == null) return null;
        BHUpgrateInfo info = null;
        try {
            // Malformed JSON is printed and leaves info null, which the check below turns into a
            // null result.
            info = new Gson().fromJson(json, BHUpgrateInfo.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (info == null || info.UpgradeTable == null || info.UpgradeTable.isEmpty()) return null;
        return info;
    }
}
