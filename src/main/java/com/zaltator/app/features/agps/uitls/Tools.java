/*
 * Wraps the private SharedPreferences file "Tools" in one shared instance tied to the application
 * context, offering boolean and string reads and string writes.
 */
package com.zaltator.app.features.agps.uitls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences in the private file "Tools", where the home-screen switch and the last update time live.
 */
public class Tools {
    private static Tools instance;
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private Tools(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("Tools", Context.MODE_PRIVATE);
    }

    public static Tools getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context gets a fresh instance; otherwise the cached one is
        // reused.
        if (instance == null || instance.mContext != app) {
            instance = new Tools(app);
        }
        return instance;
    }

    public boolean getBooleanSwatch(String key) {
        // Unset keys read as false.
        return mPreferences.getBoolean(key, false);
    }

    public String getString(String key) {
        // Unset keys read as the empty string, never null.
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        mPreferences.edit().putString(key, value).apply();
    }
}
