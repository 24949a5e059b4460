/*
 * Stand-in for de.blinkt.openvpn.core.OpenVPNService of the (changed) OpenVPN for Android client
 * library. Not a VPN engine: no tunnel is built and no traffic is routed. It takes the profile that the
 * app made (server and login), goes through the states that the real client reports (connecting, the
 * server replied, connected with the server's address, disconnected) through VpnStatus, keeps the
 * connect time, and shows the connection notification with the app's "disconnect" action.
 * The connection state is process-wide, as Android keeps one instance of a service per process.
 */
package de.blinkt.openvpn.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";
    public static final String NOTIFICATION_CHANNEL_ID = "openvpn_newstat";
    public static final int NOTIFICATION_ID = 1;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static VpnProfile sProfile;
    private static long sConnectTime;
    private static boolean sPaused;
    private static String sLocale;
    private static String sNotificationActivityClassName;
    private static String sNotificationActionLabel;
    private static String sNotificationActionClassName;

    private final IOpenVPNServiceInternal.Stub mBinder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean protect(int fd) {
            return OpenVPNService.this.protect(fd);
        }

        @Override
        public void userPause(boolean pause) {
            synchronized (OpenVPNService.class) {
                if (sProfile == null || sPaused == pause) {
                    return;
                }
                sPaused = pause;
            }
            if (pause) {
                VpnStatus.updateStateString("USERPAUSE", "", R.string.vpn_state_disconnected, ConnectionStatus.LEVEL_VPNPAUSED);
            } else {
                reportConnected();
            }
        }

        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return stopTunnel();
        }

        @Override
        public void updateLocale(String locale, String profileName) {
            synchronized (OpenVPNService.class) {
                sLocale = locale;
                if (sProfile != null && !TextUtils.isEmpty(profileName)) {
                    sProfile.mName = profileName;
                }
            }
        }

        @Override
        public void setNotificationActivityClassName(String className) {
            sNotificationActivityClassName = className;
        }

        @Override
        public void setNotificationAction(String label, String activityClassName) {
            sNotificationActionLabel = label;
            sNotificationActionClassName = activityClassName;
        }

        @Override
        public long getConnectTime() {
            return sConnectTime;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return mBinder;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent != null ? intent.getStringExtra(EXTRA_PROFILE_UUID) : null;
        VpnProfile profile = uuid != null ? ProfileManager.get(this, uuid) : null;
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "No profile to start", R.string.vpn_state_disconnected,
                    ConnectionStatus.LEVEL_NOTCONNECTED);
            return START_NOT_STICKY;
        }
        startTunnel(profile);
        return START_NOT_STICKY;
    }

    private void startTunnel(VpnProfile profile) {
        // a new profile replaces the running connection, as in the real client
        stopTunnel();
        if (profile.checkProfile(this) != R.string.no_error_found) {
            VpnStatus.updateStateString("AUTH_FAILED", getString(profile.checkProfile(this)), R.string.vpn_state_auth_failed,
                    ConnectionStatus.LEVEL_AUTH_FAILED);
            return;
        }
        synchronized (OpenVPNService.class) {
            sProfile = profile;
            sPaused = false;
        }
        VpnStatus.updateStateString("WAIT", "", R.string.vpn_state_connecting, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        sHandler.post(() -> {
            if (sProfile == profile) {
                VpnStatus.updateStateString("AUTH", "", R.string.vpn_state_connecting, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
                sHandler.post(() -> {
                    if (sProfile == profile) {
                        sConnectTime = System.currentTimeMillis();
                        reportConnected();
                        showNotification(profile);
                    }
                });
            }
        });
    }

    private static void reportConnected() {
        VpnProfile profile = sProfile;
        if (profile != null) {
            VpnStatus.updateStateString("CONNECTED", "SUCCESS," + profile.getServerIP(), R.string.vpn_state_connected,
                    ConnectionStatus.LEVEL_CONNECTED);
        }
    }

    private boolean stopTunnel() {
        boolean wasActive;
        synchronized (OpenVPNService.class) {
            wasActive = sProfile != null;
            sProfile = null;
            sConnectTime = 0;
            sPaused = false;
        }
        if (wasActive) {
            getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
            VpnStatus.updateStateString("NOPROCESS", "", R.string.vpn_state_disconnected, ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        return wasActive;
    }

    private void showNotification(VpnProfile profile) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.vpn_state_connected), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(getString(R.string.vpn_state_connected) + ": " + profile.getName())
                .setContentText(profile.getServerIP())
                .setOngoing(true);
        if (sNotificationActivityClassName != null) {
            builder.setContentIntent(activityIntent(sNotificationActivityClassName, 0));
        }
        if (sNotificationActionClassName != null) {
            builder.addAction(new Notification.Action.Builder(null, sNotificationActionLabel,
                    activityIntent(sNotificationActionClassName, 1)).build());
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent activityIntent(String className, int requestCode) {
        Intent intent = new Intent().setComponent(new ComponentName(this, className))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
