package com.renlatec.common.notification.device

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.renlatec.common.util.AppContext
import com.renlatec.common.util.log.MPRLog

/**
 * Posts the app's own notifications on the device. A tap opens the app from its launcher activity.
 */
object DeviceNotificationManager {

    private const val TAG = "DeviceNotificationManager"
    const val DEFAULT_CHANNEL_ID = "renlatec_default"
    private const val DEFAULT_CHANNEL_NAME = "General"

    private var nextNotificationId = 1000

    /**
     * Shows a notification that goes away once tapped; each call posts a new one.
     * @return the id the notification was posted under
     */
    @JvmStatic
    fun showDefaultOneTimeNotification(title: CharSequence, description: CharSequence): Int {
        val context = AppContext.get()
        createDefaultChannelIfNeeded(context)

        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent().setPackage(context.packageName)
        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val notificationId = nextFreeNotificationId(context)
        val contentIntent = PendingIntent.getActivity(context, notificationId, launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val notification = NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(description)
            .setStyle(NotificationCompat.BigTextStyle().bigText(description))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        MPRLog.d(TAG, "showDefaultOneTimeNotification() id = $notificationId, title = $title")
        NotificationManagerCompat.from(context).notify(notificationId, notification)
        return notificationId
    }

    private fun createDefaultChannelIfNeeded(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT))
            }
        }
    }

    private fun nextFreeNotificationId(context: Context): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val activeIds = manager.activeNotifications.map { it.id }.toSet()
            while (nextNotificationId in activeIds) nextNotificationId++
        }
        return nextNotificationId++
    }
}
