/*
 * Manages the persistent "live protection" notification, which opens the dashboard when tapped.
 * postNotification posts it only while the live-protection preference is on, reuses the system id
 * of the type's stored record, then saves the record on a background thread.
 * buildNotificationIntent posts nothing; it packs the same content into intent extras for whatever
 * receives that intent. A boolean preference with a one-day expiry lets the "shown" view be sent
 * at most once while the preference holds.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Notification;

public class HandlerV4_LiveProtection extends HandlerV4_SystemNotification implements IntentKeys {
	/**
	 * Records whether the "shown" analytics view was already sent; it is read and set in
	 * postNotification.
	 */
	PreferencesManager.BooleanPreference sentLiveProtection;

	protected HandlerV4_LiveProtection(final NotificationManager manager) {
		super(manager, V4_Notifications.LiveProtection);
		// expires after one day
		this.sentLiveProtection = getManager(V4_PreferencesManager.class).new BooleanPreference("Key_sentLiveProtection", false, 86400000L, V4_PreferencesManager.PreferencesType.Default);
	}

	@Override
	protected void processItemNotification(final int notificationId, final String action, final Bundle notificationBundle) {
		// Only a click is handled, and it does not cancel the notification, which stays in place.
		switch (action) {
			case Action_Click:
				getManager(V4_NotificationManager.class).openDashboard();
				sendView("/v4/PM/Notification/LiveProtection/Clicked");
				break;
		}
	}

	public void postNotification() {
		// Nothing is posted or saved while the feature preference is off.
		if (!getManager(V4_PreferencesManager.class).liveProtectionNotificationState.get()) {
			return;
		}

		// The record may be a fresh one; its system id is still used, and the record is saved
		// below.
		final DB_Notification dbNotification = getDB_Notification();
		final short notificationId = dbNotification.getNotificationSystemId();
		super.postNotification(notificationId, buildNotification(notificationId));
		// The view is sent only on the first post until the preference expires and reads false
		// again.
		if (!sentLiveProtection.get()) {
			sentLiveProtection.set(true);
			sendView("/v4/PM/Notification/LiveProtection");
		}
		// Marked shown after posting; the save then runs off the calling thread.
		dbNotification.notificationShown();
		postOnBackground(new Runnable() {
			@Override
			public void run() {
				storeDB_Notification(dbNotification);
			}
		});

	}

	public void buildNotificationIntent(Intent intent){
		final DB_Notification dbNotification = getDB_Notification();
		final short notificationId = dbNotification.getNotificationSystemId();
		final Bundle notificationBundle = new Bundle();
		final String tickerText = getString(R.string.V4_Notification_LiveProtection_Ticker);
		final String title = getString(R.string.V4_Text__AppName);
		int iconId = R.mipmap.v4_notification_live_white;
		// Builds the same click action that buildNotification attaches, with a random positive
		// short passed to createBasePendingIntent.
		PendingIntent pendingIntent = createBasePendingIntent(notificationId, notificationBundle, Action_Click, BaseManager.getNextRandomPositiveShort());

		dbNotification.notificationShown();
		// Whatever reads this intent must use these exact key strings as they are spelled here.
		intent.putExtra("notificatinoId", notificationId);
		intent.putExtra("ticker", tickerText);
		intent.putExtra("title", title);
		intent.putExtra("smallIcon", iconId);
		intent.putExtra("pendingIntent", pendingIntent);
		postOnBackground(new Runnable() {
			@Override
			public void run() {
				storeDB_Notification(dbNotification);
			}
		});
	}

	public NotificationCompat.Builder buildNotification(final short notificationId) {
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplication());
		final Bundle notificationBundle = new Bundle();
		final String tickerText = getString(R.string.V4_Notification_LiveProtection_Ticker);
		final String title = getString(R.string.V4_Text__AppName);
		setupDefaultViewNotification(builder, tickerText, title, tickerText);
		builder.setSmallIcon(R.mipmap.v4_notification_live_white);
		builder.setContentText(tickerText);
		// Attaches the click action that brings the tap back to processItemNotification as
		// Action_Click.
		addClickNotificationListener(notificationId, builder, notificationBundle);
		builder.setShowWhen(false);
		// Auto-cancel is off, so the notification stays after a tap.
		builder.setAutoCancel(false);
		return builder;
	}

	@Override
	protected void setDefaultPriority(final NotificationCompat.Builder builder) {
		// Uses low priority rather than the background scan's minimum, with the same secret
		// visibility.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			//noinspection WrongConstant
			builder.setPriority(Notification.PRIORITY_LOW);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//noinspection WrongConstant
			builder.setVisibility(Notification.VISIBILITY_SECRET);
		}
	}

	@Override
	protected void setDefaultFlags(final Notification notification) {
		// Adds FLAG_SHOW_LIGHTS to the no-clear flag that the background scan notification also
		// sets.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_NO_CLEAR | 0x40000000;
	}
}
