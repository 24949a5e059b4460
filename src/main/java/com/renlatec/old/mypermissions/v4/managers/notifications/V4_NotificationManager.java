/*
 * Posts and cancels the app's V4 notifications and opens the screens they lead to. init registers
 * one handler object per notification kind; each notify, cancel and post-if-needed method then
 * fetches a handler by its class through getNotificationHandler and delegates to it. The open
 * methods build intents that carry the V4_Notifications ordinal under "Key_NotificationType" and
 * start activities from the application context. UninstallUnsafeAppModel pairs an unsafe app with
 * the apps that triggered its uninstall notification.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.TaskStackBuilder;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.mypermissions.views.activities.MyPermissionsMainAppListActivity;
import com.renlatec.mypermissions.views.activities.MyPermissionsNotificationAppListActivity;
import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.v4.activities.MP4Activity;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.ui.upgrade.HandlerV4_UpgradeFromMp3;

public class V4_NotificationManager extends NotificationManager {

    public V4_NotificationManager() {
        // Hands the matching receiver class to the base manager; V4_NotificationReceiver names
        // this class in turn, so the two stay paired.
        super(V4_NotificationReceiver.class);
    }

    @Override
    protected void init() {
        // The base setup runs before the handlers below are registered.
        super.init();
        // Each handler receives this manager, and the notify, cancel and post methods later look
        // handlers up by these same classes.
        addNotificationProcessor(new HandlerV0_DebugNotification(this));
        addNotificationProcessor(new HandlerV4_LoginExpired(this));
        addNotificationProcessor(new HandlerV4_UpgradeFromMp3(this));
        addNotificationProcessor(new HandlerV4_AppsAccessNewPermissions(this));
        addNotificationProcessor(new HandlerV4_NewAppsWithoutAlternatives(this));
        addNotificationProcessor(new HandlerV4_UninstallUnsafeApp(this));
        addNotificationProcessor(new HandlerV4_AppWithAlternatives(this));
        addNotificationProcessor(new HandlerV4_UpgradeMandatory(this));
        addNotificationProcessor(new HandlerV4_LiveProtection(this));
        addNotificationProcessor(new HandlerV4_BackgroundScanNotification(this));
        addNotificationProcessor(new HandlerV4_WhatsNew(this));
    }

    public void notifyLiveProtectionEnabled() {
        getNotificationHandler(HandlerV4_LiveProtection.class).postNotification();
    }

    public void notifyUpgradeMandatory() {
        getNotificationHandler(HandlerV4_UpgradeMandatory.class).postNotification();
    }

    public void notifyUpgradeFromMp3() {
        getNotificationHandler(HandlerV4_UpgradeFromMp3.class).postNotification();
    }

    public void notifyWhatsNew() {
        getNotificationHandler(HandlerV4_WhatsNew.class).postNotification();
    }

    public void notifyNewApps(DB_App... apps) {
        MPRLog.d(TAG, "notifyNewApps() called with: apps = [" + apps + "]");
        getNotificationHandler(HandlerV4_NewAppsWithoutAlternatives.class).postNotification(apps);
    }

    public void notifyUninstallUnsafeApp(UninstallUnsafeAppModel... unsafeAppsToUninstall) {
        MPRLog.d(TAG, "notifyUninstallUnsafeApp() called with: unsafeAppsToUninstall = [" + unsafeAppsToUninstall + "]");
        // Posts one notification per app and trigger pair. For example, two models with 3 and 1
        // triggers give 4 posts, and a model with no triggers posts nothing.
        for (UninstallUnsafeAppModel appModel : unsafeAppsToUninstall) {
            for (DB_App alternativeTrigger : appModel.alternativeTriggers) {
                getNotificationHandler(HandlerV4_UninstallUnsafeApp.class).postNotification(appModel.app, alternativeTrigger);
            }
        }
    }

    public void notifyAppsWithAlternatives(DB_App... appsWithAlternatives) {
        MPRLog.d(TAG, "notifyAppsWithAlternatives() called with: appsWithAlternatives = [" + appsWithAlternatives + "]");
        getNotificationHandler(HandlerV4_AppWithAlternatives.class).postNotification(appsWithAlternatives);
    }

    public void notifyLoginExpired(DB_Account expiredAccount) {
        MPRLog.d(TAG, "notifyLoginExpired() called with: account = [" + expiredAccount + "]");
        getNotificationHandler(HandlerV4_LoginExpired.class).postNotification(expiredAccount);
    }

    public void notifyNewPermissionRequest(DB_App... apps) {
        MPRLog.d(TAG, "notifyNewPermissionRequest() called with: apps = [" + apps + "]");
        getNotificationHandler(HandlerV4_AppsAccessNewPermissions.class).postNotification(apps);
    }

    /**
     * A single app's details go through the same list screen as a one-element id array, typed as
     * NewAppWithoutAlternatives.
     */
    public void openAppDetailsScreen(DB_App app) {
        Bundle bundle = new Bundle();
        bundle.putLongArray("Key_AppsDBIds", new long[]{app.getDbId()});
        openAppsListScreen(bundle, V4_Notifications.NewAppWithoutAlternatives.ordinal());
    }

    /**
     * Builds a two-level back stack with the main app list under the notification list, so Back
     * from the notification list lands on the main list instead of leaving the app.
     */
    public void openAppsListScreen(Bundle notificationBundle, int notificationType) {
        MPRLog.d(TAG, "openAppsListScreen() called with: notificationBundle = [" + notificationBundle + "], notificationType = [" + notificationType + "]");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplication());
        Intent rootIntent = new Intent(getApplication(), MyPermissionsMainAppListActivity.class);
        rootIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        stackBuilder.addNextIntent(rootIntent);

        Intent finalIntent = new Intent(getApplication(), MyPermissionsNotificationAppListActivity.class);
        finalIntent.putExtra("Key_NotificationType", notificationType);
        // The bundle is merged after the type extra, so a "Key_NotificationType" entry in the
        // bundle replaces the type passed in.
        finalIntent.putExtras(notificationBundle);
        stackBuilder.addNextIntent(finalIntent);

        stackBuilder.startActivities();
    }

    /**
     * NEW_TASK is required because the intent is started from the application context rather than
     * an activity. SINGLE_TOP, without CLEAR_TOP, reuses an instance only when it is already on
     * top.
     */
    protected final Intent createNotificationIntent(Class<? extends BaseActivity> activityClass, int notificationType) {
        Intent finalIntent = new Intent(getApplication(), activityClass);
        finalIntent.putExtra("Key_NotificationType", notificationType);
        finalIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return finalIntent;
    }

    /**
     * Opens the main list directly, with no back stack. CLEAR_TOP brings an existing instance
     * forward and drops the activities above it.
     */
    public void openLoginScreen(Bundle notificationBundle) {
        MPRLog.d(TAG, "openLoginScreen() called with: notificationBundle = [" + notificationBundle + "]");
        Intent finalIntent = new Intent(getApplication(), MyPermissionsMainAppListActivity.class);
        finalIntent.putExtra("Key_NotificationType", V4_Notifications.LoginExpired.ordinal());
        finalIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finalIntent.putExtras(notificationBundle);
        getApplication().startActivity(finalIntent);
    }

    public void openDashboard() {
        Intent finalIntent = createNotificationIntent(MP4Activity.class, V4_Notifications.LiveProtection.ordinal());
        getApplication().startActivity(finalIntent);
    }

    public void openUpgradeFromMp3() {
        Intent finalIntent = createNotificationIntent(MP4Activity.class, V4_Notifications.UpgradeFromMp3.ordinal());
        getApplication().startActivity(finalIntent);
    }

    public void openUpgradeMandatoryScreen() {
        Intent finalIntent = createNotificationIntent(MP4Activity.class, V4_Notifications.UpgradeMandatory.ordinal());
        getApplication().startActivity(finalIntent);
    }

    /**
     * Cancels only these six handlers' notifications; login-expired, uninstall, alternatives,
     * debug and background-scan notifications are left as they are.
     */
    public void cancelAllNotifications() {
        getNotificationHandler(HandlerV4_NewAppsWithoutAlternatives.class).cancelNotification();
        getNotificationHandler(HandlerV4_AppsAccessNewPermissions.class).cancelNotification();
        getNotificationHandler(HandlerV4_LiveProtection.class).cancelNotification();
        getNotificationHandler(HandlerV4_UpgradeMandatory.class).cancelNotification();
        getNotificationHandler(HandlerV4_UpgradeFromMp3.class).cancelNotification();
        getNotificationHandler(HandlerV4_WhatsNew.class).cancelNotification();
    }

    /**
     * Each of the three handlers decides for itself whether anything is pending and posts only in
     * that case. The handlers are reached through the manager registry rather than through this
     * instance directly.
     */
    public void postNotificationsIfNeeded() {
        getManager(V4_NotificationManager.class).getNotificationHandler(HandlerV4_AppsAccessNewPermissions.class).postNotificationIfNeeded();
        getManager(V4_NotificationManager.class).getNotificationHandler(HandlerV4_NewAppsWithoutAlternatives.class).postNotificationIfNeeded();
        getManager(V4_NotificationManager.class).getNotificationHandler(HandlerV4_AppWithAlternatives.class).postNotificationIfNeeded();
    }

    /**
     * Holds an unsafe app and the apps that triggered its uninstall suggestion;
     * notifyUninstallUnsafeApp iterates over alternativeTriggers.
     */
    public static class UninstallUnsafeAppModel {
        public final DB_App app;
        public final DB_App[] alternativeTriggers;

        public UninstallUnsafeAppModel(DB_App app, DB_App... alternativeTriggers) {
            this.app = app;
            this.alternativeTriggers = alternativeTriggers;
        }
    }
}
