/*
 * Stand-in for org.mozilla.focus.session.NotificationSessionObserver of the Focus browser module,
 * whose source is not in the tree. While sessions are open it shows the host app's notification
 * that erases the browsing history when tapped.
 */
package org.mozilla.focus.session;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import mozilla.components.browser.session.Session;
import mozilla.components.browser.session.SessionManager;

import org.mozilla.focus.FocusApplicationWrapper;
import org.mozilla.focus.R;
import org.mozilla.focus.activity.MainActivity;

public class NotificationSessionObserver implements SessionManager.Observer {

    public static final String CHANNEL_ID = "browsing-session";
    public static final int NOTIFICATION_ID = 83;

    private final Context context;

    public NotificationSessionObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onSessionAdded(Session session) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.browser_notification_channel), NotificationManager.IMPORTANCE_MIN));
        }
        Intent erase = new Intent(context, MainActivity.class).setAction(MainActivity.ACTION_ERASE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(FocusApplicationWrapper.INSTANCE.getNotificationLogo())
                .setContentTitle(FocusApplicationWrapper.INSTANCE.getNotificationTitle())
                .setContentText(context.getString(R.string.browser_notification_erase_text))
                .setContentIntent(PendingIntent.getActivity(context, 0, erase,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true)
                .build());
    }

    @Override
    public void onAllSessionsRemoved() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
