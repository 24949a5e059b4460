/*
 * Reports whether the device currently has a connected network, using the application context's
 * connectivity service.
 */
package com.renlatec.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renlatec.common.util.AppContext;

/**
 * Utility class for networking.
 */
public class NetworkUtils {
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so null counts as
        // unavailable.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
