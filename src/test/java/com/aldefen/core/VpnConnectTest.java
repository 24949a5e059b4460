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
 * The VPN doors from the screen the dashboard opens. The connect flows of N1-N3 and N6 wait in
 * src/test/pending-vpn (see the report): here, the paid gate for unpaid users.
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
    public void unpaidConnectOpensThePaywallAndStartsNoVpn() throws Exception {
        VpnTestSupport.setPaid(false);
        VpnHideLocationActivity activity = open(VpnHideLocationActivity.class);
        waitFor("hide button", () -> activity.findViewById(R.id.button) != null);

        activity.findViewById(R.id.button).performClick();
        VpnTestSupport.idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PREMIUM_FEATURE_VPN_DIALOG_TAG"));
        assertFalse(VpnTestSupport.vpnServiceRequested());
        assertTrue(!VpnUserManager.getInstance().isVpnUserRegistered());
    }
}
