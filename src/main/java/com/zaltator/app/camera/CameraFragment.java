/*
 * Shows the back camera's preview under a navigation bar and saves each shutter press as a JPEG
 * file. The camera lives from onResume to onPause, and the preview surface from surfaceCreated to
 * surfaceDestroyed. Both paths call startPreview, which goes ahead only when both exist, so
 * whichever arrives second starts the preview. takePicture writes the JPEG in the camera's
 * callback and restarts the preview, which stops after each capture.
 */
package com.zaltator.app.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.davee.assistant.utils.ToastUtils;
import app.davee.assistant.widget.NavigationBar;

import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.protocol.Logger;
import com.cylatec.ctfit.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Take-photo screen: the back camera's preview and a shutter that saves a JPEG file under
 * UserDefaults.getExternalRootPath.
 */
@SuppressWarnings("deprecation")
public class CameraFragment extends BaseFragment implements SurfaceHolder.Callback {

    private Camera mCamera;
    /**
     * The preview surface's holder, null while no surface exists.
     */
    private SurfaceHolder mHolder;

    @Override
    protected int getLayoutId() {
        // 0 makes BaseFragment build the content with onCreateViewInProgram.
        return 0;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar bar) {
        bar.setTitle(R.string.take_photos);
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext());
        SurfaceView preview = new SurfaceView(getContext());
        preview.getHolder().addCallback(this);
        layout.addView(preview);
        Button shutter = new Button(getContext());
        shutter.setText(R.string.camera_shutter);
        shutter.setOnClickListener(v -> takePicture());
        layout.addView(shutter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // open() returns null on a device without a back camera and throws when the camera
            // cannot be opened; in both cases mCamera ends up without a camera.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Logger.e("camera open failed: " + e);
        }
        // Does nothing if the surface is not created yet; surfaceCreated starts the preview then.
        startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.stopPreview();
            // Released on pause so other apps can open the camera; nulling it makes the shutter
            // report failure until the next resume.
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Logger.e("camera preview failed: " + e);
        }
    }

    private void takePicture() {
        if (mCamera == null) {
            ToastUtils.toast(getContext(), R.string.camera_failed);
            return;
        }
        // Only the JPEG callback is given; it runs on the main looper because the camera was
        // opened on the main thread.
        mCamera.takePicture(null, null, (data, camera) -> {
            // Named by capture time, e.g. IMG_<millis>.jpg, in the same directory that share
            // screenshots use.
            File file = new File(UserDefaults.getExternalRootPath(mActivity), "IMG_" + System.currentTimeMillis() + ".jpg");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
                ToastUtils.toast(mActivity, getString(R.string.camera_saved, file.getName()));
            } catch (Exception e) {
                ToastUtils.toast(mActivity, R.string.camera_failed);
            }
            // Capturing stops the preview, so it is restarted whether or not the write succeeded.
            camera.startPreview();
        });
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        // Only the holder is refreshed; a size change does not restart the preview.
        mHolder = holder;
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Cleared so startPreview will not use a surface that is gone.
        mHolder = null;
    }
}
