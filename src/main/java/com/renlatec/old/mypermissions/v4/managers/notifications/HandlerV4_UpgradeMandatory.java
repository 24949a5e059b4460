/*
 * Shows a notification asking the user to upgrade, with its limits tracked in the handler's
 * DB_Notification. postNotification skips posting when the record was shown within the policy's
 * upgrade interval or its count already exceeds 3. Otherwise it builds the notification, records
 * the showing and stores the record in the background. A tap passes this app's own package name to
 * UtilsManager's Play Store opener, and onAppUpgraded deletes the record so the limits start over.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.managers.UtilsManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Notification;

/** Displays the mandatory upgrade notification */
public class HandlerV4_UpgradeMandatory extends HandlerV4_SystemNotification implements IntentKeys
{
  protected HandlerV4_UpgradeMandatory(NotificationManager notificationManager)
  {
    super(notificationManager, V4_Notifications.UpgradeMandatory);
  }

  @Override
  protected void processItemNotification(int notificationId, String action, Bundle notificationBundle)
  {
    // The count is read before the action is handled and goes into both view paths.
    int shownCount = getDB_Notification().getShownCount();
    switch (action)
    {
      case Action_NotificationCancelled:
        sendView(String.format("/v4/PM/Notification/UpgradeMandatory/Cancelled/%s", "" + shownCount));
        break;
      case Action_Click:
        sendView(String.format("/v4/PM/Notification/UpgradeMandatory/Clicked/%s", "" + shownCount));
        getManager(UtilsManager.class).openApplicationInPlayStore(getApplication(), getApplication().getPackageName());
        break;
    }
  }

  public void postNotification()
  {
    final DB_Notification dbNotification = getDB_Notification();
    if (dbNotification.wasShownInTheLast(getManager(V4_PreferencesManager.class).notificationsPolicy.get()
                                                                                                    .getUpgradeMandatoryInterval()))
    {
      logDebug("Notification will not be shown - TOO SOON");
      return;
    }

    // A stored count of 3 still passes this check.
    if (dbNotification.getShownCount() > 3)
    {
      logDebug("Notification will not be shown - TOO MANY TIMES");
      return;
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplication());

    Bundle notificationBundle = new Bundle();

    setupDefaultViewNotification(builder, getString(R.string.V4_Notification_UpgradeMandatory_Ticker),
                                 getString(R.string.V4_Notification_UpgradeMandatory_Title),
                                 getString(R.string.V4_Notification_UpgradeMandatory_Body));
    short notificationSystemId = dbNotification.getNotificationSystemId();
    addDeleteNotificationListener(notificationSystemId, builder, notificationBundle);
    addClickNotificationListener(notificationSystemId, builder, notificationBundle);
    // The showing is recorded before the ongoing check below, so that check sees the updated
    // count: the posting that brings the count to 3 is marked ongoing and cannot be swiped away.
    dbNotification.notificationShown();
    if (dbNotification.getShownCount() == 3)
    {
      builder.setOngoing(true);
    }
    super.postNotification(notificationSystemId, builder);
    sendView(String.format("/v4/PM/Notification/UpgradeMandatory/%s", "" + dbNotification.getShownCount()));

    postOnBackground(new Runnable()
    {
      @Override
      public void run()
      {
        // Storing happens off the calling thread, after posting.
        storeDB_Notification(dbNotification);
      }
    });
  }

  public void DEBUG_clearNotificationId()
  {
    deleteDB_Notification();
  }

  /**
   * Deleting the record means the next postNotification starts from a fresh record with no
   * interval or count history.
   */
  public void onAppUpgraded()
  {
    deleteDB_Notification();
  }
}
