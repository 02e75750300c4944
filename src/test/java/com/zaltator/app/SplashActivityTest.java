/*
 * Robolectric tests drive the splash screen through its startup: a privacy dialog, then a runtime
 * permission request, then a home screen chosen by a stored switch. Each test starts the activity
 * and lets one second of main-looper time pass so that delayed work runs. It then answers the
 * dialog or permission request by hand and reads which screen was launched next. Stored flags in
 * UserDefaults and shared preferences decide which steps are skipped.
 */
package com.zaltator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zaltator.app.utils.PermissionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Grants this permission before every test, so each one starts with it already held.
     */
    @Before
    public void installTimePermissions() {
        shadowOf(app).grantPermissions("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
    }

    private SplashActivity startSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the paused main looper by one second. Work the splash posts with a delay, such
        // as its first dialog, then runs before the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }

    /**
     * Answers the last permission request as if the user gave the same result for every
     * permission. 0 means granted and -1 means denied, as in PackageManager.
     */
    private static void answerPermissions(SplashActivity splash, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs whatever the splash posts in reply, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Passes over the system's permission prompts. */
    private static Intent nextStartedScreen(SplashActivity splash) {
        Intent intent;
        do {
            intent = shadowOf(splash).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    @Test
    public void consentAndPermissionsOpenTheHomeScreen() {
        SplashActivity splash = startSplash();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the splash 300 ms to act on the agreement before the permission request is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(UserDefaults.isPrivacyAgreed(app));
        assertEquals(Arrays.asList(PermissionHelper.Needs_Permissions),
                Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions));
        // Also grants the permissions in the shadow, since the result array alone does not change
        // what later permission checks report.
        shadowOf(app).grantPermissions(PermissionHelper.Needs_Permissions);
        answerPermissions(splash, 0);
        assertEquals(MainActivity.class.getName(), nextStartedScreen(splash).getComponent().getClassName());
        // The splash finishes once home has been started.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagreeingClosesTheSplash() {
        SplashActivity splash = startSplash();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserDefaults.isPrivacyAgreed(app));
        assertTrue(splash.isFinishing());
        // Disagreeing starts no screen at all.
        assertNull(nextStartedScreen(splash));
    }

    @Test
    public void permanentDenialShowsSettingsThenHome() {
        // Stored consent skips the privacy dialog, so the first thing waiting is the permission
        // request.
        UserDefaults.setPrivacyAgreed(true, app);
        SplashActivity splash = startSplash();
        // Denies every permission; the splash then opens the settings dialog screen.
        answerPermissions(splash, -1);
        Intent settings = nextStartedScreen(splash);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());
        // Only the settings screen is started while it is open; home waits for its result.
        assertNull(nextStartedScreen(splash));
        // Returns result code 0, the value of RESULT_CANCELED, from settings, and home still
        // opens.
        shadowOf(splash).receiveResult(settings, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextStartedScreen(splash).getComponent().getClassName());
    }

    @Test
    public void heldPermissionsAndSwatchSwitchOpenSwatchHomeWithoutPrompt() {
        UserDefaults.setPrivacyAgreed(true, app);
        // Turns on the home-page switch under the preference file and key the app reads, which
        // selects MainActivity2.
        app.getSharedPreferences("Tools", 0).edit().putBoolean("SWITCH_HOME_PAGE_INTERFACE", true).commit();
        shadowOf(app).grantPermissions(PermissionHelper.Needs_Permissions);
        // Reruns the application's onCreate after the preference is written, so startup work sees
        // the new value.
        app.onCreate();
        SplashActivity splash = startSplash();
        shadowOf(Looper.getMainLooper()).idle();
        // Null shows that no permission request was made, because all permissions were already
        // held.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(MainActivity2.class.getName(), nextStartedScreen(splash).getComponent().getClassName());
    }

    @Test
    public void leavingWithinTheFirstSecondShowsNothing() {
        // Destroys the activity right after setup, then lets the delay pass. The delayed dialog
        // must not appear once the activity is gone.
        Robolectric.buildActivity(SplashActivity.class).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
