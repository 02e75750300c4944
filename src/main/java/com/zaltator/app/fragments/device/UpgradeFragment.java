/*
 * Shows a firmware update screen that downloads a firmware file from the URL given in the fragment
 * arguments and then sends it to the connected device through DfuManager. Arguments fill the info
 * views and enable the download button, and the download delegate stores the local file path once
 * the download finishes. A single upload button then steps through three stages (open DFU mode,
 * scan for the DFU target, upload), and each stage is moved on by the DfuManager delegate
 * callbacks. Upload progress comes from the DFU service listener, which is registered only while
 * the fragment is resumed. When the upload completes, the service notification is cancelled and
 * navigation returns to the root with auto-connect switched back on.
 */
package com.zaltator.app.fragments.device;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.davee.assistant.utils.ToastUtils;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.dfu.DfuManager;
import com.zaltator.protocol.dfu.IDfuManagerDelegate;
import com.zaltator.protocol.manager.DownloadManager;
import com.cylatec.ctfit.R;

import java.util.Locale;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class UpgradeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "UpgradeFragment";
    /**
     * Argument keys read by updateUpgradeInfos; EXTRA_UPDATE_URL is the only one that changes
     * behaviour, the rest are only displayed.
     */
    public static final String EXTRA_FILE_NAME = "FileName";
    public static final String EXTRA_FM_VERSION = "Version";
    public static final String EXTRA_UPDATE_DATE = "UpdateDate";
    public static final String EXTRA_UPDATE_CONTENT = "UpdateContent";
    public static final String EXTRA_UPDATE_URL = "UpdateUrl";
    /**
     * Stage values stored on uploadBtn with setTag; onClick reads the tag back to decide what a
     * tap does, so the button's label and action always come from the same value.
     */
    private static final int UPLOAD_BTN_TAG_OPEN_DFU = 0;
    private static final int UPLOAD_BTN_TAG_SCAN_DFUTARG = 1;
    private static final int UPLOAD_BTN_TAG_UPLOAD = 2;
    private TextView fileNameTextView;
    private TextView fmVersionTextView;
    private TextView updateTimeTextView;
    private TextView contentTextView;
    private TextView downloadStatusTextView;
    private TextView downloadBtn;
    private ProgressBar downloadProgressBar;

    /**
     * Taken only from the arguments; when it is null or empty, onDownloadFile does nothing.
     */
    private String fileHttpUrl;
    /**
     * When non-null at the moment a download completes, readyToOpenDFU hands this device to
     * dfuManager instead of enabling the open-DFU button, so it must be set before the download
     * finishes to have any effect.
     */
    private BluetoothDevice mToUpgradeDfuTarg = null;

    private TextView deviceNameTextView;
    private TextView oldFmVersionTextView;
    private TextView upgradeStatusTextView;
    private TextView uploadBtn;
    private ProgressBar uploadProgressBar;

    /**
     * Created lazily on the first download tap and reused for later taps.
     */
    private DownloadManager downloadManager;
    /**
     * Built in initialize during onViewCreated; onClick and the upload path assume it already
     * exists.
     */
    private DfuManager dfuManager;
    /**
     * Set from the data of the download-complete state, cleared when the download fails, and
     * passed to dfuManager.onUpload.
     */
    private String newFMFilePath;

    public void setToUpgradeDfuTarg(BluetoothDevice toUpgradeDfuTarg) {
        mToUpgradeDfuTarg = toUpgradeDfuTarg;
    }

    public UpgradeFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        fileNameTextView = (TextView) findViewById(R.id.dfu_tv_filename);
        fmVersionTextView = (TextView) findViewById(R.id.dfu_tv_fmversion);
        updateTimeTextView = (TextView) findViewById(R.id.dfu_tv_updatetime);
        contentTextView = (TextView) findViewById(R.id.dfu_tv_content);
        downloadStatusTextView = (TextView) findViewById(R.id.dfu_tv_download_status);
        downloadBtn = (TextView) findViewById(R.id.dfu_btn_download);
        downloadProgressBar = (ProgressBar) findViewById(R.id.dfu_dl_progressbar);
        // The download button uses its own lambda, while the upload button goes through this
        // fragment's onClick so that it can dispatch on the tag.
        downloadBtn.setOnClickListener(v -> onDownloadFile());

        deviceNameTextView = (TextView) findViewById(R.id.dfu_tv_devicename);
        oldFmVersionTextView = (TextView) findViewById(R.id.dfu_tv_new_fmversion);
        upgradeStatusTextView = (TextView) findViewById(R.id.dfu_tv_upgrade_status);
        uploadProgressBar = (ProgressBar) findViewById(R.id.dfu_upload_progressbar);
        uploadBtn = (TextView) findViewById(R.id.dfu_btn_upload);
        uploadBtn.setOnClickListener(this);
        // The upload chain starts disabled and stays so until a finished download calls
        // readyToOpenDFU; this call also sets the first tag, which onClick needs before it can
        // unbox one.
        updateUpLoadBtnState(false, UPLOAD_BTN_TAG_OPEN_DFU);

        initialize();
    }

    /**
     * The DFU target name is worked out by BHFilterManager from the stored device name and MAC
     * address. mDfuManagerDelegate is a field initializer, so it is already non-null when
     * DfuManager.create receives it here.
     */
    private void initialize() {
        String deviceName = getDataManager().deviceInfoExtension.getDeviceName();
        String macAddress = getDataManager().deviceInfoExtension.getMacAddress();
        String dfuTargetName = BHFilterManager.getInstance().getDfuTargetName(deviceName, macAddress);
        Log.d(TAG, "initialize: dfuTargetName = " + dfuTargetName);
        dfuManager = DfuManager.create(dfuTargetName, mDfuManagerDelegate);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the views bound in onViewCreated from the fragment arguments.
        updateUpgradeInfos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so DFU events that arrive while the fragment is
        // paused never reach mDfuProgressListener.
        DfuServiceListenerHelper.registerProgressListener(getActivity(), mDfuProgressListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(getActivity(), mDfuProgressListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateUpgradeInfos() {
        Bundle args = getArguments();
        // With no arguments, the info views stay blank, fileHttpUrl stays null and the download
        // button is not touched.
        if (args == null) return;
        fileNameTextView.setText(args.getString(EXTRA_FILE_NAME));
        fmVersionTextView.setText(args.getString(EXTRA_FM_VERSION));
        updateTimeTextView.setText(args.getString(EXTRA_UPDATE_DATE));
        contentTextView.setText(args.getString(EXTRA_UPDATE_CONTENT));
        fileHttpUrl = args.getString(EXTRA_UPDATE_URL);
        updateDownloadBtnState(true);

        deviceNameTextView.setText(getDataManager().deviceInfoExtension.getDeviceName());
        // Formats the current firmware version as an integer, so a version of 12 is shown as "V
        // 12".
        oldFmVersionTextView.setText(String.format(Locale.getDefault(), "V %d", getDataManager().deviceInfoExtension.getDeviceVersion()));
    }

    /**
     * Enabled means white text and disabled means the platform's dark gray, so the colour always
     * matches the enabled state.
     */
    private void updateDownloadBtnState(boolean enabled) {
        downloadBtn.setEnabled(enabled);
        if (enabled) {
            downloadBtn.setTextColor(getColor(R.color.white));
        } else {
            downloadBtn.setTextColor(getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Colour, enabled flag, tag and label are always set together; a tag outside the three
     * constants would leave the label unchanged.
     */
    private void updateUpLoadBtnState(boolean enabled, int tag) {
        if (enabled) {
            uploadBtn.setTextColor(getColor(R.color.white));
        } else {
            uploadBtn.setTextColor(getColor(android.R.color.darker_gray));
        }
        uploadBtn.setEnabled(enabled);
        uploadBtn.setTag(tag);
        if (tag == UPLOAD_BTN_TAG_OPEN_DFU) {
            uploadBtn.setText(R.string.dfu_btn_OpenDfu);
        } else if (tag == UPLOAD_BTN_TAG_SCAN_DFUTARG) {
            uploadBtn.setText(R.string.dfu_btn_ScanDfu);
        } else if (tag == UPLOAD_BTN_TAG_UPLOAD) {
            uploadBtn.setText(R.string.dfu_btn_Upload);
        }
    }

    private void onDownloadFile() {
        if (TextUtils.isEmpty(fileHttpUrl)) {
            Log.d(TAG, "The fileHttpUrl is empty.");
            return;
        }
        if (downloadManager == null) {
            downloadManager = DownloadManager.create(downloadDelegate);
        }
        // The file is saved under the app's private files directory in a firmware subfolder. Its
        // name is the text after the last slash, so a URL ending in /fw/app_v2.zip gives
        // app_v2.zip; with no slash, lastIndexOf returns -1 and the whole URL becomes the name.
        String localPath = requireActivity().getFilesDir() + "/firmware/";
        String fileName = fileHttpUrl.substring(fileHttpUrl.lastIndexOf("/") + 1);
        downloadManager.downloadFile(fileHttpUrl, localPath, fileName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dfu_btn_upload: {
                // The tag is always an Integer set by updateUpLoadBtnState, so this unboxing cast
                // holds once onViewCreated has run.
                int tag = (int) v.getTag();
                if (tag == UPLOAD_BTN_TAG_OPEN_DFU) {
                    onOpenDfu();
                } else if (tag == UPLOAD_BTN_TAG_SCAN_DFUTARG) {
                    // The scan result comes back through onScannerStateChanged, which moves the
                    // button to its next stage.
                    dfuManager.searchDfuTarget();
                } else if (tag == UPLOAD_BTN_TAG_UPLOAD) {
                    onUpload();
                }
                break;
            }
        }
    }

    /**
     * Called when a download completes. With a preset target, dfuManager is given that device
     * directly; otherwise the user has to tap to open DFU mode first.
     */
    private void readyToOpenDFU() {
        if (mToUpgradeDfuTarg != null) {
            dfuManager.setDfuTarg(mToUpgradeDfuTarg);
        } else {
            updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
        }
    }

    /**
     * Used after an abort or error, so the user can retry the upload without opening DFU mode or
     * scanning again.
     */
    private void readyToUpload() {
        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_UPLOAD);
    }

    /**
     * The result comes back through onOpenDfuStateChanged.
     */
    private void onOpenDfu() {
        // 开启DFU模式
        dfuManager.attemptOpenDfuMode();
    }

    /**
     * Disables the button before starting, so a second tap cannot start another upload while one
     * is running. The button is enabled again only by readyToUpload, which the abort and error
     * callbacks call.
     */
    public void onUpload() {
        Log.d(TAG, ".onUpload()-->mFilePath = " + newFMFilePath);
        updateUpLoadBtnState(false, UPLOAD_BTN_TAG_UPLOAD);
        dfuManager.onUpload(getContext(), newFMFilePath);
    }

    /**
     * Does nothing unless the fragment sits in a navigation fragment. Otherwise it re-enables
     * auto-connect and checks the UART connection, so the app reconnects to the updated device,
     * and then pops back to the root screen.
     */
    private void restartApp() {
        if (isAttachedToNavigationFragment()) {
            BHUartBinder.getInstance().setAutoConnect(true);
            BHUartBinder.getInstance().checkUartConnection(getContext());
            requireNavigationFragment().popToRoot(true);
        }
    }

    private void complete() {
        // The Handler is created on the thread that calls complete, and after 400 ms it cancels
        // the DFU service notification and then restarts the app flow.
        new Handler().postDelayed(() -> {
            NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(DfuBaseService.NOTIFICATION_ID);
            restartApp();
        }, 400);
    }

    /**
     * Every update is posted with runOnUiThread, so the views are only touched on the UI thread.
     */
    private DownloadManager.IDownloadDelegate downloadDelegate = new DownloadManager.IDownloadDelegate() {
        @Override
        public void onDownloadStateChanged(int state, Object data) {
            runOnUiThread(() -> {
                switch (state) {
                    // The first state resets the bar and disables the download button, so a second
                    // download cannot be started while this one runs.
                    case 0: {
                        downloadStatusTextView.setText(R.string.dfu_status_download_start);
                        downloadProgressBar.setProgress(0);
                        updateDownloadBtnState(false);
                        break;
                    }
                    case 1: {
                        downloadStatusTextView.setText(R.string.dfu_status_downloading);
                        break;
                    }
                    // Here data is cast to the local file path, and the upload stages begin
                    // through readyToOpenDFU.
                    case 2: {
                        downloadStatusTextView.setText(R.string.dfu_status_download_complete);
                        updateDownloadBtnState(false);
                        newFMFilePath = (String) data;
                        readyToOpenDFU();
                        Log.d(TAG, "下载完成：" + newFMFilePath);
                        break;
                    }
                    // On failure, the download button is enabled again for a retry, and the path
                    // is cleared so that no stale file is uploaded.
                    case 3: {
                        downloadStatusTextView.setText(R.string.dfu_status_download_failed);
                        downloadProgressBar.setProgress(0);
                        updateDownloadBtnState(true);
                        newFMFilePath = null;
                        break;
                    }
                }
            });
        }

        @Override
        public void onDownloadProgressChanged(int progress, long recvSize, long fileSize) {
            runOnUiThread(() -> {
                // The same percent fills the format argument of the status string and sets the
                // bar.
                String text = getString(R.string.dfu_status_download_progress, progress);
                downloadStatusTextView.setText(text);
                downloadProgressBar.setProgress(progress);
            });
        }
    };

    /**
     * Turns DfuManager state codes into status text and the upload button's stage; state codes not
     * listed in a switch are ignored.
     */
    private IDfuManagerDelegate mDfuManagerDelegate = new IDfuManagerDelegate() {
        @Override
        public void onOpenDfuStateChanged(int state) {
            runOnUiThread(() -> {
                switch (state) {
                    case 0: {
                        upgradeStatusTextView.setText(R.string.dfu_status_opening);
                        updateUpLoadBtnState(false, UPLOAD_BTN_TAG_OPEN_DFU);
                        break;
                    }
                    // Once DFU mode is open, the button moves to the scan stage and is enabled.
                    case 1: {
                        upgradeStatusTextView.setText(R.string.dfu_status_open_success);
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_SCAN_DFUTARG);
                        break;
                    }
                    // States 4, 5 and 6 all return the button to the open-DFU stage so the user
                    // can try again; 5 and 6 show a toast instead of changing the status text.
                    case 4: {
                        upgradeStatusTextView.setText(R.string.dfu_status_open_failed);
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
                        break;
                    }
                    case 5: {
                        ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
                        break;
                    }
                    case 6: {
                        ToastUtils.toast(getContext(), R.string.device_msg_syncing);
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_OPEN_DFU);
                        break;
                    }
                }
            });
        }

        @Override
        public void onScannerStateChanged(int state) {
            runOnUiThread(() -> {
                switch (state) {
                    case 0: {
                        upgradeStatusTextView.setText(getString(R.string.dfu_status_searching));
                        updateUpLoadBtnState(false, UPLOAD_BTN_TAG_SCAN_DFUTARG);
                        break;
                    }
                    // Target not found: the scan stage stays and is enabled again, so the user can
                    // rescan.
                    case 3: {
                        upgradeStatusTextView.setText(getString(R.string.dfu_status_target_not_found));
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_SCAN_DFUTARG);
                        break;
                    }
                    // Once the target is found, the upload starts at once with no extra tap;
                    // onUpload then disables the button that was just enabled.
                    case 2: {
                        upgradeStatusTextView.setText(getString(R.string.dfu_status_target_found));
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_UPLOAD);
                        onUpload();
                        break;
                    }
                    // State 1 only re-enables the scan button and leaves the status text as it is.
                    case 1: {
                        updateUpLoadBtnState(true, UPLOAD_BTN_TAG_SCAN_DFUTARG);
                        break;
                    }
                }
            });
        }
    };

    /**
     * Reports each phase of the DFU service to the status text and the progress bar; it receives
     * events only between onResume and onPause.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Log.d(TAG, "onDeviceConnecting: deviceAddress = " + deviceAddress);
            // Phases with no percentage show an indeterminate bar; onProgressChanged switches it
            // back to determinate.
            uploadProgressBar.setIndeterminate(true);
            upgradeStatusTextView.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            uploadProgressBar.setIndeterminate(true);
            upgradeStatusTextView.setText(R.string.dfu_status_starting);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            uploadProgressBar.setIndeterminate(true);
            upgradeStatusTextView.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            uploadProgressBar.setIndeterminate(true);
            upgradeStatusTextView.setText(R.string.dfu_status_validating);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            uploadProgressBar.setIndeterminate(true);
            upgradeStatusTextView.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            // Unlike abort and error, completion leaves the screen through complete() instead of
            // offering a retry.
            upgradeStatusTextView.setText(R.string.dfu_status_completed);
            // let's wait a bit until we cancel the notification. When canceled immediately it will be recreated by service
            complete();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            // After an abort the upload button is enabled again, the notification is cancelled
            // after 200 ms, and the fragment stays on this screen.
            upgradeStatusTextView.setText(R.string.dfu_status_aborted);
            // let's wait a bit until we cancel the notification. When canceled immediately it will be recreated by service
            readyToUpload();

            new Handler().postDelayed(() -> {
                final NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(DfuBaseService.NOTIFICATION_ID);
            }, 200);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent,
                                      final float speed, final float avgSpeed,
                                      final int currentPart, final int partsTotal) {
            // The percentage drives both the bar and the status text, so 37 sets the bar to 37 and
            // puts 37 into the uploading-percentage string.
            uploadProgressBar.setIndeterminate(false);
            uploadProgressBar.setProgress(percent);
            upgradeStatusTextView.setText(getString(R.string.dfu_UploadingPercentage, percent));
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // Handled like an abort: the error details are not shown, only a generic status, and
            // the same file can be uploaded again.
            upgradeStatusTextView.setText(R.string.dfu_status_error);
            readyToUpload();
            // let's wait a bit until we cancel the notification. When canceled immediately it will be recreated by service
            new Handler().postDelayed(() -> {
                final NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(DfuBaseService.NOTIFICATION_ID);
            }, 200);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_firmware_upgrade;
    }
}
