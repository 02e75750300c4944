/*
 * Keeps one shared instance whose init stores only the application context, so no Activity passed
 * in is held.
 */
package com.zaltator.protocol.googlefit;

import android.content.Context;

/**
 * Stand-in for the Google Fit sync: Google Fit is a sign-in service, so init only keeps the
 * context; nothing else is called.
 */
public class GoogleFitSync {

    private static final GoogleFitSync instance = new GoogleFitSync();
    private Context context;

    public static GoogleFitSync getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
