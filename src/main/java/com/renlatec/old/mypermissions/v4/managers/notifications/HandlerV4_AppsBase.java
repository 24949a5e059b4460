/*
 * Shared base for notifications that group several apps under one persisted notification record,
 * linking each app to the record's system id. postNotification links and saves the given apps and
 * merges in apps already linked. postNotificationIfNeeded re-posts the linked apps later, unless
 * the policy is AsItHappens. Both routes go through _postNotificationImpl, which throttles by the
 * policy interval, marks the record shown, lets the subclass build the notification and then
 * stores the record. A user action runs an overridable hook, after which every app in the bundle
 * is unlinked and the record deleted.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import android.os.Bundle;

import com.renlatec.common.mypermissions.core.exceptions.BadImplementationException;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;
import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Notification;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class HandlerV4_AppsBase extends HandlerV4_SystemNotification {
	HandlerV4_AppsBase(final NotificationManager manager, final V4_Notifications notificationType) {
		super(manager, notificationType);
	}

	@Override
	protected final void processItemNotification(final int notificationId, final String action, final Bundle notificationBundle) {
		// The ids are those a subclass put in the bundle when it posted.
		final long[] appsDBIds = notificationBundle.getLongArray(Key_AppsDBIds);
		switch (action) {
			case Action_NotificationCancelled:
				onNotificationCancelled(appsDBIds);
				break;
			case Action_Click:
				onNotificationClicked(notificationId, notificationBundle, appsDBIds);
				break;
			case Action_MoreInfo:
				onMoreInfoClicked(notificationId, notificationBundle, appsDBIds);
				break;
			case Action_Trust:
				onTrustClicked(notificationId, appsDBIds);
				break;
		}
		// Runs after every action, unknown ones included, so the apps are released and the record
		// removed whichever hook ran.
		unlinkApps(appsDBIds);
	}

	/**
	 * Sets each app's link to -1 and saves the apps on the storage manager's background thread;
	 * the record itself is deleted at once on the calling thread.
	 */
	protected void unlinkApps(final long[] appsDBIds) {
		final V4_StorageManager manager = getManager(V4_StorageManager.class);
		final DB_App[] apps = manager.getAppsBy(appsDBIds);
		for (DB_App dbApp : apps) {
			dbApp.setNotificationSystemId(-1);
		}
		manager.postOnBackground(new Runnable() {
			@Override
			public void run() {
				manager.insertOrUpdateApps(apps);
			}
		});
		deleteDB_Notification();
	}

	protected void onMoreInfoClicked(final int notificationId, final Bundle notificationBundle, final long[] appsDBIds) {
		openAppsListScreenAndCleanup(notificationBundle, notificationId);
	}

	protected void onNotificationClicked(final int notificationId, final Bundle notificationBundle, final long[] appsDBIds) {
		MPRLog.d(TAG, "onNotificationClicked() called with: notificationId = [" + notificationId + "], notificationBundle = [" + notificationBundle
				+ "], appDbIds = [" + appsDBIds + "]");
		openAppsListScreenAndCleanup(notificationBundle, notificationId);
	}

	/**
	 * Marks the apps trusted, then cancels the notification; unlinking follows back in
	 * processItemNotification.
	 */
	protected void onTrustClicked(final int notificationId, final long[] appsDBIds) {
		final V4_StorageManager manager = getManager(V4_StorageManager.class);
		final DB_App[] apps = manager.getAppsBy(appsDBIds);
		manager.trustApps(apps);
		cancelNotification(notificationId);
	}

	private void openAppsListScreenAndCleanup(final Bundle notificationBundle, final int notificationId) {
		MPRLog.d(TAG, "openAppsListScreenAndCleanup() called with: notificationBundle = [" + notificationBundle + "], notificationId = [" + notificationId + "]");
		// Passes the original bundle and the type's ordinal, so the screen receives the same app
		// ids and knows which notification type opened it.
		getManager(V4_NotificationManager.class).openAppsListScreen(notificationBundle, notificationType.ordinal());
		cancelNotification(notificationId);
		closeNotificationPanel();
	}

	/**
	 * No-op by default; subclasses override it to react to a dismissal.
	 */
	protected void onNotificationCancelled(final long[] appsDBIds) {
	}

	// region Post Notification

	public final void postNotificationIfNeeded() {
		MPRLog.d(TAG, "postNotificationIfNeeded() called");
		// Returns early, in this order: when the policy is AsItHappens, when no record id is
		// stored, when the record's three-minute interval has not passed, or when no app is still
		// linked.
		final NotificationPolicy policy = getNotificationsPolicy().get();
		if (policy == NotificationPolicy.AsItHappens) {
			logDebug("No notifications to show: policy == NotificationPolicy.AsItHappens");
			return;
		}
		// hasActiveNotification only checks the stored preference, so this check runs before
		// getDB_Notification, which would otherwise build a fresh unsaved record.
		if (!hasActiveNotification()) {
			logDebug("No notifications to show: !hasActiveNotification()");
			return;
		}
		final DB_Notification dbNotification = getDB_Notification();
		logDebug("NotificationDbId: " + dbNotification.getDbId());
		// three minutes
		if (!dbNotification.isIntervalPassed(180000L)) {
			logDebug("No notifications to show: !dbNotification.isIntervalPassed(3 * Tools.Minute)");
			return;
		}
		// Apps still carrying this system id were linked by an earlier postNotification and have
		// not yet been released by a user action.
		final short notificationId = dbNotification.getNotificationSystemId();
		final DB_App[] unhandledAppsToNotify = getManager(V4_StorageManager.class).getAppsByNotificationSystemId(notificationId);
		MPRLog.d(TAG, "HandlerV4_AppsBase: postNotificationIfNeeded: unhandledAppsToNotify=" + unhandledAppsToNotify);

		if (unhandledAppsToNotify.length == 0) {
			logDebug("No notifications to show: unhandledAppsToNotify.length == 0");
			return;
		}
		logDebug("WE HAVE notifications to show!!!");
		_postNotificationImpl(dbNotification, Arrays.asList(unhandledAppsToNotify));
	}

	public final void postNotification(final DB_App... newApps) {
		MPRLog.d(TAG, "postNotification() called with: newApps = [" + Arrays.toString(newApps) + "]");
		// An empty call is treated as a programming error: it throws in debug builds and is
		// silently ignored otherwise.
		if (newApps.length == 0) {
			if (isDebug()) {
				throw new BadImplementationException("No apps send to post notification: " + getClass().getSimpleName());
			} else {
				return;
			}
		}
		final DB_Notification dbNotification = getDB_Notification();
		final short notificationSystemId = dbNotification.getNotificationSystemId();
		// Holds the new apps' ids so that linked apps loaded back from storage aren't added a
		// second time.
		final Set<String> newAppIds = new TreeSet<>();
		final List<DB_App> appsToNotify = new ArrayList<>();
		for (DB_App dbApp : newApps) {
			dbApp.setNotificationSystemId(notificationSystemId);
			appsToNotify.add(dbApp);
			newAppIds.add(dbApp.getAppId());
		}
		// The new apps are saved before the lookup, so the lookup returns them too; the id set
		// filters them out. Example: new [B], already linked [A], lookup returns [A, B], so
		// appsToNotify becomes [B, A].
		getManager(V4_StorageManager.class).insertOrUpdateApps(newApps);
		final DB_App[] appsByNotificationSystemId = getManager(V4_StorageManager.class).getAppsByNotificationSystemId(notificationSystemId);
		for (DB_App dbApp : appsByNotificationSystemId) {
			if (!newAppIds.contains(dbApp.getAppId())) {
				appsToNotify.add(dbApp);
			}
		}
		_postNotificationImpl(dbNotification, appsToNotify);
	}

	private void _postNotificationImpl(final DB_Notification dbNotification, final List<DB_App> appsToNotify) {
		MPRLog.d(TAG, "_postNotificationImpl() called with: dbNotification = [" + dbNotification + "], appsToNotify = [" + appsToNotify + "]");
		// When throttled, nothing is posted, but the apps saved above stay linked, so a later post
		// includes them.
		if (!dbNotification.isIntervalPassed(getNotificationsPolicy().get().getNotificationInterval())) {
			logDebug("_postNotificationImpl: !dbNotification.isIntervalPassed(policy.appsNotificationInterval)");
			return;
		}
		// The record is marked shown before the subclass posts and stored afterwards, so the saved
		// record and the preference reflect this showing.
		dbNotification.notificationShown();
		postNotificationImpl(dbNotification, appsToNotify);
		storeDB_Notification(dbNotification);
	}

	/**
	 * Subclass hook that builds and posts the actual notification; the default does nothing.
	 */
	protected void postNotificationImpl(final DB_Notification dbNotification, final List<DB_App> appsToNotify) {
	}

	protected PreferencesManager.PreferenceEnum<NotificationPolicy> getNotificationsPolicy() {
		return getManager(V4_PreferencesManager.class).notificationsPolicy;
	}

	// endregion
}
