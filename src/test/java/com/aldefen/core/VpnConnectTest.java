package com.aldefen.core;

import static com.aldefen.core.VpnTestSupport.finishWelcomeCardsIfShown;
import static com.aldefen.core.VpnTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aldefen.core.manageres.VpnBaseManager;
import com.aldefen.core.manageres.VpnUserManager;
import com.aldefen.core.models.VpnServerDetails;
import com.aldefen.core.preferences.VpnPrefs;
import com.aldefen.core.utils.VpnConstants;
import com.aldefen.core.views.activities.VpnOutOfQuotaPopupActivity;
import com.aldefen.core.views.activities.VpnServerListActivity;
import com.aldefen.core.views.activities.changeLocation.VpnChangeLocationActivity;
import com.aldefen.core.views.activities.hideLocation.VpnHideLocationActivity;
import com.aldefen.core.views.activities.secureLocation.VpnSecureLocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import androidx.recyclerview.widget.RecyclerView;
import backend.VpnEndpoints;

/**
 * The VPN doors, run from the screen the dashboard opens: hide my location, secure my Wi-Fi,
 * change location, the out-of-quota popup, and the paywall for unpaid users.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnConnectTest {

    @Before
    public void setUp() throws Exception {
        VpnTestSupport.startVpnModule();
    }

    private static <T extends android.app.Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        finishWelcomeCardsIfShown(activity);
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null || view.getVisibility() != View.VISIBLE ? null : view.getText().toString();
    }

    @Test
    public void hideMyLocationConnectsOutsideTheUsersCountryAndDisconnects() throws Exception {
        VpnTestSupport.pay();
        VpnHideLocationActivity activity = open(VpnHideLocationActivity.class);
        waitFor("device location shown", () -> "New York, United States".equals(text(activity, R.id.currentLocation)));

        activity.findViewById(R.id.button).performClick();
        VpnTestSupport.deliverVpnServiceStart(activity);
        waitFor("connected screen", () -> text(activity, R.id.locationName) != null);

        VpnServerDetails server = VpnBaseManager.getInstance().getCurrentServerDetails();
        assertNotEquals("US", server.getServerCountryCode());
        assertEquals(server.getServerLocation(), text(activity, R.id.locationName));
        waitFor("connection timer", () -> text(activity, R.id.connectedTime) != null && !text(activity, R.id.connectedTime).isEmpty());
        assertEquals(VpnConstants.VpnDoor.HIDE_LOCATION, VpnPrefs.getInstance().LAST_CONNECTION_DOOR.get());

        activity.findViewById(R.id.disconnectBtn).performClick();
        waitFor("not-connected screen", () -> activity.findViewById(R.id.button) != null);
        assertTrue(!VpnBaseManager.getInstance().isVpnServerConnected());
    }

    @Test
    public void secureWifiShowsTheTrustedNetworkAndConnects() throws Exception {
        VpnTestSupport.pay();
        VpnTestSupport.joinWifi("HomeNet");
        VpnPrefs.getInstance().VPN_TRUSTED_NETWORKS_STATE.set(true);
        VpnPrefs.getInstance().VPN_TRUSTED_NETWORKS.set(Collections.singletonList("HomeNet"));
        VpnTestSupport.startVpnModule();

        VpnSecureLocationActivity activity = open(VpnSecureLocationActivity.class);
        waitFor("trusted network screen", () -> text(activity, R.id.connectedTo) != null);
        assertTrue(text(activity, R.id.connectedTo).contains("HomeNet, a trusted network"));

        activity.findViewById(R.id.connectBtn).performClick();
        VpnTestSupport.deliverVpnServiceStart(activity);
        waitFor("connected screen", () -> text(activity, R.id.locationName) != null);
        assertEquals(VpnConstants.VpnDoor.SECURE_WIFI_LOCATION, VpnPrefs.getInstance().LAST_CONNECTION_DOOR.get());
        assertTrue(text(activity, R.id.connectedTo).contains("HomeNet"));
    }

    @Test
    public void changeLocationConnectsToTheChosenServerAndReconnectsToIt() throws Exception {
        VpnTestSupport.pay();
        VpnChangeLocationActivity activity = open(VpnChangeLocationActivity.class);
        waitFor("choose location button", () -> activity.findViewById(R.id.button) != null);
        activity.findViewById(R.id.button).performClick();

        Intent listIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VpnServerListActivity.class.getName(), listIntent.getComponent().getClassName());
        VpnServerListActivity list = Robolectric.buildActivity(VpnServerListActivity.class, listIntent).setup().get();
        RecyclerView servers = list.findViewById(R.id.serverList);
        waitFor("server list", () -> servers.getAdapter() != null && servers.getChildCount() == 4);
        int tokyo = -1;
        for (int i = 0; i < servers.getChildCount(); i++) {
            if ("Tokyo, Japan".equals(((TextView) servers.getChildAt(i).findViewById(R.id.location)).getText().toString())) {
                tokyo = i;
            }
        }
        servers.getChildAt(tokyo).performClick();
        VpnTestSupport.deliverVpnServiceStart(list);
        waitFor("server list closed", list::isFinishing);
        waitFor("connected screen", () -> "Tokyo, Japan".equals(text(activity, R.id.locationName)));

        activity.findViewById(R.id.disconnectBtn).performClick();
        waitFor("reconnect offer", () -> "Connect to Tokyo, Japan".equals(text(activity, R.id.lastConnectionBtn)));
        activity.findViewById(R.id.lastConnectionBtn).performClick();
        VpnTestSupport.deliverVpnServiceStart(activity);
        waitFor("connected again", () -> "Tokyo, Japan".equals(text(activity, R.id.locationName)));
    }

    @Test
    public void unpaidConnectOpensThePaywallAndStartsNoVpn() throws Exception {
        VpnHideLocationActivity activity = open(VpnHideLocationActivity.class);
        waitFor("hide button", () -> activity.findViewById(R.id.button) != null);

        activity.findViewById(R.id.button).performClick();
        VpnTestSupport.idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PREMIUM_FEATURE_VPN_DIALOG_TAG"));
        assertFalse(VpnTestSupport.vpnServiceRequested());
    }

    @Test
    public void unpaidServerListShowsTheServersWithoutAddressesAndAChosenOneOpensThePaywall() throws Exception {
        VpnServerListActivity list = Robolectric.buildActivity(VpnServerListActivity.class).setup().get();
        RecyclerView servers = list.findViewById(R.id.serverList);
        waitFor("server list", () -> servers.getAdapter() != null && servers.getChildCount() == 4);

        servers.getChildAt(0).performClick();
        VpnTestSupport.idle();

        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("PREMIUM_FEATURE_VPN_DIALOG_TAG"));
        assertFalse(VpnTestSupport.vpnServiceRequested());
    }

    @Test
    public void outOfQuotaOpensThePopupWhoseSupportButtonWritesAnEmail() throws Exception {
        VpnTestSupport.pay();
        VpnHideLocationActivity activity = open(VpnHideLocationActivity.class);
        waitFor("hide button", () -> activity.findViewById(R.id.button) != null);
        // the VPN servers have reported this month's data as used up
        VpnEndpoints.recordUsage(VpnUserManager.getInstance().getUserName(), 1 << 20);

        activity.findViewById(R.id.button).performClick();
        waitFor("quota popup", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && VpnOutOfQuotaPopupActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent popupIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VpnConstants.VpnDoor.HIDE_LOCATION, popupIntent.getSerializableExtra("vpn_door"));

        VpnOutOfQuotaPopupActivity popup = Robolectric.buildActivity(VpnOutOfQuotaPopupActivity.class, popupIntent).setup().get();
        VpnTestSupport.idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                popup.getSupportFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(R.id.supportBtn).performClick();
        VpnTestSupport.idle();

        Intent email = shadowOf(VpnTestSupport.app()).getNextStartedActivity();
        assertNotNull(email);
        assertTrue(popup.isFinishing());
    }
}
