/*
 * Schedules and tracks the reminder notification that leads users to the Mp3 upgrade screen.
 * postNotification throttles by the time since the last show and by the shown count. It then posts
 * after a five-second delay on a background thread, incrementing and storing the count when the
 * post fires. Clicks open the upgrade screen and dismissals are logged. cancelUpgradeNotification,
 * called from the upgrade fragment, drops a pending post and cancels the notification.
 */
package com.renlatec.old.mypermissions.v4.ui.upgrade;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Notification;
import com.renlatec.old.mypermissions.v4.managers.notifications.HandlerV4_SystemNotification;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_Notifications;

public class HandlerV4_UpgradeFromMp3 extends HandlerV4_SystemNotification implements IntentKeys {

    private static final String NotificationIdKey = "UpgradeFromMp3_NotificationId";
    /**
     * Holds the delayed post while it waits, so cancelUpgradeNotification can remove it; it is set
     * back to null when the post runs or is cancelled.
     */
    private Runnable postNotification;

    public HandlerV4_UpgradeFromMp3(V4_NotificationManager notificationManager) {
        super(notificationManager, V4_Notifications.UpgradeFromMp3);
    }

    @Override
    protected void processItemNotification(int notificationId, String action, Bundle extras) {
        DB_Notification notification = getDB_Notification();

        // Both actions log the current shown count, and only a click opens the upgrade screen;
        // other actions are ignored.
        switch (action) {
            case "Action_NotificationCancelled": {
                sendView(String.format("/v4/PM/Notification/UpgradeFromMp3/Cancelled/%s", "" + notification.getShownCount()));
                break;
            }
            case "Action_Click":
                sendView(String.format("/v4/PM/Notification/UpgradeFromMp3/Clicked/%s",
                        "" + notification.getShownCount()));

                getManager(V4_NotificationManager.class).openUpgradeFromMp3();
                break;
        }
    }

    public void postNotification() {
        final DB_Notification notification = getDB_Notification();
        // Minimum gap since the last show: 3 minutes in debug, otherwise 1000*60*60*24*3 =
        // 259,200,000 ms, which is three days.
        long durationBetweenLast3Notifications = isDebug() ? (1000 * 60 * 3) : (1000 * 60 * 60 * 24) * 3;


        if (notification.wasShownInTheLast(durationBetweenLast3Notifications)) {
            logDebug("Notification will not be shown - TOO SOON");
            return;
        }

        final int lastTime = isDebug() ? 5 : 2;
        // Posting stops once the count exceeds lastTime: in release, counts of 0, 1 and 2 still
        // post, but a count of 3 does not.
        if (notification.getShownCount() > lastTime) {
            logDebug("Notification will not be shown - TOO MANY TIMES");
            return;
        }

        // Everything seems ok, post the notification.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplication());

        final Bundle extras = new Bundle();
        setupDefaultViewNotification(builder, getString(R.string.V4_Notification_UpgradeFromMp3_Ticker),
                getString(R.string.V4_Notification_UpgradeFromMp3_Title),
                getString(R.string.V4_Notification_UpgradeFromMp3_Body));

        // The stored system id is used for the click and delete listeners, for posting and for
        // cancelNotification.
        final short notificationId = notification.getNotificationSystemId();
        addDeleteNotificationListener(notificationId,builder, extras);
        addClickNotificationListener(notificationId, builder, extras);

        postNotification = new Runnable() {

            @Override
            public void run() {
                postNotification = null;
                notification.notificationShown();

                sendView(String.format("/v4/PM/Notification/UpgradeFromMp3/%s",
                        "" + notification.getShownCount()));

                // The post that brings the count to lastTime is made ongoing, so in release the
                // second shown notification is ongoing.
                if ( notification.getShownCount() == lastTime )
                {
                    builder.setOngoing(true);
                }

                postNotification(notificationId, builder);
                storeDB_Notification(notification);
            }

        };

        builder.setAutoCancel(false);
        // The post is delayed by 5000 ms, and the count is incremented only when the runnable
        // actually runs.
        postOnBackground(postNotification, 5000);
    }

    /**
     * Takes back one shown count (never below zero) unless a pending post is dropped instead, and
     * cancels the visible reminder. The record is stored off the UI thread.
     */
    public final void cancelUpgradeNotification()
    {
        final DB_Notification notification = getDB_Notification();
        if ( notification == null )
        {
            return ;
        }

        int shownCount = notification.getShownCount()-1;
        // A pending post had not yet incremented the count, so it is only dropped; otherwise the
        // visible show is taken back.
        if ( postNotification == null )
        {
            notification.setShownCount(shownCount < 0 ? 0 : shownCount );
        }
        else
        {
            logInfo("Cancel notification - Runnable");
            removeFromOnBackground(postNotification);
            postNotification = null;
        }

        logInfo("Cancel notification - Notification Id");
        cancelNotification(notification.getNotificationSystemId());

        postOnBackground(new Runnable() {
            @Override
            public void run() {
                storeDB_Notification(notification);
            }
        });

    }

    /**
     * Deletes the stored notification record.
     */
    public void DEBUG_clearNotificationId() {
        deleteDB_Notification();
    }



}
