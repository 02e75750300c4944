package com.zaltator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class UserDefaultsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void flagsStartAsAFreshInstallAndKeepWhatIsSet() {
        assertFalse(UserDefaults.isPrivacyAgreed(app));
        assertTrue(UserDefaults.isGuideFirst(app));
        assertFalse(UserDefaults.isSoundEffectEnable(app));
        UserDefaults.setPrivacyAgreed(true, app);
        UserDefaults.setGuideFirst(false, app);
        UserDefaults.setPrefSoundEffectEnable(app, true);
        assertTrue(UserDefaults.isPrivacyAgreed(app));
        assertFalse(UserDefaults.isGuideFirst(app));
        assertTrue(UserDefaults.isSoundEffectEnable(app));

        UserDefaults.put(UserDefaults.PERSON_SETTING_BLOOD_MAX, 140, app);
        UserDefaults.put("f", 1.5f, app);
        UserDefaults.put("l", 7L, app);
        UserDefaults.put("s", "text", app);
        assertEquals(140, UserDefaults.get(UserDefaults.PERSON_SETTING_BLOOD_MAX, 0, app));
        assertEquals(1.5f, UserDefaults.get("f", 0f, app), 0f);
        assertEquals(7L, UserDefaults.get("l", 0L, app));
        assertEquals("text", UserDefaults.get("s", "", app));
        assertEquals(90, UserDefaults.get(UserDefaults.PERSON_SETTING_BLOOD_MIN, 90, app));
    }

    @Test
    public void restartAppSchedulesTheLaunchActivity() {
        UserDefaults.restartApp(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
