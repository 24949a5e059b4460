/*
 * Routes taps and dismissals of posted notifications back to the handler that posted them.
 * Handlers are inner instances registered by their runtime class. When they build PendingIntents,
 * these target the receiver class given to the constructor and carry the notification id, the
 * action, a data bundle and the handler's own class. The receiver later calls processNotification,
 * which reads those extras, finds the handler by that class and calls processItemNotification.
 * Handlers also post and cancel notifications through the system service obtained in init, and
 * they pass app, logging and scheduling calls on to the enclosing manager.
 */
package com.renlatec.old.mypermissions.managers.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.AndroidLogger;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.consts.GenericMap;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.interfaces.BL_ManagerDelegator;
import com.renlatec.old.mypermissions.ui.BaseManager;

/**
 * Manages user defined notification processors
 */
public abstract class NotificationManager extends BaseManager implements IntentKeys {
    /**
     * Keyed by each handler's runtime class, the same value handlers put in the Key_HandlerType
     * extra, so a received intent names the key its handler was stored under.
     */
    private GenericMap<NotificationHandler> notificationHandlers = new GenericMap<>();
    private final Class<? extends NotificationReceiver> receiverType;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * construction needs a thread that has a Looper.
     */
    private Handler backgroundHandler = new Handler();

    public NotificationManager(Class<? extends NotificationReceiver> receiverType) {
        this.receiverType = receiverType;
    }

    protected android.app.NotificationManager systemNotificationManager;
    protected String TAG = getClass().getSimpleName();

    @Override
    protected void init() {
        // Handlers that post or cancel notifications use this service, so they must not run before
        // init.
        systemNotificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    public final <Type extends NotificationHandler> void addNotificationProcessor(final Type notificationHandler) {
        // The key is the object's runtime class, not the Type argument, so a subclass instance is
        // stored under its own class.
        notificationHandlers.put(notificationHandler.getClass(), notificationHandler);
    }

    public <Type extends NotificationHandler> Type getNotificationHandler(Class<Type> handlerType) {
        return (Type) notificationHandlers.get(handlerType);
    }

    final void processNotification(Intent notificationIntent) {

        Bundle data = notificationIntent.getBundleExtra("KEY_DialogDataBundle");
        String action = notificationIntent.getStringExtra("Key_NotificationAction");
        // A missing id falls back to -1, the same value the check below compares against.
        int notificationId = notificationIntent.getIntExtra("Key_NotificationId", -1);


        // Reading the extras can throw while the bundle is unparcelled; that failure only logs a
        // fallback message, so handling still goes on.
        try {
            Bundle extras = notificationIntent.getExtras();
            sendCrashlyticsLog("notification payload:%s", extras);
        } catch (Exception e) {
            sendCrashlyticsLog("failed to get notification payload");
        }

        Tools.MUST_NEVER_HAPPEN(notificationId, -1, "notification id missing");

        try {
            // Any failure from here on, such as a null handler class or a null handler, is logged
            // instead of being thrown back to the broadcast receiver.
            Class handlerClass = (Class) notificationIntent.getSerializableExtra("Key_HandlerType");
            logInfo("Received notification event of type: " + handlerClass);
            NotificationHandler notificationHandler = getNotificationHandler(handlerClass);
            notificationHandler.processItemNotification(notificationId, action, data);
        } catch (Exception e) {
            logError("Error processing notification event", e);
        }
    }

    /**
     * A static subclass that binds its enclosing manager through manager.super(), so concrete
     * handlers can be written as top-level or static classes and receive their manager at
     * construction.
     */
    public abstract static class BaseNotificationHandler extends NotificationHandler {

        protected BaseNotificationHandler(NotificationManager manager) {
            manager.super();
        }
    }

    /**
     * An inner class, so every handler belongs to one manager instance and forwards app access,
     * JSON, event reporting, logging and background posting to it.
     */
    public abstract class NotificationHandler extends AndroidLogger implements BL_ManagerDelegator, IntentKeys {
        protected final String TAG = getClass().getSimpleName();

        /**
         * The request code is the notification id, and FLAG_CANCEL_CURRENT drops any matching
         * PendingIntent; matching ignores extras, so a reused one would keep the old bundle and
         * action.
         */
        protected final PendingIntent createDeleteIntent(int notificationId, Bundle extras, String action) {
            Application application = getApplication();
            Intent deleteIntent = new Intent(application, receiverType);
            deleteIntent.putExtra("Key_NotificationId", notificationId);
            deleteIntent.putExtra("KEY_DialogDataBundle", extras);
            deleteIntent.putExtra("Key_HandlerType", this.getClass());
            deleteIntent.putExtra("Key_NotificationAction", action);

            return PendingIntent.getBroadcast(application, notificationId,
                    deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        /**
         * Unlike the delete intent, the caller picks the request code; extras don't count when
         * PendingIntents are matched, so two actions on one notification need different request
         * codes to carry different action extras.
         */
        public final PendingIntent createBasePendingIntent(int notificationId, Bundle extras, String action,
                                                           int requestCode) {
            Application application = getApplication();
            Intent intent = new Intent(application, receiverType);
            intent.putExtra("Key_NotificationAction", action);
            intent.putExtra("Key_HandlerType", this.getClass());
            intent.putExtra("KEY_DialogDataBundle", extras);
            intent.putExtra("Key_NotificationId", notificationId);
            // With no update flag, an existing PendingIntent for the same request code and intent is
            // returned unchanged, keeping its original extras.
            return PendingIntent.getBroadcast(application, requestCode, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }

        protected final boolean isDebug() {
            return NotificationManager.this.isDebug();
        }

        @Override
        public Gson getGson() {
            return NotificationManager.this.getGson();
        }



        /**
         * Called when the user selects a notification option
         *
         * @param id     notification ID
         * @param action the selected notification action
         * @param extras information on the notification, created when notification was posted
         */
        protected abstract void processItemNotification(final int id, final String action, final Bundle extras);

        protected android.app.NotificationManager getSystemNotificationManager() {
            return systemNotificationManager;
        }

        protected final void postNotification(int id, NotificationCompat.Builder builder) {
            postNotification(id, builder, null, null);
        }

        protected final void postNotification(int id, NotificationCompat.Builder builder, String defaultChannelId) {
            postNotification(id, builder, null, defaultChannelId);
        }

        protected final void postNotification(int id,
                                              NotificationCompat.Builder builder, Service service) {
            postNotification(id, builder, service, null);
        }

        /**
         * Priority and channel go on the builder first, then the notification is built, then flags
         * are set on the built object. With a service it is shown through startForeground;
         * otherwise it is posted under the given id and replaces any shown notification with that
         * id.
         */
        protected final void postNotification(int id,
                                              NotificationCompat.Builder builder, Service service, String defaultChannelId) {
            // default Priority
            setDefaultPriority(builder);
            if (defaultChannelId == null) {
                createDefaultNotificationChannelIfNeeded(builder);
            } else {
                // An explicit channel id skips channel creation, so on API 26 and later that
                // channel has to exist already.
                builder.setChannelId(defaultChannelId);
            }
            Notification n = getNotification(builder);
            setDefaultFlags(n);
            if (service != null) {
                service.startForeground(id, n);
            } else {
                systemNotificationManager.notify(id, n);
            }
        }

        protected void createDefaultNotificationChannelIfNeeded(NotificationCompat.Builder builder) {
            logInfo("createDefaultNotificationChannelIfNeeded()");

            // Runs on every post that has no channel id; the system accepts re-creating a channel
            // whose id already exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// defaultChannel support api >= 26

                logInfo("createDefaultNotificationChannelIfNeeded: SDK >= Oreo");

                String channelName = getString(R.string.V4_MyPermissions_Notification_Channel_Name);
                String description = getString(R.string.V4_MyPermissions_Notification_Channel_Description);
                int importance = android.app.NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel("MyPermissions", channelName, importance);

                mChannel.setDescription(description);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                systemNotificationManager.createNotificationChannel(mChannel);
                builder.setChannelId(mChannel.getId());
            } else {
                logInfo("createDefaultNotificationChannelIfNeeded: SDK < Oreo");
            }
        }

        protected final Notification getNotification(NotificationCompat.Builder builder) {
            // Builder.build exists from API 16; older versions use the deprecated getNotification.
            return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) ? builder.build()
                    : builder.getNotification();
        }

        public final void cancelNotification(int id) {
            Log.d(TAG, "cancelling notification:" + id);
            systemNotificationManager.cancel(id);
        }

        public final void closeNotificationPanel() {
            // Broadcasts the system close-dialogs action so the expanded notification panel is
            // dismissed.
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            getApplication().sendBroadcast(closeDialog);
        }

        protected void setDefaultFlags(Notification n) {
            // The OR keeps the flags the builder already set and adds the fixed mask on top of
            // them.
            n.flags |= 0x40000011;
        }

        protected void setDefaultPriority(NotificationCompat.Builder builder) {
            // Priority only has an effect below API 26; from Oreo on the channel importance
            // decides, which is low for the default channel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
        }

        @Override
        public <Type extends BaseManager> Type getManager(Class<Type> managerType) {
            return NotificationManager.this.getManager(managerType);
        }

        protected final void toastDebug(String text) {
            NotificationManager.this.toastDebug(text);
        }

        @Override
        public void sendEvent(String category, String action, String label, long value) {
            NotificationManager.this.sendEvent(category, action, label, value);
        }

        @Override
        public void sendException(String message, Throwable exception, boolean isCritical) {
            NotificationManager.this.sendException(message, exception, isCritical);
        }

        @Override
        public void sendView(String clsName) {
            NotificationManager.this.sendView(clsName);
        }

        @Override
        public void sendView(String format, Object... args) {
            NotificationManager.this.sendView(format, args);
        }

        public Application getApplication() {
            return NotificationManager.this.getApplication();
        }

        public Resources getResources() {
            return getApplication().getResources();
        }

        public String getString(int resId) {
            return getResources().getString(resId);
        }

        public String getString(int resId, Object... args) {
            return getResources().getString(resId, args);
        }

        public final void postOnBackground(Runnable r) {
            NotificationManager.this.postOnBackground(r);
        }

        public final void postOnBackground(Runnable r, int delay) {
            NotificationManager.this.postOnBackground(r, delay);
        }

        public final void removeFromOnBackground(Runnable r) {
            NotificationManager.this.removeFromOnBackground(r);
        }

        @Override
        public void sendCrashlyticsLog(String message) {
            NotificationManager.this.sendCrashlyticsLog(message);
        }

        @Override
        public void sendCrashlyticsLog(String format, Object... args) {
            NotificationManager.this.sendCrashlyticsLog(format, args);
        }
    }

}
