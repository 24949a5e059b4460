/*
 * Instead of posting a tray notification, postNotification opens MP4NotificationActivity directly
 * for an app and its risk app. It passes both database ids and the UnsafePluralApp ordinal as
 * extras, and processItemNotification has nothing to handle.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import android.content.Intent;
import android.os.Bundle;

import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;
import com.renlatec.old.mypermissions.v4.activities.MP4NotificationActivity;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

/** Opens the notification screen for an unsafe app */
public class HandlerV4_UninstallUnsafeApp extends NotificationManager.BaseNotificationHandler implements IntentKeys
{
  public HandlerV4_UninstallUnsafeApp(NotificationManager notificationManager)
  {
    super(notificationManager);
  }

  @Override
  protected void processItemNotification(int notificationId, String action, Bundle notificationBundle)
  {
    //by default nothing to do
  }

  public void postNotification(DB_App app, DB_App riskApp)
  {
    Intent intent = new Intent(getApplication(), MP4NotificationActivity.class);
    // Starting an activity from the application context rather than from an Activity requires
    // FLAG_ACTIVITY_NEW_TASK.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    intent.putExtra("Key_AppDBId", app.getDbId());
    intent.putExtra("Key_RiskAppDbId", riskApp.getDbId());
    // The type travels as an enum ordinal, so the receiver must map it back with the same enum
    // order.
    intent.putExtra("Key_NotificationType", V4_Notifications.UnsafePluralApp.ordinal());
    getApplication().startActivity(intent);
  }
}
