// Stand-in for LitePal's LitePalApplication (not served by any registry): an Application giving static access to itself.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context sContext;

    /** The running application; set in onCreate, so subclasses may call it after super.onCreate(). */
    public static Context getContext() {
        // Gives null before onCreate in this stub, where LitePal throws instead.
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }
}
