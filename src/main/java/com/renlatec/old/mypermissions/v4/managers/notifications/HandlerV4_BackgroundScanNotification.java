/*
 * Builds and posts the ongoing notification shown by a service during background scans, at minimal
 * priority and, on Android O and later, on its own silent channel. postNotification hands a fixed
 * id, the builder, the service and the channel name to the base class.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.Service;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;

public class HandlerV4_BackgroundScanNotification extends HandlerV4_SystemNotification implements IntentKeys {
	private static final String NOTIFICATION_CHANNEL = "MyPermissionsBackgroundScan";
	/**
	 * A fixed id rather than one taken from a stored record, so every post targets the same system
	 * notification.
	 */
	private static final short NOTIFICATION_ID = 4097;

	protected HandlerV4_BackgroundScanNotification(final NotificationManager manager) {
		super(manager, V4_Notifications.BackgroundScan);
	}

	public void postNotification(final Service service) {
		super.postNotification(NOTIFICATION_ID, buildNotification(), service, NOTIFICATION_CHANNEL);
	}

	public NotificationCompat.Builder buildNotification() {
		final NotificationCompat.Builder builder = getBuilder();
		final String msg = getString(R.string.V4_Notification_BackgroundScan_Ticker);
		// No title is passed; the same message fills both the ticker and the text slots.
		setupDefaultViewNotification(builder, msg, null, msg);
		builder.setSmallIcon(R.drawable.renlatec_ic_notification_background);
		builder.setContentText(msg);
		builder.setShowWhen(false);
		// Auto-cancel is off, so tapping the notification does not dismiss it.
		builder.setAutoCancel(false);
		return builder;
	}

	@Override
	protected void setDefaultPriority(final NotificationCompat.Builder builder) {
		// Minimum priority and secret visibility, each applied only on platform versions that have
		// the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			//noinspection WrongConstant
			builder.setPriority(Notification.PRIORITY_MIN);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//noinspection WrongConstant
			builder.setVisibility(Notification.VISIBILITY_SECRET);
		}
	}

	@Override
	protected void setDefaultFlags(final Notification notification) {
		// The OR keeps any flags set earlier; FLAG_NO_CLEAR keeps the entry when the user clears
		// all notifications.
		notification.flags |= Notification.FLAG_NO_CLEAR | 0x40000000;
	}

	protected NotificationCompat.Builder getBuilder() {
		// Channels are required from O on. The channel is created on every build; for an existing
		// id the platform keeps the channel and the user's importance setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final String channelName = getString(R.string.V4_BackgroundScan_Notification_Channel_Name);
			final String channelDescription = getString(R.string.V4_BackgroundScan_Notification_Channel_Description);
			// IMPORTANCE_NONE, together with lights and vibration being off, keeps the channel
			// silent.
			final int importance = android.app.NotificationManager.IMPORTANCE_NONE;
			final NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL, channelName, importance);
			notificationChannel.setDescription(channelDescription);
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			//noinspection ConstantConditions
			super.getSystemNotificationManager().createNotificationChannel(notificationChannel);
			return new NotificationCompat.Builder(getApplication(), notificationChannel.getId());
		} else {
			return new NotificationCompat.Builder(getApplication());
		}
	}
}
