package com.aldefen.core;

import static com.aldefen.core.VpnTestSupport.finishWelcomeCardsIfShown;
import static com.aldefen.core.VpnTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aldefen.core.manageres.VpnBaseManager;
import com.aldefen.core.network.VpnNetworkConstants.GetServerCredentialsResponse;
import com.aldefen.core.network.repositories.GetServerCredentialsRepository;
import com.aldefen.core.network.repositories.GetVpnServersRepository;
import com.aldefen.core.network.repositories.RegisterVpnUserRepository;
import com.aldefen.core.preferences.VpnPrefs;
import com.aldefen.core.receivers.WifiReceiver;
import com.aldefen.core.utils.VpnConstants;
import com.aldefen.core.views.activities.VpnDisconnectActivity;
import com.aldefen.core.views.activities.VpnWifiProtectionSettingsActivity;
import com.aldefen.core.views.activities.hideLocation.VpnHideLocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Wi-Fi protection settings, disconnecting from the VPN notification and auto-connect on
 * Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnWifiTest.LocationSettingsOn.class, instrumentedPackages = "com.google.android.gms.location")
public class VpnWifiTest {

    /** The device's Google Play services (not on Robolectric's device): location is on. */
    @Implements(SettingsClient.class)
    public static class LocationSettingsOn {
        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
    }

    @Before
    public void setUp() throws Exception {
        VpnTestSupport.startVpnModule();
        VpnTestSupport.joinWifi("CafeNet");
    }

    /** The user connected once before: Android holds the VPN consent, a server with its profile is saved. */
    private static void connectedOnceBefore() throws InterruptedException {
        ShadowVpnService.setPrepareResult(null);
        GetServerCredentialsResponse[] answer = {null};
        new RegisterVpnUserRepository().doRequest()
                .flatMap(userId -> new GetVpnServersRepository().doRequest())
                .flatMap(servers -> new GetServerCredentialsRepository().doRequest(servers.get(0)))
                .subscribe(response -> answer[0] = response, e -> { throw new AssertionError(e); });
        waitFor("credentials", () -> answer[0] != null);
        assertEquals(GetServerCredentialsResponse.SUCCESSFULLY_GET_SERVER_CREDENTIALS, answer[0]);
    }

    @Test
    public void wifiProtectionSettingsTurnOnAutoConnectAndTrustTheCurrentNetwork() throws Exception {
        VpnTestSupport.pay();
        shadowOf(VpnTestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VpnWifiProtectionSettingsActivity activity = Robolectric.buildActivity(VpnWifiProtectionSettingsActivity.class).setup().get();
        VpnTestSupport.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.premiumBtn).getVisibility());
        assertTrue(activity.findViewById(R.id.autoWifiSwitchBtn).isEnabled());

        activity.findViewById(R.id.autoWifiSwitchBtn).performClick();
        assertTrue(VpnPrefs.getInstance().VPN_AUTO_WIFI_STATE.get());

        activity.findViewById(R.id.trustedNetworkSwitchBtn).performClick();
        waitFor("trusted networks", () -> activity.findViewById(R.id.trustedNetworkContainer).getVisibility() == View.VISIBLE);
        waitFor("current network", () -> activity.findViewById(R.id.addNetworkBtn).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.addNetworkBtn).performClick();
        VpnTestSupport.idle();
        assertTrue(VpnPrefs.getInstance().VPN_TRUSTED_NETWORKS.get().contains("CafeNet"));

        RecyclerView list = activity.findViewById(R.id.trustedNetworkList);
        waitFor("trusted row", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.removeNetworkBtn).performClick();
        VpnTestSupport.idle();
        VpnTestSupport.clickDialogButton(activity, "dialog_remove_trusted_network", 0);
        assertFalse(VpnPrefs.getInstance().VPN_TRUSTED_NETWORKS.get().contains("CafeNet"));
    }

    @Test
    public void notificationDisconnectStopsTheVpn() throws Exception {
        VpnTestSupport.pay();
        VpnHideLocationActivity door = Robolectric.buildActivity(VpnHideLocationActivity.class).setup().get();
        finishWelcomeCardsIfShown(door);
        waitFor("hide button", () -> door.findViewById(R.id.button) != null);
        door.findViewById(R.id.button).performClick();
        VpnTestSupport.deliverVpnServiceStart(door);
        waitFor("connected", () -> VpnStatus.getLastLevel() == ConnectionStatus.LEVEL_CONNECTED);

        NotificationManager notifications = (NotificationManager) VpnTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(OpenVPNService.NOTIFICATION_ID);
        assertNotNull(notification);
        Intent action = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(VpnDisconnectActivity.class.getName(), action.getComponent().getClassName());

        VpnDisconnectActivity disconnect = Robolectric.buildActivity(VpnDisconnectActivity.class, action).setup().get();
        VpnTestSupport.idle();
        VpnTestSupport.clickDialogButton(disconnect, "dialog_tag", 0);

        assertEquals(ConnectionStatus.LEVEL_NOTCONNECTED, VpnStatus.getLastLevel());
        assertNull(shadowOf(notifications).getNotification(OpenVPNService.NOTIFICATION_ID));
        assertTrue(disconnect.isFinishing());
    }

    @Test
    public void joiningAnUntrustedWifiAutoConnectsButATrustedOneDoesNot() throws Exception {
        VpnTestSupport.pay();
        connectedOnceBefore();
        VpnBaseManager.getInstance().updateAutoWifiConnectionStateAndNotifyObservers(true);
        VpnBaseManager.getInstance().addTrustedNetwork("HomeNet");
        VpnBaseManager.getInstance().saveTrustedNetworkStateInMemory(true);

        VpnTestSupport.joinWifi("HomeNet");
        // one Wi-Fi change reaches one WifiReceiver: the one that the VPN manager registers, no manifest copy
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(VpnTestSupport.app().getPackageName());
        assertEquals(1, shadowOf(VpnTestSupport.app()).getReceiversForIntent(change).stream().filter(r -> r instanceof WifiReceiver).count()
                + VpnTestSupport.app().getPackageManager().queryBroadcastReceivers(change, 0).size());
        VpnTestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        VpnTestSupport.idle();
        assertFalse(VpnTestSupport.vpnServiceRequested());

        VpnTestSupport.joinWifi("CafeNet");
        VpnTestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        VpnTestSupport.idle();
        assertTrue(VpnTestSupport.vpnServiceRequested());
        assertEquals(VpnConstants.VpnDoor.SECURE_WIFI_LOCATION, VpnPrefs.getInstance().LAST_CONNECTION_DOOR.get());
    }

    @Test
    public void noAutoConnectWithoutSubscription() throws Exception {
        connectedOnceBefore();
        VpnBaseManager.getInstance().updateAutoWifiConnectionStateAndNotifyObservers(true);

        VpnTestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        VpnTestSupport.idle();
        assertFalse(VpnTestSupport.vpnServiceRequested());
    }
}
