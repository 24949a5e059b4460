/*
 * Posts one status-bar notification covering every app that gained new permissions, worded by how
 * many apps it covers. The apps' database ids go into the bundle, so HandlerV4_AppsBase can
 * resolve them when the user acts on it. Each action override only records an analytics view path
 * ending in the app count, then defers to the base behaviour.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Notification;

import java.util.List;

public class HandlerV4_AppsAccessNewPermissions extends HandlerV4_AppsBase {
	HandlerV4_AppsAccessNewPermissions(final NotificationManager manager) {
		super(manager, V4_Notifications.AppAccessNewPermissions);
	}

	@Override
	protected void postNotificationImpl(final DB_Notification dbNotification, final List<DB_App> appsToNotify) {
		final int size = appsToNotify.size();
		final long[] appsDBIds = new long[size];
		// Copies the apps' database ids in list order, so the bundle identifies the same apps when
		// an action comes back.
		for (int i = 0; i < appsToNotify.size(); i++) {
			appsDBIds[i] = appsToNotify.get(i).getDbId();
		}
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplication());
		final Bundle notificationBundle = new Bundle();
		notificationBundle.putLongArray(Key_AppsDBIds, appsDBIds);
		// The list must not be empty, or get(0) throws; the base class returns early on empty
		// input before reaching here.
		final DB_App firstApp = appsToNotify.get(0);
		String bodyText;
		// Picks the wording by count, e.g. apps A, B, C and D give the plural text with "A" and 3
		// remaining apps.
		if (appsToNotify.size() == 1) {
			bodyText = getString(R.string.V4_Notification_NewPermission_Body_Single, firstApp.getName());
		} else if (appsToNotify.size() == 2) {
			bodyText = getString(R.string.V4_Notification_NewPermission_Body_Dual, firstApp.getName(), appsToNotify.get(1).getName());
		} else {
			bodyText = getString(R.string.V4_Notification_NewPermission_Body_Plural, firstApp.getName(), appsToNotify.size() - 1);
		}
		final String ticker = getString(R.string.V4_Notification_Ticker_App);
		// The count shown on the notification is the total number of apps, including the first one
		// named in the text.
		builder.setNumber(appsToNotify.size());
		// Reuses the stored record's system id; the single-app flag is true only when exactly one
		// app is listed.
		setupDefaultNotification(dbNotification.getNotificationSystemId(), builder, notificationBundle, ticker, bodyText, appsToNotify.size() == 1, true);
		// With three apps, for example, the path ends in "/NewPermissions/3".
		sendView(String.format("/v4/PM/Notification/NewPermissions/%s", size + ""));
		super.postNotification(dbNotification.getNotificationSystemId(), builder);
	}

	@Override
	protected void onTrustClicked(final int notificationId, final long[] appsDBIds) {
		// Each action override logs a view path tagged with the number of ids in the bundle before
		// running the base action.
		sendView(String.format("/v4/PM/Notification/NewPermissions/Trusted/%s", appsDBIds.length + ""));
		super.onTrustClicked(notificationId, appsDBIds);
	}

	@Override
	protected void onNotificationClicked(final int notificationId, final Bundle notificationBundle, final long[] appsDBIds) {
		sendView(String.format("/v4/PM/Notification/NewPermissions/Clicked/%s", appsDBIds.length + ""));
		super.onNotificationClicked(notificationId, notificationBundle, appsDBIds);
	}

	@Override
	protected void onMoreInfoClicked(final int notificationId, final Bundle notificationBundle, final long[] appsDBIds) {
		sendView(String.format("/v4/PM/Notification/NewPermissions/MoreInfo/%s", appsDBIds.length + ""));
		super.onMoreInfoClicked(notificationId, notificationBundle, appsDBIds);
	}

	@Override
	protected void onNotificationCancelled(final long[] appsDBIds) {
		sendView(String.format("/v4/PM/Notification/NewPermissions/Cancelled/%s", appsDBIds.length + ""));
		super.onNotificationCancelled(appsDBIds);
	}
}
