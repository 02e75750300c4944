/*
 * Asks a server whether newer firmware exists for the connected device or for a DFU target, and if
 * the user confirms, opens UpgradeFragment with that build's details. A check starts in
 * checkNewVersionAndUpgrade or upgradeDfuTarg. These set the version to compare against and the
 * target, map the device name to a type through BHFilterManager, and query the firmware URL
 * through VersionCheckHelper. versionCheckDelegate handles the asynchronous answer: it clears the
 * progress dialog and decides whether to offer an upgrade. mLastFMVersion and mDfuTarg carry state
 * from the start of a check to its result, so a new check started before that result arrives
 * replaces them.
 */
package com.zaltator.app.fragments.device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.davee.assistant.utils.ToastUtils;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHUpgrateInfo;
import com.zaltator.protocol.manager.VersionCheckHelper;
import com.cylatec.ctfit.R;

public class FmUpgradeManager {

    /**
     * The device's current version, compared with the server's build in onResult. Each check sets
     * it anew.
     */
    private int mLastFMVersion= 0;
    /**
     * Set only by upgradeDfuTarg and cleared by a normal check, and handed to UpgradeFragment as
     * is.
     */
    private BluetoothDevice mDfuTarg;

    /**
     * Supplies the context, data manager, progress dialog and navigation used at every step.
     */
    private @NonNull
    BaseFragment mParentFragment;

    public FmUpgradeManager(@NonNull BaseFragment fragment) {
        mParentFragment = fragment;
    }

    public void checkNewVersionAndUpgrade() {
        // Reads the name and version from the parent's data manager. Its deviceInfoExtension is
        // dereferenced directly, so it must be non-null here.
        String deviceName = mParentFragment.getDataManager().deviceInfoExtension.getDeviceName();
        int deviceVersion = mParentFragment.getDataManager().deviceInfoExtension.getDeviceVersion();
        checkNewVersionAndUpgrade(deviceName, deviceVersion);
    }

    private void checkNewVersionAndUpgrade(String deviceName, int deviceVersion) {

        mLastFMVersion = deviceVersion;
        // Cleared so that goToUpgrade passes null rather than a target left over from an earlier
        // DFU check.
        mDfuTarg = null;
        final String deviceType = BHFilterManager.getInstance().getDeviceType(deviceName);
        // While data is syncing the user must confirm first. Continuing stops the sync and then
        // starts the check; cancelling drops the check altogether.
        if (BHUartBinder.getInstance().isSyncingData()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mParentFragment.getContext());
            builder.setMessage(R.string.device_upgrade_confirm_when_syncing);
            builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BHUartBinder.getInstance().stopSynchronizeData();
                    internalUpgrade(deviceType);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            internalUpgrade(deviceType);
        }
    }

    /**
     * The DFU target's version is unknown, so mLastFMVersion is reset to 0 and any positive server
     * build counts as newer.
     */
    public void upgradeDfuTarg(BluetoothDevice target) {
        mDfuTarg = target;
        mLastFMVersion = 0;
        String deviceType = BHFilterManager.getInstance().getDeviceType(target.getName());
        internalUpgrade(deviceType);
    }

    /**
     * Receives the device type from BHFilterManager. Empty or null means an unknown device, and
     * nothing is requested.
     */
    private void internalUpgrade(String deviceType) {
        if (TextUtils.isEmpty(deviceType)) {
            ToastUtils.toast(mParentFragment.getContext(), R.string.device_unknown);
            return;
        }
        Logger.d(ProductConfig.HTTP_URL_FIRMWARE_UPGRADE);
        // The answer comes back later through versionCheckDelegate, not as a return value.
        VersionCheckHelper.getInstance().checkingFMUpgrade(
                mParentFragment.getContext(), ProductConfig.HTTP_URL_FIRMWARE_UPGRADE, deviceType,
                versionCheckDelegate);
    }

    private VersionCheckHelper.IVersionCheckDelegate versionCheckDelegate = new VersionCheckHelper.IVersionCheckDelegate() {
        @Override
        public void onChecking() {
            // Each of the other callbacks dismisses this progress dialog before it reports.
            mParentFragment.showProgressWithMessage(R.string.device_upgrade_checking);
        }

        @Override
        public void onFailed(int statusCode) {
            mParentFragment.dismissProgressDialog();
            Toast.makeText(mParentFragment.getContext(), R.string.device_upgrade_checking_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResultNotFound() {
            mParentFragment.dismissProgressDialog();
            Toast.makeText(mParentFragment.getContext(), R.string.device_upgrade_newest, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(int statusCode, Object bean) {
            mParentFragment.dismissProgressDialog();
            final BHUpgrateInfo.BHUpgradeItem upgradeItem = (BHUpgrateInfo.BHUpgradeItem) bean;

            // Build is parsed as a decimal integer and must be strictly greater than the device
            // version. For version 12, a Build of "13" offers the upgrade and "12" shows the
            // up-to-date toast. A non-numeric Build makes Integer.valueOf throw.
            boolean isUpgradeRequired =
                    upgradeItem != null &&
                            Integer.valueOf(upgradeItem.Build) > mLastFMVersion;
            if (isUpgradeRequired) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mParentFragment.getActivity());
                builder.setMessage(R.string.device_upgrade_new_found);
                builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the upgrade screen is presented.
                        dialog.dismiss();
                        goToUpgrade(upgradeItem);
                    }
                });
                builder.setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                if (mParentFragment != null)
                    Toast.makeText(mParentFragment.getContext(), R.string.device_upgrade_newest, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void goToUpgrade(BHUpgrateInfo.BHUpgradeItem upgradeItem) {
        Bundle bundle = new Bundle();
        // All five strings are copied from the server item unchanged, including FileURL as the
        // download address.
        bundle.putString(UpgradeFragment.EXTRA_FILE_NAME, upgradeItem.FileName);
        bundle.putString(UpgradeFragment.EXTRA_FM_VERSION, upgradeItem.Version);
        bundle.putString(UpgradeFragment.EXTRA_UPDATE_DATE, upgradeItem.UpdateDate);
        bundle.putString(UpgradeFragment.EXTRA_UPDATE_CONTENT, upgradeItem.UpdateContent);
        bundle.putString(UpgradeFragment.EXTRA_UPDATE_URL, upgradeItem.FileURL);
        UpgradeFragment fragment = new UpgradeFragment();
        fragment.setArguments(bundle);
        // Passes the target set by upgradeDfuTarg, or null after a normal device check.
        fragment.setToUpgradeDfuTarg(mDfuTarg);
        mParentFragment.presentFragment(fragment);
    }

}
