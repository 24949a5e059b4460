package com.aldefen.core.manageres;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Reads the state of the device's Wi-Fi: whether it is on and joined to a network, and that
 * network's name (SSID).
 */
public class VpnWifiConnectivityManager {

    /**
     * Android answers this when the app may not read the network's name (no location permission).
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * @return the SSID without the quotes that Android puts around it, or null when not on Wi-Fi or
     * when the name is unknown
     */
    public static String getWifiSSID(Context context) {
        if (context == null || !isWifiOnAndConnected(context)) {
            return null;
        }

        WifiInfo wifiInfo = getWifiManager(context).getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return null;
        }

        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * @return true when Wi-Fi is on and the device has joined a network
     */
    public static boolean isWifiOnAndConnected(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return false;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo != null && wifiInfo.getNetworkId() != -1;
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
