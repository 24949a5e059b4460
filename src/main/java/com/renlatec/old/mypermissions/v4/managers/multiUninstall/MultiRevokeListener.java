/*
 * Callbacks for a multi-app revoke run, adding progress, remaining-time, error and cancel events
 * to the inherited callbacks, which include per-app completed and failed calls and
 * onAccountLoginExpired.
 */
package com.renlatec.old.mypermissions.v4.managers.multiUninstall;

import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.AccountLoginExpiredListener;

public interface MultiRevokeListener extends ScriptManager.AppsRevokeListener, AccountLoginExpiredListener {
    void onRevokingApp(DB_App app);

    void renderState();

    void onError();

    @Override
    void onRevokeCompleted();

    void onUpdateRemainingTime(int remainingTime);

    void onRevokeCancelled();
}
