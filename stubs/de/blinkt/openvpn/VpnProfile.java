/*
 * Stand-in for de.blinkt.openvpn.VpnProfile of the OpenVPN for Android client library (the app uses a
 * changed copy of it that no registry serves). Holds only what the app reads and writes: the name, the
 * login, and the server that the .ovpn configuration names.
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VpnProfile implements Serializable {

    public String mName;
    public String mUsername;
    public String mPassword;
    /** Host of the first "remote" line of the configuration. */
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    /** The configuration's lines, kept as given. */
    public List<String> mConfigLines = new ArrayList<>();
    private final String mUuid;

    public VpnProfile(String name) {
        mName = name;
        mUuid = UUID.randomUUID().toString();
    }

    public String getName() {
        return mName;
    }

    public String getUUIDString() {
        return mUuid;
    }

    /** The address of the server this profile connects to. */
    public String getServerIP() {
        return mServerName;
    }

    /**
     * @return R.string.no_error_found when the profile can be started, else the string id of what is
     * missing
     */
    public int checkProfile(Context context) {
        if (TextUtils.isEmpty(mServerName)) {
            return R.string.vpn_error_no_server;
        }
        if (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword)) {
            return R.string.vpn_error_no_credentials;
        }
        return R.string.no_error_found;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VpnProfile && mUuid.equals(((VpnProfile) obj).mUuid);
    }

    @Override
    public int hashCode() {
        return mUuid.hashCode();
    }
}
