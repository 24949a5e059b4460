package com.aldefen.core;

import static com.aldefen.core.VpnTestSupport.finishWelcomeCardsIfShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.aldefen.core.manageres.VpnBaseManager;
import com.aldefen.core.models.VpnIPGeoInfo;
import com.aldefen.core.models.VpnServerDetails;
import com.aldefen.core.tasks.GetServersPingTimeTask;
import com.aldefen.core.views.activities.changeLocation.VpnChangeLocationActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.PriorityQueue;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Rules the VPN screens rest on: which servers the optimal-server search pings, and that a failed
 * login is acted on once.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnRulesTest {

    @Before
    public void setUp() throws Exception {
        VpnTestSupport.startVpnModule();
    }

    private static VpnServerDetails server(String id, String countryCode, String ip) {
        return new Gson().fromJson("{\"server_id\":\"" + id + "\",\"location\":\"" + id + "\",\"country_code\":\""
                + countryCode + "\",\"ip\":\"" + ip + "\"}", VpnServerDetails.class);
    }

    @Test
    public void pingLeavesOutTheUsersCountryAndServersThatDoNotAnswer() {
        ArrayList<VpnServerDetails> servers = new ArrayList<>();
        servers.add(server("home", "US", "127.0.0.11"));
        servers.add(server("abroad", "DE", "127.0.0.12"));
        servers.add(server("silent", "NL", "no-such-host.invalid"));
        VpnIPGeoInfo inUs = new Gson().fromJson("{\"country_code\":\"US\"}", VpnIPGeoInfo.class);

        PriorityQueue<VpnServerDetails> byPing = new GetServersPingTimeTask(servers, inUs, null).getServersPingTime();

        assertEquals(1, byPing.size());
        assertEquals("abroad", byPing.peek().getServerID());
    }

    @Test
    public void aFailedLoginIsActedOnOnceNotByEveryNewScreen() throws Exception {
        VpnServerDetails tokyo = server("jp-tyo-1", "JP", "127.0.0.14");
        VpnBaseManager.getInstance().saveCurrentServerDetails(tokyo);
        VpnStatus.updateStateString("AUTH_FAILED", "", de.blinkt.openvpn.R.string.vpn_state_auth_failed,
                ConnectionStatus.LEVEL_AUTH_FAILED);

        finishWelcomeCardsIfShown(Robolectric.buildActivity(VpnChangeLocationActivity.class).setup().get());
        VpnTestSupport.idle();
        assertFalse(VpnBaseManager.getInstance().lastServerDetailsExist());

        // the user picks the server again; a later screen must not clear it for the old failure
        VpnBaseManager.getInstance().saveCurrentServerDetails(tokyo);
        finishWelcomeCardsIfShown(Robolectric.buildActivity(VpnChangeLocationActivity.class).setup().get());
        VpnTestSupport.idle();
        assertEquals("jp-tyo-1", VpnBaseManager.getInstance().getCurrentServerDetails().getServerID());
    }
}
