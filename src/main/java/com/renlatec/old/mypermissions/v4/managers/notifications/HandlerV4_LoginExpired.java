/*
 * Posts a per-account login-expired notification and reacts to its tap or dismissal.
 * postNotification attaches a DB_Notification with a random positive short system id to the
 * account if it has none. It then checks two policy intervals and builds the notification with
 * click and delete intents that carry the account's database id. Finally it records the showing
 * and saves the notification and the account on a background thread. processItemNotification reads
 * that id back from the bundle under the same key and reports a view path with the service key and
 * shown count; on a click it asks V4_NotificationManager to open the login screen.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.mypermissions.core.R;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Notification;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

/** Displays the login expired notification */
public class HandlerV4_LoginExpired extends HandlerV4_SystemNotification implements IntentKeys
{
  protected HandlerV4_LoginExpired(NotificationManager notificationManager)
  {
    super(notificationManager, V4_Notifications.LoginExpired);
  }

  @Override
  protected void processItemNotification(int notificationId, String action, Bundle notificationBundle)
  {
    MPRLog.d(TAG, "processItemNotification() called with: notificationId = [" + notificationId + "], action = [" +
                  action + "], notificationBundle = [" + notificationBundle + "]");
    // The key must match the one written in postNotification; Bundle.getLong yields 0 when it is
    // absent.
    long accountDbId = notificationBundle.getLong("Key_LoginExpiredAccountDbId");

    DB_Account account = getManager(V4_StorageManager.class).getAccount(accountDbId);
    DB_Notification notification = account.getNotification();
    // Actions other than cancel and click fall through with nothing done.
    switch (action)
    {
      case NotificationActions.Action_NotificationCancelled:
        sendView(String.format("/v4/PM/Notification/LoginExpired/Cancelled/%s/%s", account.getService().getKey(),
                               notification.getShownCount()));
        break;
      case NotificationActions.Action_Click:
        sendView(String.format("/v4/PM/Notification/LoginExpired/Clicked/%s/%s", account.getService().getKey(),
                               notification.getShownCount()));
        getManager(V4_NotificationManager.class).openLoginScreen(notificationBundle);
        break;
    }
  }

  public void postNotification(final DB_Account account)
  {
    logInfo("Will show login expired notification: " + account);
    final DB_Notification dbNotification;
    DB_Notification notification = account.getNotification();
    // The notification is kept on the account, so later postings for the same account reuse its
    // system id; it is persisted only when a posting gets past both interval checks.
    if (notification == null)
    {
      notification = new DB_Notification();
      notification.setNotificationSystemId(BaseManager.getNextRandomPositiveShort());
      account.setNotification(notification);
    }
    // This final copy exists because the anonymous Runnable below can capture only an effectively
    // final local, and notification may be reassigned above.
    dbNotification = notification;

    NotificationPolicy notificationPolicy = getManager(V4_PreferencesManager.class).notificationsPolicy.get();
    long notificationInterval = notificationPolicy.getNotificationInterval();
    // Both the general and the login-specific intervals must have passed; an early return skips
    // the posting, the shown-count update and persistence.
    if (!dbNotification.isIntervalPassed(notificationInterval))
    {
      logInfo("Will NOT show login expired notification: NOT the time by Policy: " + notificationInterval);
      return; // too soon - been shown too recently via regular time
    }

    long loginNotificationInterval = notificationPolicy.getLoginNotificationInterval();
    if (!dbNotification.isIntervalPassed(loginNotificationInterval))
    {
      logInfo("Will NOT show login expired notification: NOT the time by interval passed since last notification: " +
              loginNotificationInterval);
      return; // DB_Notification was posted very recently - do NOT need to spam the user
    }

    short systemNotificationId = dbNotification.getNotificationSystemId();

    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplication());

    Bundle notificationBundle = new Bundle();
    ServiceType service = account.getService();
    notificationBundle.putLong("Key_LoginExpiredAccountDbId", account.getDbId());

    String ticker = getString(R.string.V4_Notification_LoginExpired_Ticker, service.getDisplayName());
    String body = getString(R.string.V4_Notification_LoginExpired_Body, account.getNiceName(), service.getDisplayName());
    // The ticker doubles as the title; the body names both the account and the service.
    setupDefaultViewNotification(builder, ticker, ticker, body);
    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), service.getServiceNotificationIcon()));

    // Both intents carry the bundle holding the account id, which processItemNotification needs to
    // find the account again.
    addDeleteNotificationListener(systemNotificationId, builder, notificationBundle);
    addClickNotificationListener(systemNotificationId, builder, notificationBundle);

    logInfo("Showing login expired notification: " + account);
    super.postNotification(systemNotificationId, builder);

    // The type is offset per service: for a service with ordinal 2 it is dbType plus 62.
    dbNotification.setType(V4_Notifications.LoginExpired.dbType + service.ordinal() * 31);
    // Called before the view path is built, so the count sent reflects this call.
    dbNotification.notificationShown();
    sendView(String.format("/v4/PM/Notification/LoginExpired/%s/%s", account.getService().getKey(),
                           "" + dbNotification.getShownCount()));

    // Storage work runs off the calling thread; the notification is written before the account
    // that holds it.
    postOnBackground(new Runnable()
    {
      @Override
      public void run()
      {
        getManager(V4_StorageManager.class).insertOrUpdateNotifications(dbNotification);
        getManager(V4_StorageManager.class).insertOrUpdateAccountById(account);
      }
    });
  }
}
