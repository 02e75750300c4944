/*
 * Builds the home screen in code: a FrameLayout holding a NavigationFragment rooted at
 * DeviceFragment, plus a MainPresenter that starts the band connection. onShareAction draws the
 * window to a PNG, serves it through a FileProvider URI and opens the share chooser. It sets
 * AppUtils.isShare, which onResume clears again on return.
 */
package com.zaltator.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.zaltator.app.fragments.NavigationFragment;
import com.zaltator.app.fragments.device.DeviceFragment;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.Logger;
import com.cylatec.ctfit.BuildConfig;
import com.cylatec.ctfit.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The classic home screen: a navigation stack whose root is the device screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id is what the fragment transaction below uses to find its container.
        container.setId(R.id.main_container);
        setContentView(container);
        // Moves endTime past the launch time, so MyApplication's delayed fallback builds no
        // second presenter.
        AppUtils.endTime = System.currentTimeMillis();
        new MainPresenter(getApplicationContext());
        // On recreation the fragment manager restores the navigation fragment itself, so adding
        // one here again would stack a second one.
        if (savedInstanceState == null) {
            NavigationFragment navigation = NavigationFragment.newInstance(new DeviceFragment());
            // As primary navigation fragment, its child back stack is popped on Back before the
            // activity's.
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, navigation)
                    .setPrimaryNavigationFragment(navigation).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.isShare = false;
    }

    /**
     * Saves a screenshot of the window under UserDefaults.getExternalRootPath and offers it to the
     * system share sheet.
     */
    public void onShareAction() {
        View view = getWindow().getDecorView();
        // createBitmap rejects zero sizes, so a window not yet laid out still gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(UserDefaults.getExternalRootPath(this), "share_" + System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.e("share screenshot failed: " + e);
            // On a failed write nothing is shared and isShare stays unchanged.
            return;
        }
        // getUriForFile throws unless a provider with this authority is configured to cover the
        // file's directory.
        Uri uri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Cleared by onResume when the chooser or the target app returns.
        AppUtils.isShare = true;
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
