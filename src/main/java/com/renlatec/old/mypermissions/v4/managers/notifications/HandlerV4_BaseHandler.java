/*
 * Base for V4 handlers that keep one persisted notification record per notification type, found
 * through an integer preference keyed by the type's storage key, where -1 means no record.
 * getDB_Notification loads the record that preference names or builds a fresh, unsaved one.
 * storeDB_Notification saves the record and writes its db id back to the preference, and
 * deleteDB_Notification clears the preference and removes the saved row.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import androidx.annotation.NonNull;

import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Notification;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

public abstract class HandlerV4_BaseHandler extends NotificationManager.BaseNotificationHandler {
	@NonNull
	protected final V4_Notifications notificationType;

	protected HandlerV4_BaseHandler(final NotificationManager manager, final V4_Notifications notificationType) {
		super(manager);
		this.notificationType = notificationType;
	}

	protected void storeDB_Notification(final DB_Notification dbNotification) {
		final PreferencesManager.IntegerPreference dbNotificationIdPreference = getNotificationDbIdPreference();
		getManager(V4_StorageManager.class).insertOrUpdateNotifications(dbNotification);
		// The preference is written after the save, so it holds the id the record has once saved.
		dbNotificationIdPreference.set((int) dbNotification.getDbId());
	}

	protected void deleteDB_Notification() {
		DB_Notification dbNotification = getDB_Notification();
		// The preference is cleared first, so hasActiveNotification becomes false even when the
		// record was never saved (db id -1) and no row is deleted.
		getNotificationDbIdPreference().delete();
		if (dbNotification.getDbId() == -1) {
			return;
		}

		// The crash-log call is wrapped in a try, so a failure in it cannot stop the deletion that
		// follows.
		try {
			sendCrashlyticsLog("deleting notification:%d", this.notificationType.dbType);
		} catch (Exception e) {
			sendCrashlyticsLog("failed to delete notification");
		}

		getManager(V4_StorageManager.class).deleteNotification(dbNotification);
	}

	protected final boolean hasActiveNotification() {
		return getNotificationDbIdPreference().get() != -1;
	}

	private PreferencesManager.IntegerPreference getNotificationDbIdPreference() {
		return getManager(V4_PreferencesManager.class).new IntegerPreference(this.notificationType.storageKey, -1);
	}

	public final void cancelNotification() {
		// getDB_Notification never returns null, so this always cancels the system notification
		// under the record's id and then removes the record.
		final DB_Notification dbNotification = getDB_Notification();
		if (dbNotification == null) {
			return;
		}

		cancelNotification(dbNotification.getNotificationSystemId());
		deleteDB_Notification();
	}

	@NonNull
	protected DB_Notification getDB_Notification() {
		final int dbNotificationId = getNotificationDbIdPreference().get();
		DB_Notification dbNotification;
		// -1 is the preference default, meaning no record has been stored for this type.
		if (dbNotificationId == -1) {
			dbNotification = null;
		} else {
			dbNotification = getManager(V4_StorageManager.class).getNotificationById(dbNotificationId);
		}
		// Also covers a stored id whose row no longer exists. The fresh record gets this handler's
		// type and is initialised, but it is not saved until storeDB_Notification.
		if (dbNotification == null) {
			dbNotification = new DB_Notification();
			dbNotification.setType(this.notificationType.dbType);
			dbNotification.init();
		}

		try {
			sendCrashlyticsLog("getting notification:%d", this.notificationType.dbType);
		} catch (Exception e) {
			sendCrashlyticsLog("failed to get notification dbType");
		}

		return dbNotification;
	}
}
