/*
 * Holds shared constants for the VPN module: the log tag, timing values, a request code, and enums
 * for the UI card types and the entry points from which a VPN is started.
 */
package com.aldefen.core.utils;

public class VpnConstants {

    public static final String TAG_NAME = "RenlaTecVpn";

    public static final String DIALOG_TAG = "dialog_tag";

    /**
     * Idle time (600000 = 10 minutes) after which the VPN server list is refreshed.
     */
    public static final long SERVER_LIST_REFRESH_IDLE_TIME_MILLIS = 600000;

    public enum CardType {
        CHANGE_LOCATION,
        HIDE_LOCATION,
        SECURE_LOCATION
    }

    /**
     * NONE maps to no analytics module in VpnAnalyticsUtils.getModule.
     */
    public enum VpnDoor {
        NONE,
        CHANGE_LOCATION,
        HIDE_LOCATION,
        SECURE_WIFI_LOCATION
    }

    public static final String CHANGE_LOCATION_LOCALE_FIX_VERSION = "20.1.2020";

    public static final int RECONNECT_VPN_TIME_IN_MILLISECONDS = 1 * 1000; // 1 second
    public static final int REQUEST_GET_VPN_SERVERS = 200;

}
