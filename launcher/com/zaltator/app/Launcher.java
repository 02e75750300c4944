/*
 * Runs the splash activity under Robolectric and dumps it through show, then advances the main
 * looper so a delayed privacy dialog can appear and dumps that too. When the launcher.agree system
 * property is true, it presses the dialog's positive button, grants what the splash then asked for
 * and delivers the permission callback. It then builds and dumps whichever activity the splash
 * started. Looper idles sit between the steps so posted work runs before each inspection.
 */
package com.zaltator.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric from its launcher, as the manifest declares it, and prints each
 * screen with its visible texts, writing a PNG of it to target/. Not part of the test run:
 * mvn test -Dtest=Launcher [-Dlauncher.agree=true to agree and grant the permissions].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // Granted at install on a device, so never prompted for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        // setup() drives the activity through create, start, resume and making its window visible,
        // so the decor view exists for show.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("splash", splash.getClass().getSimpleName(), splash.getWindow().getDecorView());
        // The main looper is paused under Robolectric, so this advances its clock one second and
        // runs every post due by then, such as one that shows the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Null when no dialog was ever shown; the check below also skips one that was already
        // dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("privacy", "dialog over " + splash.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            // Boolean.getBoolean is true only when the system property equals "true", ignoring
            // case; otherwise the run ends after the dialog.
            if (Boolean.getBoolean("launcher.agree")) {
                ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Grants exactly the permissions the splash requested after the agree, because
                // Robolectric shows no prompt that could grant them.
                shadowOf(splash.getApplication()).grantPermissions(shadowOf(splash).getLastRequestedPermission().requestedPermissions);
                // Delivers the permission result straight to the splash; the arrays are empty, so
                // only the grants made just above reflect the outcome.
                splash.onRequestPermissionsResult(0x8141, new String[0], new int[0]);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(splash).getNextStartedActivity();
                // Builds the class named in the started intent and passes that intent along, so
                // the new activity's getIntent returns what the splash sent.
                Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                show("home", home.getClass().getSimpleName(), home.getWindow().getDecorView());
            }
        }
    }

    private static void show(String name, String title, View view) throws Exception {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        System.out.println("SCREEN " + title + ":" + texts);
        // Width is fixed at 480 px; height wraps the content but is capped at 800 px.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap rejects a zero dimension, so an empty layout still gets a one-pixel-high
        // image.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the write throws if target/ does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/launcher-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are listed; empty texts add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
