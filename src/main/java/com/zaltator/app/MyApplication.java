/*
 * Sets up the process-wide state that every screen relies on: it keeps a static handle to itself,
 * turns on logging for loggable flavors and initialises the crash handler and the device data
 * managers. It also fixes the home-screen choice that SplashActivity reads, caches the screen size
 * and starts a background update query. Foreground state comes from counting activity start and
 * stop callbacks. The delayed MainPresenter creation depends on AppUtils.startTime and
 * AppUtils.endTime, which it compares four seconds after launch.
 */
package com.zaltator.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.davee.ancs.AncsHelper;
import app.davee.openshare.OpenShareHelper;

import com.zaltator.app.camera.util.BitmapUtils;
import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.app.utils.ASCrashHandler;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.utils.LogCatHelper;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.features.update.UpdateApi;
import com.zaltator.protocol.googlefit.GoogleFitSync;
import com.zaltator.protocol.manager.BHLanguageHelper;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;

import org.litepal.LitePalApplication;

@SuppressLint("StaticFieldLeak")
public class MyApplication extends LitePalApplication {

    /**
     * Assigned in onCreate, so getInstance returns null if called before the application has been
     * created.
     */
    private static MyApplication application;
    public static MyApplication getInstance(){
        return application;
    }

    /**
     * True while at least one activity is started; the lifecycle callbacks below keep it in step
     * with activityCount.
     */
    public static boolean isForeground = false;
    /**
     * Counts started activities minus stopped ones. Example: A starts (1), A opens B and B starts
     * (2), A stops (1), so the app stays in the foreground; when B stops (0) it is marked as
     * background.
     */
    private int activityCount = 0;
    private Tools tools;

    // 开启日志
    @Override
    public void onCreate() {
        super.onCreate();
        if (ProductConfig.isLoggableFlavor()) {
            Logger.getLoggerOptions().setLoggable(true);
            AncsHelper.setDebug(false);
            LogCatHelper logCat = LogCatHelper.getInstance(this, null);
            logCat.start();
        }
        Logger.d("#### MyApplication");
        // Set before the managers below are initialised, so any of their code that calls
        // getInstance gets this instance rather than null.
        application = this;
        BHUserInfo.isAbyx = ProductConfig.isAbyxFlavor();
        ASCrashHandler.getInstance().init(this);
        BHDataManager.getInstance().init(this);
        S_DataManager.getInstance().init(this);
        BHFilterManager.getInstance().init(this);
        GoogleFitSync.getInstance().init(this);

        tools = Tools.getInstance(getApplicationContext());
        // ZaltaTor builds always use the classic home screen. Other builds follow the saved
        // switch, which SplashActivity reads to choose MainActivity2.
        if (ProductConfig.isZaltaTor()) {
            AppUtils.isSwatch = false;
        } else {
            AppUtils.isSwatch = tools.getBooleanSwatch("SWITCH_HOME_PAGE_INTERFACE");
        }

        // Captured once at startup, so BitmapUtils keeps the launch-time width and height; nothing
        // in this class refreshes them after rotation.
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        BitmapUtils.mScreenWidth = dm.widthPixels;
        BitmapUtils.mScreenHeight = dm.heightPixels;

        // 微信开放平台分享初始化
        OpenShareHelper.setAppIdForWeChat(ProductConfig.getAppIdForWeChat());
        OpenShareHelper.getInstance().init(this);

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        update();

        // Stamped at launch and compared in the delayed task with AppUtils.endTime. Example:
        // startTime 5000 and endTime 0 means a MainPresenter is created; if endTime is set to a
        // later time within the four seconds, none is created.
        AppUtils.startTime = System.currentTimeMillis();
        // The guide flag defaults to true, so a fresh install skips this delayed presenter
        // entirely.
        if (!UserDefaults.isGuideFirst(getContext())) {
            // Created on the main thread in onCreate, so the Runnable runs on the main looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.startTime > AppUtils.endTime) {
                        new MainPresenter(getApplicationContext());
                        Logger.d("Appliaction  onActivityCreated   mMainPresenter  " + AppUtils.mMainPresenter);
                    }
                }
            }, 4 * 1000);
        }
    }

    /**
     * Passes the time of the last successful query, or 0 when none is stored, and runs the network
     * call on a new thread so startup isn't blocked. The stored time moves forward only when a
     * result comes back, so a failed query is retried next launch with the same older time.
     */
    private void update() {
        final String strTime = tools.getString("omniwatch");
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtils.updateData = UpdateApi.queryUpdate("omniwatch", "15", (TextUtils.isEmpty(strTime) ? 0 : Long.parseLong(strTime)), BHLanguageHelper.getSystemLanguage());
                if (AppUtils.updateData != null) {
                    tools.putString("omniwatch", String.valueOf(System.currentTimeMillis()));
                }
            }
        }).start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d("Appliaction   onConfigurationChanged");
        // Runs on every configuration change, including rotation, so the current language is
        // resent to the device through whichever data manager is_S_OR_Z selects.
        if (S_Tools.is_S_OR_Z) {
            BHDataManager.getInstance().syncingLanguage();
        } else {
            S_DataManager.getInstance().sendLanguageSetting();
        }
        super.onConfigurationChanged(newConfig);
    }

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.d("Appliaction  onActivityStarted");
            // Counting in started and stopped rather than resumed and paused keeps the count above
            // zero during a switch, because the next activity starts before the previous one
            // stops.
            activityCount ++;
            if (activityCount > 0) {
                isForeground = true;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.d("Appliaction  onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.d("Appliaction  onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.d("Appliaction  onActivityStopped");
            activityCount --;
            if (activityCount == 0) {
                isForeground = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Logger.d("Appliaction  onActivitySaveInstanceState");
            // AppUtils.isFirst is raised on any state save unless AppUtils.isShare is set.
            if (!AppUtils.isShare) {
                Logger.d("Appliaction  onActivitySaveInstanceState    AppUtils.isShare");
                AppUtils.isFirst = true;
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.d("Appliaction  onActivityDestroyed");

        }
    };
}
