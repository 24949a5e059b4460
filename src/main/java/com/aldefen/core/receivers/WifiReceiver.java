/*
 * Listens for broadcasts: on a connectivity change it posts true to a LiveData for observers, and
 * after any broadcast, whatever its action, it starts the VPN from the secure Wi-Fi entry point
 * when the VPN manager reports that auto-connection applies.
 */
package com.aldefen.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.manageres.VpnBaseManager;
import com.aldefen.core.utils.VpnConstants;

public class WifiReceiver extends BroadcastReceiver {

    /**
     * Only ever set to true, so an emission marks that a change happened, not whether Wi-Fi is up.
     */
    MutableLiveData<Boolean> mWiFiConnectivityObservable = new MutableLiveData<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            MPRLog.d(VpnConstants.TAG_NAME, "WifiReceiver: onReceive(): Action = " + action);

            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // Send the event that WIFI changed
                    mWiFiConnectivityObservable.postValue(true);
            }
        }

        if (VpnBaseManager.getInstance().checkAutoConnection()) {
            VpnBaseManager.getInstance().startVpn(VpnConstants.VpnDoor.SECURE_WIFI_LOCATION);
        }
    }


    public MutableLiveData<Boolean> getWiFiConnectivityObservable() {
        return mWiFiConnectivityObservable;
    }


}
