/*
 * Stand-in for de.blinkt.openvpn.core.VPNLaunchHelper of the OpenVPN for Android client library:
 * starts OpenVPNService with the profile to connect.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    public static void startOpenVpn(VpnProfile startprofile, Context context) {
        Intent startVPN = new Intent(context, OpenVPNService.class);
        startVPN.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, startprofile.getUUIDString());
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", de.blinkt.openvpn.R.string.vpn_state_connecting,
                ConnectionStatus.LEVEL_START);
        context.startService(startVPN);
    }
}
