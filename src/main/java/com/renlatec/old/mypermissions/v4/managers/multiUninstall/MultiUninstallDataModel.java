/*
 * Tracks the state of revoking a fixed set of apps: a bridge listener receives script callbacks,
 * files each app into revoking, revoked, failed or cancelled lists, and forwards each event to an
 * optional MultiRevokeListener. revoke() and cancel() only set flags, and the cancel flag reaches
 * the script side through canRevokeNextApp. The query methods read those lists to drive the UI,
 * and the run counts as ended once the three final lists together hold as many entries as there
 * are apps.
 */
package com.renlatec.old.mypermissions.v4.managers.multiUninstall;

import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

import java.util.ArrayList;

public final class MultiUninstallDataModel {
    private final DB_App[] apps;

    private boolean running;
    private MultiRevokeListener listener;

    /**
     * Reported to the bridge through canRevokeNextApp.
     */
    private boolean cancelled;
    /**
     * Each callback updates the lists first and then notifies the listener if one is set, so a
     * listener reading the model sees the new state. It reads the list fields declared below,
     * which are set during construction, before this object can be handed out by
     * getRevokeBridgeListener.
     */
    BridgeListenerImpl bridgeListener = new BridgeListenerImpl() {
        @Override
        public void onLoginRequested(ScriptManager.LoginParams params) {
            if (listener != null)
                listener.onAccountLoginExpired(null);
        }

        @Override
        public boolean canRevokeNextApp() {
            return !cancelled;
        }

        @Override
        public void onRevokingApp(DB_App app) {
            revokingIds.add(app);
            if (listener != null)
                listener.onRevokingApp(app);
        }

        @Override
        public void onAppRevokeCompleted(DB_App app) {
            revokingIds.remove(app);
            revokedIds.add(app);
            if (listener != null)
                listener.onAppRevokeCompleted(app);
        }

        @Override
        public void onRevokeCompleted() {
            if (listener != null)
                listener.onRevokeCompleted();
        }

        @Override
        public void onRevokeCancelled() {
            // Every app not yet revoked, failed or cancelled is marked cancelled, including one
            // still in revokingIds, which lets isEnded report true afterwards.
            for (DB_App app : apps) {
                if (!revokedIds.contains(app) && !failedIds.contains(app) && !cancelledIds.contains(app)) {
                    cancelledIds.add(app);
                }
            }
            if (listener != null)
                listener.onRevokeCancelled();
        }

        @Override
        public void updateRevokeRemainingTime(int remainingTime) {
            if (listener == null)
                return;

            listener.onUpdateRemainingTime(remainingTime);
        }

        @Override
        public void onAppRevokeFailed(DB_App app, String error) {
            revokingIds.remove(app);
            failedIds.add(app);
            if (listener != null)
                listener.onAppRevokeFailed(app, error);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            if (listener != null)
                listener.onError();
        }
    };

    private ArrayList<DB_App> revokingIds = new ArrayList<>();
    private ArrayList<DB_App> revokedIds = new ArrayList<>();
    private ArrayList<DB_App> cancelledIds = new ArrayList<>();
    private ArrayList<DB_App> failedIds = new ArrayList<>();

    public MultiUninstallDataModel(DB_App... apps2remove) {
        apps = apps2remove;
    }

    public void setListener(MultiRevokeListener listener) {
        this.listener = listener;
    }

    public BridgeListenerImpl getRevokeBridgeListener() {
        return bridgeListener;
    }

    public void revoke() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isEnded() {
        // Compares list sizes, not contents: with 5 apps, 3 revoked, 1 failed and 1 cancelled give
        // 5 and it returns true; an app added twice to a list would count twice.
        return cancelledIds.size() + failedIds.size() + revokedIds.size() == apps.length;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isRevokingApp(DB_App app) {
        return revokingIds.contains(app);
    }

    public boolean isAppRevoked(DB_App app) {
        return revokedIds.contains(app);
    }

    public boolean isRevokingErrorApp(DB_App app) {
        return failedIds.contains(app);
    }

    public boolean isRevokingAppCancelled(DB_App app) {
        return cancelledIds.contains(app);
    }

    public void DEBUG_onRevokeAppCancelled(DB_App app) {
        cancelledIds.add(app);
    }

    public void DEBUG_setStartState() {
        cancelled = false;
        running = false;

        revokingIds.clear();
        revokedIds.clear();
        cancelledIds.clear();
        failedIds.clear();
    }

    public void DEBUG_setRunning() {
        running = true;
    }

    public int getFailedAppsCount() {
        return failedIds.size();
    }

    public int getCancelledAppsCount() {
        return cancelledIds.size();
    }

    public int getAppsCountToUninstall() {
        return apps.length;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getSuccessfulAppsCount() {
        return revokedIds.size();
    }

    public boolean completedWithErrors() {
        int errorCount = getFailedAppsCount();
        return errorCount > 0;
    }

    public boolean completedCanShare() {
        int successCount = getSuccessfulAppsCount();
        int errorCount = getFailedAppsCount();

        // With 4 revoked and 2 failed the difference is 2, so sharing is offered; 3 revoked and 2
        // failed give 1 and it is not.
        return successCount - errorCount >= 2;
    }

    public DB_App[] getAppsToUninstall() {
        // Returns the array given to the constructor itself, so writes to it change the model.
        return apps;
    }

    public DB_App[] getSuccessfulApps() {
        return revokedIds.toArray(new DB_App[revokedIds.size()]);
    }
}
