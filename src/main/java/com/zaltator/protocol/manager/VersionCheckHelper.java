/*
 * Singleton that starts firmware or app update checks on new threads and sends their results to
 * the delegate registered for each kind. Each start method stores the device type and delegate,
 * runs NetUrlConnection.checkAppUpdate on a thread, then calls onChecking. The result comes back
 * as a message to checkHandler, whose arg1 selects the firmware or app branch. Only one delegate
 * per kind is kept, so a new check replaces the previous delegate, and any result still pending
 * goes to the newer one.
 */
package com.zaltator.protocol.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.data.BHUpgrateInfo;

public class VersionCheckHelper {

    private static final String TAG = "VersionCheckHelper";
    private IVersionCheckDelegate mFMCheckDelegate = null;
    private IVersionCheckDelegate mAppCheckDelegate = null;

    private static VersionCheckHelper ourInstance;
    /**
     * The first call creates the instance and with it checkHandler. A Handler built without a
     * Looper binds to the current thread's Looper and throws if there is none, so this call must
     * come from a thread that has one. Every delegate callback later runs on that thread.
     */
    public static VersionCheckHelper getInstance() {
        if (ourInstance == null) {
            ourInstance = new VersionCheckHelper();
        }
        return ourInstance;
    }

    private VersionCheckHelper() {}

    /**
     * Shared by both checks. Whichever call came last decides the device type used to match a
     * firmware result and shown in the not-found log.
     */
    private String deviceType;
    public void checkingFMUpgrade(Context context,
                                  final String url,
                                  @NonNull String deviceType,
                                  IVersionCheckDelegate delegate) {
        this.deviceType = deviceType;
        setFMCheckDelegate(delegate);

        // The context argument is not needed for the request; the worker thread only fetches the
        // URL and posts to checkHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUrlConnection.checkAppUpdate(NetUrlConnection.CHECK_CODE_FIRMWARE, url, checkHandler);
            }
        }).start();

        // onChecking runs on the calling thread after the worker starts. If that is the handler's
        // thread, the result cannot be delivered before this method returns, so onChecking always
        // comes first there.
        if (mFMCheckDelegate != null) {
            mFMCheckDelegate.onChecking();
        }
    }

    public void checkAppUpdate(final String url, @NonNull String deviceType, IVersionCheckDelegate delegate) {
        this.deviceType = deviceType;
        setAppCheckDelegate(delegate);

        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUrlConnection.checkAppUpdate(NetUrlConnection.CHECK_CODE_App, url, checkHandler);
            }
        }).start();

        if (mAppCheckDelegate != null) {
            mAppCheckDelegate.onChecking();
        }
    }

    public interface IVersionCheckDelegate {
        void onChecking();
        void onResult(int checkCode, Object upgradeItem);
        void onFailed(int checkCode);
        void onResultNotFound();
    }

    private void setFMCheckDelegate(IVersionCheckDelegate delegate) {
        this.mFMCheckDelegate = delegate;
    }

    private void setAppCheckDelegate(IVersionCheckDelegate delegate) {
        this.mAppCheckDelegate = delegate;
    }

    private Handler checkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            BHUpgrateInfo.BHUpgradeItem upgradeItem = null;
            // Returning true marks every message as handled. arg1 values other than the two check
            // codes fall through and are ignored.
            switch (msg.arg1) {
                case NetUrlConnection.CHECK_CODE_FIRMWARE: {
                        if (msg.what == NetUrlConnection.HTTP_GET_FAIL) {
                            Log.w(TAG, "FirmWare版本检测失败");
                            if (mFMCheckDelegate != null) {
                                mFMCheckDelegate.onFailed(msg.arg1);
                            }
                        } else if (msg.what == NetUrlConnection.HTTP_GET_SUCCESS) {
                            Log.i(TAG, "FirmWare版本检测成功");

                            BHUpgrateInfo upgradeInfo = (BHUpgrateInfo) msg.obj;
                            // A failed fetch never reaches this branch, because NetUrlConnection
                            // sends success only with a non-null object. A null or empty table
                            // leaves upgradeItem null.
                            if (upgradeInfo != null && upgradeInfo.UpgradeTable != null && !upgradeInfo.UpgradeTable.isEmpty()) {
                                for (BHUpgrateInfo.BHUpgradeItem item : upgradeInfo.UpgradeTable) {
                                    // Any non-empty table is searched, a single entry too. The
                                    // result is the first entry whose DeviceType equals the last device type.
                                    if (item.DeviceType.equals(deviceType)) {
                                        upgradeItem = item;
                                        break;
                                    }
                                }
                            }
                        if (mFMCheckDelegate != null) {
                            // When no entry matched, the delegate gets onResultNotFound rather
                            // than onFailed, which is kept for request failures.
                            if (upgradeItem == null) {
                                Logger.w("检测新版本固件：没有发现upgradeItem！device responseType  = %s", deviceType);
                                mFMCheckDelegate.onResultNotFound();
                            } else {
                                mFMCheckDelegate.onResult(msg.arg1, upgradeItem);
                            }
                        }
                    }
                }
                break;
                case NetUrlConnection.CHECK_CODE_App: {
                        if (msg.what == NetUrlConnection.HTTP_GET_FAIL) {
                            Log.w(TAG, "App版本检测失败");
                            if (mAppCheckDelegate != null) {
                                mAppCheckDelegate.onFailed(msg.arg1);
                            }
                        } else if (msg.what == NetUrlConnection.HTTP_GET_SUCCESS) {

                            Log.i(TAG, "App版本检测成功");

                            BHUpgrateInfo upgradeInfo = (BHUpgrateInfo) msg.obj;
                            if (upgradeInfo != null && upgradeInfo.UpgradeTable != null && !upgradeInfo.UpgradeTable.isEmpty()) {
                                // App checks ignore the device type and take the first table
                                // entry. A table of three entries yields its first.
                                upgradeItem = upgradeInfo.UpgradeTable.get(0);
                            }

                            if (mAppCheckDelegate != null) {
                                // As with firmware, an empty result becomes onResultNotFound, and
                                // the log shows whichever device type was stored last.
                                if (upgradeItem == null) {
                                    Logger.w("检测新版本App：没有发现upgradeItem！device responseType  = %s", deviceType);
                                    mAppCheckDelegate.onResultNotFound();
                                } else {
                                    mAppCheckDelegate.onResult(msg.arg1, upgradeItem);
                                }
                            }
                        }
                    }
                    break;
            }

            return true;
        }
    });

}
