/*
 * Builds the connected-device settings screen as a table created in code. The first row shows the
 * device name and version, and the action rows below it depend on feature bits in
 * deviceVersionHigh, on the device name and on S_Tools.is_S_OR_Z. Clicks are routed by cell id to
 * device removal, a firmware check through FmUpgradeManager, find-device, factory reset or the
 * camera screen. RemoveDeviceManager and DevicePresenter run between resume and pause, and the
 * presenter reports back through updateDeviceInfo. When the flag is set, commands go through
 * BHUartBinder; otherwise they go through S_DataManager.
 */
package com.zaltator.app.fragments.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.davee.assistant.actionsheet.ActionSheet;
import app.davee.assistant.actionsheet.AlertAction;
import app.davee.assistant.uitableview.NSIndexPath;
import app.davee.assistant.uitableview.TableViewDataSourceAdapter;
import app.davee.assistant.uitableview.UITableView;
import app.davee.assistant.uitableview.UITableViewCell;
import app.davee.assistant.uitableview.UITableViewDataSource;
import app.davee.assistant.uitableview.UITableViewDelegate;
import app.davee.assistant.uitableview.models.UITableViewCellModel;
import app.davee.assistant.uitableview.models.UITableViewModel;
import app.davee.assistant.uitableview.models.UITableViewSectionModel;
import app.davee.assistant.utils.ToastUtils;
import app.davee.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.camera.CameraFragment;
import com.zaltator.app.features.agps.uitls.AGpsPermissionHelper;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.device.contracts.DeviceContract;
import com.zaltator.app.fragments.device.presenters.DevicePresenter;
import com.zaltator.app.managers.RemoveDeviceManager;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.util.DeviceFunctionSupport;
import com.zaltator.protocol.util.DeviceInfoBean;
import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfit.R;

public class DeviceFragment extends BaseFragment implements DeviceContract.View{

    /**
     * The click delegate matches rows by these ids rather than by position, because the optional
     * rows shift positions.
     */
    public static final int CELL_ID_REMOVE_DEVICE = 1;
    public static final int CELL_ID_FIRMWARE_UPGRADE = 2;
    public static final int CELL_ID_FIND_DEVICE = 3;
    public static final int CELL_ID_RESTOR_FACTORY = 4;
    public static final int CELL_ID_TAKE_PHOTOS = 5;

    private UITableViewModel mTableViewModel = new UITableViewModel();
    private UITableView mTableView;
    /**
     * Kept so updateDeviceInfo can edit this row in place. It is always row 0 of section 0.
     */
    UITableViewCellModel deviceInfoCellModel;

    private RemoveDeviceManager mRemoveDeviceManager;
    private FmUpgradeManager mUpgradeController;
    private DevicePresenter mDevicePresenter;
    private DeviceFunctionSupport deviceFunctionSupport;
    private String deviceName;
    private int deviceVersion;
    /**
     * Stays at this default on the branch that reads BHDeviceInfoExtension, which sets only the
     * name and the version.
     */
    private String deviceVersionHigh = "00000000";



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRemoveDeviceManager = new RemoveDeviceManager(this);
        mUpgradeController = new FmUpgradeManager(this);
        mDevicePresenter = new DevicePresenter(this);
        // Built in onCreate, before any view exists, because the lifecycle callbacks and the click
        // delegate use them.
        deviceFunctionSupport = new DeviceFunctionSupport(getContext());
    }

    @Override
    protected int getLayoutId() {
        // There is no layout resource; the view is built in onCreateViewInProgram instead.
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTableView = new UITableView(getContext());
        return mTableView;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        //使用缓存实体类来获取信息
        if (DeviceInfoBean.deviceInfoExtension != null && S_Tools.is_S_OR_Z){
            deviceName = DeviceInfoBean.deviceInfoExtension.getDeviceName();
            deviceVersion = DeviceInfoBean.deviceInfoExtension.getDeviceVersion();
            //手表版本
            deviceVersionHigh = DeviceInfoBean.deviceInfoExtension.getDeviceVersionHigh();
        }else {
            BHDeviceInfoExtension	deviceInfo = BHDeviceInfoExtension.newInstance(getContext());
            deviceName = deviceInfo.getDeviceName();
            deviceVersion = deviceInfo.getDeviceVersion();
        }

        // The model is filled before the data source and delegate are attached, since both read
        // mTableViewModel. Which rows it gets depends on the fields read just above.
        onCreateTableViewModel();
        mTableView.setTableViewDataSource(onCreateDataSource());
        mTableView.setTableViewDelegate(onCreateTableViewDelegate());
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setTitle(R.string.settings_device);
        bar.setRightButtonDrawable(getResources().getDrawable(R.drawable.btn_action_share));
        bar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				FragmentActivity activity = DeviceFragment.this.getActivity();
				// The share action goes to whichever host activity type AppUtils.isSwatch selects.
				// With any other host activity the click does nothing.
				if (AppUtils.isSwatch){
					if (activity instanceof MainActivity2) {
						((MainActivity2) activity).onShareAction();
					}
				}else {
					if (activity instanceof MainActivity) {
						((MainActivity) activity).onShareAction();
					}
				}

            }
        });
        bar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started and stopped in pairs with resume and pause, so both run only while the screen is
        // in the foreground.
        mRemoveDeviceManager.start();
        mDevicePresenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mRemoveDeviceManager.stop();
        mDevicePresenter.onStop();
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Shows the info already held by BHDataManager right away, then asks the presenter to read
        // it again. updateDeviceInfo skips a null extension.
        updateDeviceInfo(BHDataManager.getInstance().deviceInfoExtension);
        mDevicePresenter.readDeviceInfo();
    }

    private void onCreateTableViewModel() {
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        sectionModel.setSectionHeaderTitle(getText(R.string.device_connected));

        deviceInfoCellModel = new UITableViewCellModel();
        deviceInfoCellModel.setViewType(UITableViewCell.VIEW_TYPE_VALUE1);
        deviceInfoCellModel.setTitleText(getText(R.string.settings_device));
        // Placeholder text until updateDeviceInfo fills in the real version.
        deviceInfoCellModel.setDetailText("v ");
        sectionModel.addCellModel(deviceInfoCellModel);

        UITableViewCellModel cellModel;
        sectionModel = mTableViewModel.appendNewSectionModel();
		// The fallback name keeps the equals calls below from failing on null.
		if (deviceName == null){
			deviceName = "deviceName";
		}

		// function bit 5: take photo
		if (AppUtils.isFunction(deviceVersionHigh,5) || deviceName.equals("WELTBILD FIT") || deviceName.equals("ABYX FIT SMART") || deviceFunctionSupport.setDeviceType(deviceName) ){
			if (!AppUtils.isSwatch){
				cellModel = new UITableViewCellModel();
				cellModel.setCellId(CELL_ID_TAKE_PHOTOS);
				cellModel.setTitleText(getString(R.string.take_photos));
				sectionModel.addCellModel(cellModel);
			}
        }

        // The remove-device and firmware-upgrade rows are added in every case.
        cellModel = new UITableViewCellModel();
        cellModel.setCellId(CELL_ID_REMOVE_DEVICE);
        cellModel.setTitleText(getText(R.string.device_unbind));
        sectionModel.addCellModel(cellModel);

        cellModel = new UITableViewCellModel();
        cellModel.setCellId(CELL_ID_FIRMWARE_UPGRADE);
        cellModel.setTitleText(getText(R.string.dfu_upgrade));
        sectionModel.addCellModel(cellModel);

        // function bit 7: find device
        if (AppUtils.isFunction(deviceVersionHigh,7) || deviceFunctionSupport.setDeviceType(deviceName) || deviceName.equals("WELTBILD FIT") || !S_Tools.is_S_OR_Z) {
            cellModel = new UITableViewCellModel();
            cellModel.setCellId(CELL_ID_FIND_DEVICE);
            cellModel.setTitleText(getString(R.string.device_find_your_band));
            sectionModel.addCellModel(cellModel);

            cellModel = new UITableViewCellModel();
            cellModel.setCellId(CELL_ID_RESTOR_FACTORY);
            cellModel.setTitleText(getText(R.string.device_restore_factory));
            sectionModel.addCellModel(cellModel);
        }
    }

    private UITableViewDataSource onCreateDataSource() {
        // An empty anonymous subclass, so every row comes straight from mTableViewModel.
        return new TableViewDataSourceAdapter(mTableViewModel) {};
    }

    private UITableViewDelegate onCreateTableViewDelegate() {
        return new UITableViewDelegate() {
            @Override
            public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
                // The model is looked up by the clicked index path, so mTableViewModel must match
                // what the table shows.
                UITableViewCellModel cellModel =
                        (UITableViewCellModel) mTableViewModel.cellModelAtIndexPath(indexPath);
                int cellId = cellModel.getCellId();

                if (cellId == CELL_ID_REMOVE_DEVICE) {
                    onRemoveConnectedDevice();
                } else if (cellId == CELL_ID_FIRMWARE_UPGRADE) {
                    if (mUpgradeController != null) {
                        mUpgradeController.checkNewVersionAndUpgrade();
                    }
                } else if (cellId == CELL_ID_FIND_DEVICE) {
                    if (!S_Tools.is_S_OR_Z){
                        // On this branch no result is checked and no sheet is shown.
                        S_DataManager.getInstance().findBand();
                    }else {
                        // A nonzero result is shown as a failure toast. A result of 0 opens the
                        // find-device sheet.
                        int result = BHUartBinder.getInstance().findDevice();
                        if (result != 0) {
                            ToastUtils.toast(getContext(), "Failed to find your smart band.");
                        } else {
                            showFindDeviceAlert();
                        }
                    }

                } else if (cellId == CELL_ID_RESTOR_FACTORY) {
                    onRestoreFactory();
                }else if (cellId == CELL_ID_TAKE_PHOTOS){
                    // The camera screen is pushed only when the permission helper returns true;
                    // otherwise this click does nothing further.
                    if (AGpsPermissionHelper.requestCamaresPermission(mActivity)){
                        requireNavigationFragment().pushFragment(new CameraFragment(),true);
                    }
                }
            }
        };
    }

    @Override
    public void updateDeviceInfo(BHDeviceInfoExtension deviceInfo) {
        // Null info leaves the first row unchanged.
        if(deviceInfo==null){
            return;
        }

        // With the flag set, the passed info supplies the name and version. Otherwise the fields
        // read in onViewCreated are shown, and the argument is only checked for null. A version of
        // 12 shows as "v 12".
        if (S_Tools.is_S_OR_Z){
            deviceInfoCellModel.setTitleText(deviceInfo.getDeviceName());
            deviceInfoCellModel.setDetailText(StringUtils.format("v %d", deviceInfo.getDeviceVersion()));
        }else {
            deviceInfoCellModel.setTitleText(deviceName);
            deviceInfoCellModel.setDetailText(StringUtils.format("v %d", deviceVersion));
        }

        // Only the first row, at section 0, row 0, is redrawn.
        mTableView.reloadRowAtIndexPath(new NSIndexPath(0, 0));
    }

    private void onRemoveConnectedDevice(){
        // 移除设备
        mRemoveDeviceManager.tryingRemoveDevice();
    }

    private void showFindDeviceAlert() {
        ActionSheet sheet = new ActionSheet(getContext());
        sheet.setMessage(R.string.device_find_device_message);
        sheet.addAlertAction(new AlertAction(0,
                getString(R.string.btn_OK), null));
        sheet.show(true);
    }

    private void onRestoreFactory() {
        // Reset continues if either transport reports a connection. Only when both are
        // disconnected does it show a toast and stop.
        if (!BHUartBinder.getInstance().isConnected() &&
				!S_DataManager.getInstance().connectOk()) {
            ToastUtils.toast(getContext(), R.string.device_msg_no_connection);
            return;
        }
        // The warning text depends only on BHUartBinder's sync state, on both branches.
        int messageId = BHUartBinder.getInstance().isSyncingData() ?
                R.string.device_restore_factory_message_when_syncing :
                R.string.device_restore_factory_message;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (S_Tools.is_S_OR_Z){
                    // A nonzero result means failure. On success the screen is popped, then the
                    // toast is shown. The other branch sends the command without checking a result
                    // or popping.
                    int result = BHUartBinder.getInstance().sendRestoreFactory();
                    if (result != 0) {
                        ToastUtils.toast(getContext(), "Failed to restore factory Settings.");
                    } else {
                        popOut();
                        ToastUtils.toast(getContext(), "Factory Settings restored successfully.");
                    }
                }else {
                    S_DataManager.getInstance().sendRestoreFactory();
                }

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
    }


}
