/*
 * Builds the hide-location view shown while the VPN is connected; it has no buttons and only sets
 * the connectivity title and icon. The title reads Wi-Fi protected when Wi-Fi is on and connected,
 * and a generic secured-network text otherwise.
 */
package com.aldefen.core.views.activities.hideLocation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldefen.core.R;
import com.aldefen.core.manageres.VpnWifiConnectivityManager;
import com.aldefen.core.views.activities.base.VpnBaseConnectedFragment;

public class VpnHideLocationConnectedFragment extends VpnBaseConnectedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflateView(R.layout.aldefen_hide_location_connected_layout, inflater, container, savedInstanceState);

        TextView connectivityTitle = view.findViewById(R.id.connectivityTitle);
        // With a null context, the title and icon keep the layout's defaults.
        Context context = getContext();
        if(context != null) {
            if(VpnWifiConnectivityManager.isWifiOnAndConnected(context))
            {
                connectivityTitle.setText(R.string.aldefen_wifi_protected);
            } else {
                connectivityTitle.setText(R.string.aldefen_internet_network_secured);
            }

            ImageView connectivityIcon = view.findViewById(R.id.connectivityIcon);
            connectivityIcon.setImageResource(R.drawable.ic_aldefen_connectivity);
        }
        return view;
    }
}
