/*
 * Template for scheduled account scans. execute checks the run gate and asks the subclass for
 * accounts through getServicesToScan, then hands them to executeImpl, which starts the app service
 * and passes them to ScriptManager together with a shared bridge listener. That listener turns
 * expired logins into a notification and a scheduler event. When the scan completes, it tells the
 * optional event listener and the scheduler that the task ended, stops the app service and calls
 * the onScanCompleted hook. Each task is built with a delay of DefaultScanInterval, which is
 * 300000 ms, or five minutes.
 */
package com.renlatec.old.mypermissions.managers.taskManager;

import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListener;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.AccountLoginExpiredListener;

public abstract class BaseScanTask extends MP4BaseTask {

    public static final int DefaultScanInterval = 300000;//ms

    /**
     * Fixed at construction and visible to the package: false for the Android and online scans,
     * true for the debug scan.
     */
    final boolean userInteractionSupported;
    /**
     * May be null, since the one-argument constructor passes null; onScanCompleted checks it
     * before notifying.
     */
    private final TaskSchedulerManager.ITaskEventListener listener;

    public BaseScanTask(boolean userInteractionSupported, TaskSchedulerManager.ITaskEventListener listener) {
        super(DefaultScanInterval);
        this.userInteractionSupported = userInteractionSupported;
        this.listener = listener;
    }

    public BaseScanTask(boolean userInteractionSupported) {
        this(userInteractionSupported, null);
    }

    @Override
    public final void execute() {//do not change
        Log.logNoticeableEvent("Pre-running Task " + this.getClass().getSimpleName());
        if (!shouldAllowTaskToRun()) {
            getManager(TaskSchedulerManager.class).onTaskCanceled(this);
            return;
        }

        // Must not return null, because its length is read right after.
        DB_Account[] accounts = getServicesToScan();

        // With no accounts the run is reported to the scheduler as canceled.
        if (accounts.length == 0) {
            //no services to scan
            logInfo("Not Accounts to scan!!!");
            getManager(TaskSchedulerManager.class).onTaskCanceled(this);
            return;
        }
        executeImpl(accounts);
    }

    /**
     * The app service is started before scanServices so it is running while the scan executes; the
     * listener's onScanCompleted stops it again.
     */
    protected void executeImpl(DB_Account[] accounts) {
        BaseApplicationHelper.getInstance().startAppService();
        Log.logNoticeableEvent("Running Task " + this.getClass().getSimpleName());
        getManager(ScriptManager.class).scanServices(bridgeListener, accounts);
    }

    /**
     * One listener per task instance; as an inner instance it reaches the enclosing task through
     * BaseScanTask.this.
     */
    BridgeListener bridgeListener = new BridgeListenerImpl() {
        @Override
        public void onLoginRequested(ScriptManager.LoginParams loginParams) {
            super.onLoginRequested(loginParams);
            // The account is looked up by the user id and service key of the login request. It is
            // final so that the anonymous Processor below can capture it.
            final DB_Account account = getManager(V4_StorageManager.class).getAccount(loginParams.userId, loginParams.serviceKey);
            getManager(V4_NotificationManager.class).notifyLoginExpired(account);
            // dispatchEvent applies this Processor for the AccountLoginExpiredListener type,
            // handing each dispatcher the expired account.
            getManager(TaskSchedulerManager.class).dispatchEvent(AccountLoginExpiredListener.class, new Processor<AccountLoginExpiredListener>() {
                @Override
                public void process(AccountLoginExpiredListener dispatcher) {
                    dispatcher.onAccountLoginExpired(account);
                }
            });
        }

        @Override
        public void onScanCompleted() {
            // The optional listener hears of the end before the scheduler does.
            if (listener != null) {
                listener.onTaskEnded(BaseScanTask.this);
            }
            getManager(TaskSchedulerManager.class).onTaskEnded(BaseScanTask.this);

            // When isBatteryAboveLevel(15) is false, for example on a low battery, true is passed
            // to stopAppService to disable an immediate rescan.
            boolean disableImmediateRescan = !isBatteryAboveLevel(15);
            BaseApplicationHelper.getInstance().stopAppService(disableImmediateRescan);
            // The subclass hook runs last, after the listeners and the app service have been
            // handled.
            BaseScanTask.this.onScanCompleted();
        }
    };

    /**
     * Does nothing by default; OnlineBaseScanTask overrides it to post notifications and
     * reschedule itself.
     */
    protected void onScanCompleted() { }

    /**
     * Returns the accounts one run covers; an empty array cancels the run.
     */
    protected abstract DB_Account[] getServicesToScan();
}
