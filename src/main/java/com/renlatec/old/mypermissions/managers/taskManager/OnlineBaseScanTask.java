/*
 * Scans the accounts of every service that the current application type supports, and keeps itself
 * scheduled at the shorter of the notification and recommendation policy intervals. executeImpl
 * re-adds the task with that interval before it checks preconditions. A run then needs at least
 * one account, enough battery unless the app is in the foreground, and a working TCP connection to
 * a probe host. After a scan it posts any pending notifications and cancels and re-adds its
 * scheduler entry.
 */
package com.renlatec.old.mypermissions.managers.taskManager;

import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.consts.Environments;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;
import com.renlatec.old.mypermissions.managers.ForegroundManager;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AccountQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

public class OnlineBaseScanTask extends BaseScanTask {

    /**
     * Percent threshold passed to isBatteryAboveLevel; it is the same value BaseScanTask uses for
     * its rescan decision.
     */
    private static final int MinBatteryLevel = 15;

    public OnlineBaseScanTask() {
        super(false);
    }

    public OnlineBaseScanTask(TaskSchedulerManager.ITaskEventListener listener) {
        super(false, listener);
    }

    @Override
    protected DB_Account[] getServicesToScan() {
        DB_AccountQueryBuilder query = new DB_AccountQueryBuilder();
        // The supported services are copied into a list and turned into a ServiceType array for
        // the query filter.
        query.setServices(Tools.toArray(new ArrayList<>(Arrays.asList(ApplicationType.getType().getSupportedServices())), ServiceType.class));
        return getManager(V4_StorageManager.class).getAccounts(query);
    }

    @Override
    protected void executeImpl(DB_Account[] accounts) {
        boolean isDebugBuild = BaseApplicationHelper.getInstance().isDebug();
        NotificationPolicy notificationsPolicy = getManager(V4_PreferencesManager.class).notificationsPolicy.get();
        NotificationPolicy recommendationPolicy = getManager(V4_PreferencesManager.class).recommendationPolicy.get();
        // Takes the shorter interval, so the policy that wants scans more often sets the pace; for
        // example, 3600000 and 900000 ms give 900000. Debug builds may get different intervals
        // through getScanInterval.
        long minScanRateForOnlineScan = Math.min(notificationsPolicy.getScanInterval(isDebugBuild), recommendationPolicy.getScanInterval(isDebugBuild));
        setExecutionInterval(minScanRateForOnlineScan);
        // The task re-adds itself here, before the preconditions are checked, so this also happens
        // on runs that are then cancelled.
        getManager(TaskSchedulerManager.class).addTask(OnlineBaseScanTask.this);

        // A failed check reports cancellation and skips the base executeImpl, so the app service
        // is not started.
        if (!checkPreconditions(accounts)) {
            logDebug("TaskCancelled -  checkRunningPreconditions");
            getManager(TaskSchedulerManager.class).onTaskCanceled(this);
            return;
        }
        super.executeImpl(accounts);
    }

    @Override
    protected void onScanCompleted() {
        getManager(V4_NotificationManager.class).postNotificationsIfNeeded();
        // Cancel followed by add gives the pending run of this task a fresh scheduler entry.
        getManager(TaskSchedulerManager.class).cancelTask(OnlineBaseScanTask.this);
        getManager(TaskSchedulerManager.class).addTask(OnlineBaseScanTask.this);
    }

    /**
     * Checks run in order and stop at the first failure, logging which one failed. Because the
     * connectivity probe comes last, the socket is opened only when the earlier checks pass.
     */
    private boolean checkPreconditions(DB_Account[] accounts) {
        if (accounts.length == 0) {
            logWarning("ABORT BG SCAN... NO SIGNED IN SERVICES");
            return false;
        } else if (!isBatteryAboveLevel(MinBatteryLevel) && !getManager(ForegroundManager.class).isAppInForeground()) {
            //must be in background to check battery since if the app is in foreground we want to allow this to run.
            logWarning("ABORT BG SCAN... NOT ENOUGH BATTERY");
            return false;
        } else if (!hasConnectivity()) {
            logWarning("ABORT BG SCAN... NO CONNECTIVITY");
            return false;
        }
        return true;
    }

    /**
     * Opens a TCP connection to google.com on port 80 (or the host ServerEnvironmentManager holds
     * for "mypermissions-connectivity") on the calling thread. Any failure,
     * including name lookup, counts as offline. The socket is closed either way.
     */
    private boolean hasConnectivity() {
        Socket socket = null;
        try {
            URI probe = URI.create(Environments.forcedUrl("mypermissions-connectivity", "http://google.com"));
            // A URI with no explicit port reports -1, so port 80 is used; a URL with ":8080" would
            // connect to 8080.
            socket = new Socket(probe.getHost(), probe.getPort() != -1 ? probe.getPort() : 80);
            return true;
        } catch (Exception e) {
            logError("Ignoring...", e);
            return false;
        } finally {
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
                logWarning("Ignoring...", e);
            }
        }

    }
}
