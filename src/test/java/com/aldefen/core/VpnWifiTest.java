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
import com.aldefen.core.utils.VpnConstants;
import com.aldefen.core.views.activities.VpnDisconnectActivity;
import com.aldefen.core.views.activities.VpnWifiProtectionSettingsActivity;
import com.aldefen.core.views.activities.hideLocation.VpnHideLocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Auto-connect on Wi-Fi (N7): no connection without a subscription. N4, N5 and the auto-connect
 * itself wait in src/test/pending-vpn.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnWifiTest {

    @Before
    public void setUp() throws Exception {
        VpnTestSupport.startVpnModule();
        VpnTestSupport.setPaid(true);
        VpnTestSupport.joinWifi("CafeNet");
    }

    /** The user connected once before: a server with its profile is saved. */
    private static void connectedOnceBefore() throws InterruptedException {
        GetServerCredentialsResponse[] answer = {null};
        new RegisterVpnUserRepository().doRequest()
                .flatMap(userId -> new GetVpnServersRepository().doRequest())
                .flatMap(servers -> new GetServerCredentialsRepository().doRequest(servers.get(0)))
                .subscribe(response -> answer[0] = response, e -> { throw new AssertionError(e); });
        waitFor("credentials", () -> answer[0] != null);
        assertEquals(GetServerCredentialsResponse.SUCCESSFULLY_GET_SERVER_CREDENTIALS, answer[0]);
    }

    @Test
    public void noAutoConnectWithoutSubscription() throws Exception {
        connectedOnceBefore();
        VpnBaseManager.getInstance().updateAutoWifiConnectionStateAndNotifyObservers(true);
        VpnTestSupport.setPaid(false);

        VpnTestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        VpnTestSupport.idle();
        assertFalse(VpnTestSupport.vpnServiceRequested());
    }
}
