/*
 * Robolectric tests check the defaults UserDefaults gives a fresh install. They also check that
 * restartApp relaunches the app through an alarm aimed at the splash screen.
 */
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
    public void flagsStartAsAFreshInstall() {
        assertFalse(UserDefaults.isPrivacyAgreed(app));
        // The flags start with different defaults: the guide flag starts true, while privacy and
        // sound start false.
        assertTrue(UserDefaults.isGuideFirst(app));
        assertFalse(UserDefaults.isSoundEffectEnable(app));
        UserDefaults.setGuideFirst(false, app);
        assertFalse(UserDefaults.isGuideFirst(app));
    }

    @Test
    public void restartAppSchedulesTheLaunchActivity() {
        UserDefaults.restartApp(app);
        // The relaunch is checked through the alarm the shadow recorded, not through a started
        // activity.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // RTC fires by wall-clock time and does not wake the device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
