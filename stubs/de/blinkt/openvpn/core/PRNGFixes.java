/*
 * Stand-in for de.blinkt.openvpn.core.PRNGFixes of the OpenVPN for Android client library. The fixes
 * concern Android 4.3 and older only; the app's minimum is Android 5, so there is nothing to apply.
 */
package de.blinkt.openvpn.core;

public final class PRNGFixes {

    private PRNGFixes() {
    }

    public static void apply() {
    }
}
