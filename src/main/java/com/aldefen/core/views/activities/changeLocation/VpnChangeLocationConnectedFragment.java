/*
 * Builds the change-location view shown while the VPN is connected. It has a choose-location
 * container that reports clicks to the listener set through initListener, and a connectivity line
 * whose text depends on whether Wi-Fi is on and connected. The hosting activity supplies the
 * listener when the fragment attaches.
 */
package com.aldefen.core.views.activities.changeLocation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.listeners.VpnChangeLocationBtnClickedListener;
import com.aldefen.core.manageres.VpnWifiConnectivityManager;
import com.aldefen.core.views.activities.base.VpnBaseConnectedFragment;

public class VpnChangeLocationConnectedFragment extends VpnBaseConnectedFragment {
    private VpnChangeLocationBtnClickedListener mListener;

    public void initListener(VpnChangeLocationBtnClickedListener listener)
    {
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflateView(R.layout.aldefen_change_location_connected_layout, inflater, container, savedInstanceState);

        LinearLayout chooseLocationBtn = view. findViewById(R.id.chooseLocationContainer);
        chooseLocationBtn.setOnClickListener(v -> {
            MPRLog.i("RenlaTecVpn", "VpnChangeLocationConnectedFragment: onCreateView(): choose different location button clicked");
            // With no listener set, the click is only logged.
            if(mListener != null)
            {
                mListener.onChangeLocationBtnClicked();
            }
        });

        TextView connectivityTitle = view.findViewById(R.id.connectivityTitle);
        // getContext can be null when the fragment is detached; the title and icon are then left
        // as the layout defines them.
        Context context = getContext();
        if(context != null) {
            // A connected Wi-Fi picks the Wi-Fi-protected text; any other network state gets the
            // generic secured-network text.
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
