/*
 * Builds one notification summarizing a batch of newly detected apps and reports each user
 * response. postNotificationImpl copies the apps' database ids into a long array stored under
 * Key_AppsDBIds. It picks a single, dual or plural body by list size and posts under the
 * DB_Notification's system id. The click, more-info, cancel and trust callbacks receive those ids,
 * send a view path ending in their count, and then defer to the base class; click and cancel also
 * log an analytics event.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.mypermissions.core.R;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.mypermissions.utils.PermissionsAnalyticsUtils;
import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Notification;

import java.util.List;

/** Displays new apps that do not have alternatives */
public class HandlerV4_NewAppsWithoutAlternatives extends HandlerV4_AppsBase
{
  HandlerV4_NewAppsWithoutAlternatives(NotificationManager notificationManager)
  {
    super(notificationManager, V4_Notifications.NewAppWithoutAlternatives);
  }

  @Override
  protected void postNotificationImpl(DB_Notification dbNotification, List<DB_App> appsToShow)
  {
    MPRLog.d(TAG, "postNotificationImpl() called with: dbNotification = [" + dbNotification + "], appsToNotify = [" +
                  appsToShow + "]");
    int numberOfApps = appsToShow.size();
    long[] appDbIds = new long[numberOfApps];
    // The array follows list order, so appDbIds[i] is the id of appsToShow.get(i).
    for (int i = 0; i < appsToShow.size(); i++)
    {
      DB_App app = appsToShow.get(i);
      appDbIds[i] = app.getDbId();
    }
    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplication());

    Bundle notificationBundle = new Bundle();
    notificationBundle.putLongArray("Key_AppsDBIds", appDbIds);

    sendView(String.format("/v4/PM/Notification/NewApp/%s", "" + numberOfApps));

    String body;
    // Body by count: one app is named alone, two apps are both named, otherwise the first is named
    // and the rest counted, e.g. five apps give the first name and 4. An empty list reaches the
    // last branch, where get(0) throws IndexOutOfBoundsException.
    if (numberOfApps == 1)
    {
      DB_App app = appsToShow.get(0);
      String appName = app.getName();
      body = getString(R.string.V4_Notification_NewApps_Body_Single, appName);
    }
    else if (numberOfApps == 2)
    {
      DB_App app1 = appsToShow.get(0);
      String appName1 = app1.getName();
      DB_App app2 = appsToShow.get(1);
      String appName2 = app2.getName();
      body = getString(R.string.V4_Notification_NewApps_Body_Dual, appName1, appName2);
    }
    else
    {
      DB_App app1 = appsToShow.get(0);
      String appName1 = app1.getName();
      int otherAppsCount = appsToShow.size() - 1;
      body = getString(R.string.V4_Notification_NewApps_Body_Plural, appName1, otherAppsCount);
    }
    String ticker = getString(R.string.V4_Notification_Ticker_App);
    // The badge number is the full app count, not the others count used in the plural body.
    builder.setNumber(appsToShow.size());

    // This overload uses the ticker as both ticker and title; the singular flag is true only for a
    // one-app list.
    setupDefaultNotification(dbNotification.getNotificationSystemId(), builder, notificationBundle, ticker, body,
                             appsToShow.size() == 1, true);

    super.postNotification(dbNotification.getNotificationSystemId(), builder);
  }

  @Override
  protected void onMoreInfoClicked(int notificationId, Bundle notificationBundle, long[] appDbIds)
  {
    sendView(String.format("/v4/PM/Notification/NewApp/MoreInfo/%s", "" + appDbIds.length));
    super.onMoreInfoClicked(notificationId, notificationBundle, appDbIds);
  }

  @Override
  protected void onNotificationClicked(int notificationId, Bundle notificationBundle, long[] appDbIds)
  {
    sendView(String.format("/v4/PM/Notification/NewApp/Clicked/%s", "" + appDbIds.length));
    Bundle bundle = new Bundle();
    bundle.putString("action", "notification_clicked");
    // The analytics event uses the threats-detected name with action notification_clicked, and is
    // logged before the base class handles the click.
    AnalyticsManager.getInstance().logEvent(PermissionsAnalyticsUtils.NOTIFICATION_THREATS_DETECTED, bundle);
    super.onNotificationClicked(notificationId, notificationBundle, appDbIds);
  }

  @Override
  protected void onNotificationCancelled(long[] appDbIds)
  {
    sendView(String.format("/v4/PM/Notification/NewApp/Cancelled/%s", "" + appDbIds.length));
    Bundle bundle = new Bundle();
    bundle.putString("action", "notification_canceled");
    // Same analytics event as a click, with action notification_canceled.
    AnalyticsManager.getInstance().logEvent(PermissionsAnalyticsUtils.NOTIFICATION_THREATS_DETECTED, bundle);
    super.onNotificationCancelled(appDbIds);
  }

  @Override
  protected void onTrustClicked(int notificationId, long[] appDbIds)
  {
    sendView(String.format("/v4/PM/Notification/NewApp/Trusted/%s", "" + appDbIds.length));
    super.onTrustClicked(notificationId, appDbIds);
  }
}
