/*
 * Robolectric tests run the device page of the home screen against a simulated band from TestBand.
 * Before each test a band named ZT Band Z2 at version 3 is stored and connected. Rows are found by
 * their visible text and clicked. The test then checks the bytes the band received, the dialogs,
 * toasts or screens shown. After each test the simulated band is reset and the family flag set
 * back to S/Z, since both are static and shared between tests.
 */
package com.zaltator.app.fragments.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltator.app.MainActivity;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.camera.CameraFragment;
import com.zaltator.app.fragments.NavigationFragment;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.TestBand;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.s.S_Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.davee.assistant.uitableview.UITableViewCell;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest {
    /**
     * The stored band and the connected one use this same address.
     */
    private static final String MAC = "C0:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private TestBand band;

    @Before
    public void startHomeWithBand() {
        TestBand.reset();
        // Stores the band before the activity starts, so the page shows it from its first layout.
        TestBand.store(app, MAC, "ZT Band Z2", 3);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Connects only after the activity is set up.
        band = TestBand.connect(app, MAC);
    }

    @After
    public void reset() {
        TestBand.reset();
        S_Tools.is_S_OR_Z = true;
    }

    private static View find(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the last matching view when several share the text, and null when none does.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private void clickRow(String title) {
        View view = find(activity.getWindow().getDecorView(), title);
        // Walks up to the enclosing table cell, since the cell handles clicks, not its label. A
        // title with no match throws a NullPointerException here.
        while (!(view instanceof UITableViewCell)) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs pending work so the results of the click are visible before asserting.
        TestBand.idle();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBand.idle();
    }

    @Test
    public void infoRowAndBarShowTheBandAndItsAnswer() {
        View root = activity.getWindow().getDecorView();
        // The version is shown as "v " plus the stored number, which is 3 here.
        assertTrue(find(root, "ZT Band Z2") != null && find(root, "v 3") != null);
        assertEquals("Device", ((TextView) root.findViewById(android.R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(android.R.id.button1).getVisibility());
        // The page hides the action bar and shows its own title and share button.
        assertFalse(activity.getActionBar().isShowing());
        // A new info answer with version 7 updates the shown version without reopening the page.
        band.answerDeviceInfo(7, 0, "ZT Band Z2");
        assertTrue(find(root, "v 7") != null);
    }

    @Test
    public void findReachesTheBandAndNoLinkIsSaid() {
        clickRow("Find your band");
        // In the S/Z family, the find command byte goes out alone with no payload.
        assertArrayEquals(new byte[]{BHUartBinder.CMD_FIND}, band.last());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After switching family, the same row sends S_DataManager's 0x81 byte instead.
        S_Tools.is_S_OR_Z = false;
        clickRow("Find your band");
        assertArrayEquals(new byte[]{(byte) 0x81}, band.last());
        S_Tools.is_S_OR_Z = true;
        // With the link down, find shows a failure toast and restore says the band is not
        // connected.
        BHUartBinder.getInstance().disconnect();
        clickRow("Find your band");
        assertEquals("Failed to find your smart band.", ShadowToast.getTextOfLatestToast());
        clickRow("Restore factory settings");
        assertEquals("The band is not connected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreFactoryAsksThenTellsTheBand() {
        clickRow("Restore factory settings");
        // The restore command is sent only after the confirm dialog's positive button is pressed.
        confirm();
        assertArrayEquals(new byte[]{BHUartBinder.CMD_RESTORE_FACTORY}, band.last());
        // Restoring ends the activity and confirms with a toast.
        assertTrue(activity.isFinishing());
        assertEquals("Factory Settings restored successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindForgetsTheBand() {
        clickRow("Unbind device");
        confirm();
        assertArrayEquals(new byte[]{BHUartBinder.CMD_UNBIND}, band.last());
        // Unbinding clears the stored MAC and stops both the link and auto-connect.
        assertNull(BHDeviceInfoExtension.newInstance(app).getMacAddress());
        assertFalse(BHUartBinder.getInstance().isAutoConnect() || BHUartBinder.getInstance().isConnected());
        assertTrue(activity.isFinishing());
        // A fresh home screen after unbinding must not show the old band's name.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(find(activity.getWindow().getDecorView(), "ZT Band Z2"));
    }

    @Test
    public void takePhotosAsksForTheCameraThenSavesAPhoto() {
        clickRow("Take photos");
        // The first click only asks for the camera permission. The camera screen needs a second
        // click once the permission is granted.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        clickRow("Take photos");
        // The camera opens as a fragment pushed on the home navigation stack, not as a new
        // activity.
        NavigationFragment navigation = (NavigationFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment();
        assertTrue(navigation.getTopFragment() instanceof CameraFragment);
        ((Button) find(navigation.getTopFragment().getView(), "Take photo")).performClick();
        TestBand.idle();
        // Photos are counted as .jpg files in the app's external root folder, and exactly one must
        // appear.
        String[] photos = new File(UserDefaults.getExternalRootPath(app)).list((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, photos.length);
    }

    @Test
    public void shareSavesAScreenshotForTheShareSheet() {
        // button1 is the share button on the page bar.
        activity.getWindow().getDecorView().findViewById(android.R.id.button1).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The screenshot is saved as a .png in the same external root folder.
        assertEquals(1, new File(UserDefaults.getExternalRootPath(app)).list((dir, name) -> name.endsWith(".png")).length);
    }
}
