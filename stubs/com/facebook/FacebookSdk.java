// Stand-in for the Facebook SDK's FacebookSdk (the served SDK needs the maker's app id): only the application context.
package com.facebook;

import android.content.Context;

import org.litepal.LitePalApplication;

public final class FacebookSdk {
    public static Context getApplicationContext() {
        // Unlike the Facebook SDK, the context comes from LitePalApplication here, not from SDK
        // initialisation.
        return LitePalApplication.getContext().getApplicationContext();
    }
}
