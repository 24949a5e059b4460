/*
 * Handles the "new app with alternatives" type by launching a full activity for each app instead
 * of posting a status-bar entry, with the recommendation policy rather than the default
 * notifications policy governing it. Each app is detached from its notification system id before
 * its activity starts, and all of them are saved in one batch on a background thread.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import android.content.Intent;

import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;
import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;
import com.renlatec.old.mypermissions.v4.activities.MP4NotificationActivity;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Notification;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

import java.util.List;

public class HandlerV4_AppWithAlternatives extends HandlerV4_AppsBase implements IntentKeys {
	public HandlerV4_AppWithAlternatives(final NotificationManager manager) {
		super(manager, V4_Notifications.NewAppWithAlternatives);
	}

	@Override
	protected PreferencesManager.PreferenceEnum<NotificationPolicy> getNotificationsPolicy() {
		// Replaces the base policy choice, so the recommendation preference decides the interval
		// that _postNotificationImpl checks before this handler runs.
		return getManager(V4_PreferencesManager.class).recommendationPolicy;
	}

	@Override
	protected void postNotificationImpl(final DB_Notification dbNotification, final List<DB_App> appsToNotify) {
		for (DB_App dbApp : appsToNotify) {
			// -1 unlinks the app, so it no longer matches getAppsByNotificationSystemId lookups
			// for the stored record's system id.
			dbApp.setNotificationSystemId(-1);
			final Intent intent = new Intent(getApplication(), MP4NotificationActivity.class);
			// NEW_TASK is needed because the activity is started from the application context, not
			// from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Key_AppDBId, dbApp.getDbId());
			intent.putExtra(Key_NotificationType, V4_Notifications.NewAppWithAlternatives.ordinal());
			getApplication().startActivity(intent);
		}
		postOnBackground(new Runnable() {
			@Override
			public void run() {
				// Persists the -1 links for every app at once, off the calling thread.
				getManager(V4_StorageManager.class).insertOrUpdateApps(Tools.toArray(appsToNotify, DB_App.class));
			}
		});
	}
}
