package com.aldefen.core.models;

import java.io.ByteArrayOutputStream;

/**
 * What a VPN profile is made from: the server's .ovpn configuration and the user's login for it.
 */
public class VpnServerCredentials {

    private final String mUsername;
    private final String mPassword;
    private final ByteArrayOutputStream mOvpnByteArrayOutputStream;

    public VpnServerCredentials(String username, String password, ByteArrayOutputStream ovpnByteArrayOutputStream) {
        mUsername = username;
        mPassword = password;
        mOvpnByteArrayOutputStream = ovpnByteArrayOutputStream;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public ByteArrayOutputStream getOvpnByteArrayOutputStream() {
        return mOvpnByteArrayOutputStream;
    }
}
