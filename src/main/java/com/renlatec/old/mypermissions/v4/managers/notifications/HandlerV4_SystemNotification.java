/*
 * Shared base for the tray notifications, giving subclasses helpers that style a
 * NotificationCompat.Builder and attach pending intents for tap, dismissal, and trust or more-info
 * action buttons. Each intent carries the caller's bundle and an action constant from
 * NotificationActions, which comes back to processItemNotification; the default implementation
 * here ignores it. setupDefaultNotification combines styling with the tap and dismissal intents.
 * Subclasses call super.postNotification once the builder is complete.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;
import com.renlatec.old.mypermissions.ui.BaseManager;

/** Adds custom helpers for system notifications */
public abstract class HandlerV4_SystemNotification extends HandlerV4_BaseHandler implements NotificationActions
{
  protected HandlerV4_SystemNotification(NotificationManager notificationManager,
                                         V4_Notifications storedNotificationType)
  {
    super(notificationManager, storedNotificationType);
  }

  @Override
  protected void processItemNotification(int notificationId, String action, Bundle notificationBundle)
  {
    // by default nothing to do
  }

  /**
   * The ticker is always set; a null title or body is skipped. The body is set only through
   * BigTextStyle, not as content text.
   */
  protected void setupDefaultViewNotification(NotificationCompat.Builder builder, String ticker, String title,
                                              String body)
  {
    builder.setSmallIcon(R.drawable.renlatec_ic_notification);
    // The accent colour comes from a resource, so every notification styled through this helper
    // shares it.
    builder.setColor(getResources().getColor(R.color.V4_BG_Red_Notification));
    builder.setTicker(ticker);
    if (title != null)
    {
      builder.setContentTitle(title);
    }
    if (body != null)
    {
      builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
    }
  }

  protected void addTrustActionButton(int notificationId, NotificationCompat.Builder builder,
                                      Bundle notificationBundle)
  {
    // Each action button and the content intent draw a fresh random positive short as the last
    // argument to createBasePendingIntent, while the delete intent passes no such value.
    PendingIntent trustIntent = createBasePendingIntent(notificationId, notificationBundle, Action_Trust,
                                                        BaseManager.getNextRandomPositiveShort());
    builder.addAction(R.drawable.v4_ic_general__trust, getString(R.string.V4_Text__TRUST), trustIntent);
  }

  protected void addMoreInfoActionButton(int notificationId, NotificationCompat.Builder builder,
                                         Bundle notificationBundle)
  {
    PendingIntent moreInfoIntent = createBasePendingIntent(notificationId, notificationBundle, Action_MoreInfo,
                                                           BaseManager.getNextRandomPositiveShort());
    builder.addAction(R.drawable.v4_ic_notification_more_info, getString(R.string.V4_Text__MOREINFO), moreInfoIntent);
  }

  protected void addClickNotificationListener(int notificationId, NotificationCompat.Builder builder,
                                              Bundle notificationBundle)
  {
    builder.setContentIntent(createBasePendingIntent(notificationId, notificationBundle, Action_Click,
                                                     BaseManager.getNextRandomPositiveShort()));
  }

  protected void addDeleteNotificationListener(int notificationId, NotificationCompat.Builder builder,
                                               Bundle notificationBundle)
  {
    // Dismissing the notification delivers Action_NotificationCancelled with the same bundle.
    builder.setDeleteIntent(createDeleteIntent(notificationId, notificationBundle, Action_NotificationCancelled));
  }

  protected void setupDefaultNotification(int notificationId, NotificationCompat.Builder builder,
                                          Bundle notificationBundle, String message, String body,
                                          boolean usesSingularMessage, boolean showMoreInfoButton)
  {
    // The single message serves as both ticker and title.
    setupDefaultNotification(notificationId, builder, notificationBundle, message, message, body, usesSingularMessage,
                             showMoreInfoButton);
  }

  protected void setupDefaultNotification(int notificationId, NotificationCompat.Builder builder,
                                          Bundle notificationBundle, String ticker, String title, String body,
                                          boolean usesSingularMessage, boolean showMoreInfoButton)
  {
    // Click and delete intents are both attached here, so subclasses using this need not wire them
    // separately.
    setupDefaultViewNotification(builder, ticker, title, body);
    addClickNotificationListener(notificationId, builder, notificationBundle);
    addDeleteNotificationListener(notificationId, builder, notificationBundle);
  }
}
