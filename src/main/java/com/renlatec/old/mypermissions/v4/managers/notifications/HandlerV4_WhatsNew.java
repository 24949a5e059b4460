/*
 * Posts the what's-new notification with a more-info button and no interval or count check, so
 * each postNotification call posts it again. Tapping the body and tapping the more-info button
 * both report the same clicked view and open the dashboard, while dismissal only reports a view.
 * After posting, the shown state and type are written to the stored DB_Notification on a
 * background thread.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Notification;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

/** Displays the what's new notification */
public class HandlerV4_WhatsNew extends HandlerV4_SystemNotification implements IntentKeys
{
  protected HandlerV4_WhatsNew(NotificationManager notificationManager)
  {
    super(notificationManager, V4_Notifications.WhatsNew);
  }

  @Override
  protected void processItemNotification(int notificationId, String action, Bundle notificationBundle)
  {
    switch (action)
    {
      case Action_NotificationCancelled:
        sendView("/v4/PM/Notification/WhatsNew/Cancelled");
        break;
      case Action_MoreInfo:
        sendView("/v4/PM/Notification/WhatsNew/Clicked");
        getManager(V4_NotificationManager.class).openDashboard();
        break;
      case Action_Click:
        sendView("/v4/PM/Notification/WhatsNew/Clicked");
        getManager(V4_NotificationManager.class).openDashboard();
        break;
    }
  }

  public void postNotification()
  {
    final DB_Notification dbNotification = getDB_Notification();

    final short systemNotificationId = dbNotification.getNotificationSystemId();

    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplication());

    // The bundle stays empty, since the actions need no payload to open the dashboard.
    Bundle notificationBundle = new Bundle();

    String ticker = getString(R.string.V4_Notification_WhatsNew);
    setupDefaultViewNotification(builder, ticker, ticker, getString(R.string.V4_Notification_WhatsNewDesc));

    addDeleteNotificationListener(systemNotificationId, builder, notificationBundle);
    addClickNotificationListener(systemNotificationId, builder, notificationBundle);
    addMoreInfoActionButton(systemNotificationId, builder, notificationBundle);

    logInfo("Showing whats new notification");
    super.postNotification(systemNotificationId, builder);

    // The type is set on each posting before the record is saved, so the stored record is tagged
    // as WhatsNew.
    dbNotification.setType(V4_Notifications.WhatsNew.dbType);
    dbNotification.notificationShown();
    sendView("/v4/PM/Notification/WhatsNew");

    postOnBackground(new Runnable()
    {
      @Override
      public void run()
      {
        // Saved off the calling thread after the notification is already visible.
        getManager(V4_StorageManager.class).insertOrUpdateNotifications(dbNotification);
      }
    });
  }
}
