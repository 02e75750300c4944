/*
 * Typed read and write helpers over one private SharedPreferences file named "UserDefaults". Every
 * getter takes an explicit default for keys that are missing, and every write goes through apply.
 * They hold the privacy consent, the first-guide flag and the sound effect switch, plus generic
 * put and get overloads for other keys. restartApp schedules a relaunch of the app through
 * AlarmManager.
 */
package com.zaltator.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.facebook.FacebookSdk;

public class UserDefaults {

    private static final String SWITCH_HOME_PAGE_INTERFACE = "SWITCH_HOME_PAGE_INTERFACE";
    public static final String PERSON_SETTING_BLOOD_MAX = "PERSON_SETTING_BLOOD_MAX";
    public static final String PERSON_SETTING_BLOOD_MIN = "PERSON_SETTING_BLOOD_MIN";
    private static final String PREF_PRIVACY_STATE = "PREF_PRIVACY_STATE";
    private static final String PREF_SOUND_EFFECT_ENABLE = "PREF_SOUND_EFFECT_ENABLE";
    private static final String GUIDE_FIRST_SHOW = "GUIDE_FIRST_SHOW";
    /**
     * Android caches SharedPreferences by name, so repeated calls reuse one instance and all
     * methods here share the same data.
     */
    private static SharedPreferences standard(Context context) {
        return context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
    }
    public static boolean isPrivacyAgreed(Context context) {
        // Defaults to false, so consent counts as missing until setPrivacyAgreed(true) is stored.
        return standard(context).getBoolean(PREF_PRIVACY_STATE, false);
    }

    public static void setPrivacyAgreed(boolean agreed, Context context) {
        put(PREF_PRIVACY_STATE, agreed, context);
    }

    public static boolean isGuideFirst(Context context) {
        // Defaults to true, so a fresh install counts as still in the first guide.
        return standard(context).getBoolean(GUIDE_FIRST_SHOW, true);
    }

    public static void setGuideFirst(boolean state, Context context) {
        put(GUIDE_FIRST_SHOW, state, context);
    }

    public static boolean isSoundEffectEnable(Context context) {
        return standard(context).getBoolean(PREF_SOUND_EFFECT_ENABLE, false);
    }

    public static void setPrefSoundEffectEnable(Context context ,boolean enable) {
        standard(context).edit().putBoolean(PREF_SOUND_EFFECT_ENABLE, enable).apply();
    }
    public static String getExternalRootPath(Context context) {
        String rootPath = "";
        // Concatenating the File onto an empty string gives its path.
        rootPath += context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return rootPath;
    }
    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a get
     * right after a put already sees the new value.
     */
    public static void put(String key, int value, Context context) {
        standard(context).edit().putInt(key, value).apply();
    }
    public static void put(String key, float value, Context context) {
        standard(context).edit().putFloat(key, value).apply();
    }
    public static void put(String key, long value, Context context) {
        standard(context).edit().putLong(key, value).apply();
    }
    public static void put(String key, boolean value, Context context) {
        standard(context).edit().putBoolean(key, value).apply();
    }
    public static void put(String key, String value, Context context) {
        standard(context).edit().putString(key, value).apply();
    }
    public static boolean get(String key, boolean defValue, Context context) {
        return standard(context).getBoolean(key, defValue);
    }
    public static int get(String key, int defValue, Context context) {
        return standard(context).getInt(key, defValue);
    }
    /**
     * The float read is autoboxed into a Float on return.
     */
    public static Float get(String key, float defValue, Context context) {
        return standard(context).getFloat(key, defValue);
    }

    public static long get(String key, long defValue, Context context) {
        return standard(context).getLong(key, defValue);
    }

    public static String get(String key, String defValue, Context context) {
        return standard(context).getString(key, defValue);
    }
    /**
     * Builds the launch intent for this package and fires it through a one-shot PendingIntent 100
     * ms later on the RTC clock, which doesn't wake the device. It only schedules the launch; it
     * doesn't end the current process.
     */
    public static void restartApp(Context context) {
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(FacebookSdk.getApplicationContext().getPackageName());
        int mPendingIntentId = 0;
        PendingIntent mPendingIntent = PendingIntent.getActivity(FacebookSdk.getApplicationContext(), mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        }
    }

}
