/*
 * Entry point for broadcasts sent by notification PendingIntents: it looks up the manager of the
 * type its subclass supplies and hands that manager the whole intent.
 */
package com.renlatec.old.mypermissions.managers.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;

/**
 * Handles callbacks from notifications
 */
public abstract class NotificationReceiver<ManagerType extends NotificationManager> extends BroadcastReceiver implements IntentKeys {
    private final Class<ManagerType> managerType;

    protected NotificationReceiver(Class<ManagerType> managerType) {
        this.managerType = managerType;
    }

    @Override
    public void onReceive(Context context, Intent notificationIntent) {
        // Relies on the application helper singleton already providing a manager of this type.
        BaseApplicationHelper.getInstance().getManager(managerType).processNotification(notificationIntent);
    }
}
