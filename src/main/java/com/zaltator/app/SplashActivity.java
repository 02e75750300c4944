/*
 * Decides the first screen after launch: if the task is only being brought to the front it closes
 * at once, otherwise after one second it either shows the privacy dialog or goes straight to the
 * permission request. The privacy dialog appears only for OmniWatch or Abyx flavors that haven't
 * yet agreed. Permission results and a return from the settings screen both lead to gotoMain,
 * which opens MainActivity2 or MainActivity according to AppUtils.isSwatch.
 * mNeedsShowSettingsDialog makes the permission result wait for the settings screen instead of
 * continuing.
 */
package com.zaltator.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.app.main.PrivacyDialogNew;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.utils.PermissionHelper;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.Logger;
import com.cylatec.ctfit.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    private final static String TAG = "SplashActivity";

        /**
         * Message codes for mHandler; routing steps through messages lets onDestroy cancel any
         * step still pending.
         */
        protected static final int FLAG_LOAD_MAIN = 1;
        protected static final int FLAG_REQUEST_PERMISSION = 2;

        /**
         * Shared by both permission requests, so their results arrive under the same code.
         */
        private static final int REQUEST_CODE_PERMISSION = 0x8141;

        /**
         * Set when a permission is permanently denied, so onRequestPermissionsResult doesn't
         * continue while the settings dialog is shown; onActivityResult continues instead.
         */
        private boolean mNeedsShowSettingsDialog = false;
        /**
         * Built in a field initializer on the main thread, so messages are handled on the main
         * looper; returning true marks each message as handled.
         */
        private Handler mHandler = new Handler(msg -> {
            if (msg.what == FLAG_LOAD_MAIN) {
                Intent data = new Intent();
                if (AppUtils.isSwatch) {
                    data.setClass(getBaseContext(), MainActivity2.class);
                } else {
                    Logger.d("#### MainActivity ");
                    data.setClass(getBaseContext(), MainActivity.class);
                }
                startActivity(data);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // Finishing the splash keeps Back on the main screen from returning here.
                finish();
            } else if (msg.what == FLAG_REQUEST_PERMISSION) {
                requestPermission();
            }
            return true;
        });
        private Tools tools;

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A launcher tap on an existing task brings it to the front; closing here shows that
            // task instead of repeating the consent and permission flow.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
            // Clearing the window background leaves the layout to draw the splash.
            getWindow().getDecorView().setBackground(null);
            setContentView(R.layout.activity_splash);
            tools = Tools.getInstance(getApplicationContext());
            mHandler.postDelayed(() -> {
                if (!UserDefaults.isPrivacyAgreed(this) && (ProductConfig.isOmniWatch() || ProductConfig.isAbyxFlavor())) {
                    PrivacyDialogNew dialog = new PrivacyDialogNew(this, agreed -> {
                        UserDefaults.setPrivacyAgreed(agreed, this);
                        if (agreed) {
                            // Sent as a message 300 ms after the dialog closes, so onDestroy can
                            // still cancel it.
                            mHandler.sendEmptyMessageDelayed(FLAG_REQUEST_PERMISSION, 300);
                        } else {
                            // Declining stores false, so the dialog is shown again on the next
                            // launch.
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    requestPermission();
                }
            }, 1000);
        }

        private void gotoMain() {
            mHandler.sendEmptyMessage(FLAG_LOAD_MAIN);
        }

        private void requestPermission() {
            // This request is not awaited: the check below runs at once, and if the needed
            // permissions are already held, gotoMain is called without a result for this one.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(this, "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_location),
                        REQUEST_CODE_PERMISSION, "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            }
            if (!EasyPermissions.hasPermissions(this, PermissionHelper.Needs_Permissions)) {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_location),
                        REQUEST_CODE_PERMISSION, PermissionHelper.Needs_Permissions);
            } else {
                gotoMain();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // EasyPermissions dispatches first so onPermissionsDenied can set
            // mNeedsShowSettingsDialog before the check below; a denial that isn't permanent still
            // goes on to main.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
            if (!mNeedsShowSettingsDialog) {
                gotoMain();
            }
        }

        @Override
        public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        }

        @Override
        public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
            // True for permissions the user blocked from further prompts, which only the system
            // settings can grant.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                mNeedsShowSettingsDialog = true;
                new AppSettingsDialog.Builder(this).build().show();
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            gotoMain();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // A splash left within its first second must not show the consent or permission step.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
