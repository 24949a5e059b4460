/*
 * Builds the connected-state view. It offers an optimal-location button only when the last
 * connection was made through a door other than secure location, and it shows the current Wi-Fi
 * name under a title that differs for trusted networks. The button click goes to the listener set
 * by initListener, which the activity calls when the fragment attaches.
 */
package com.aldefen.core.views.activities.secureLocation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.listeners.VpnConnectionBtnClickedListener;
import com.aldefen.core.manageres.VpnWifiConnectivityManager;
import com.aldefen.core.preferences.VpnPrefs;
import com.aldefen.core.utils.VpnConstants;
import com.aldefen.core.views.activities.base.VpnBaseConnectedFragment;

public class VpnSecureLocationConnectedFragment extends VpnBaseConnectedFragment {

    private LinearLayout optimalLocationBtn;
    /**
     * Stays null until initListener is called; clicks before that are ignored by the null check.
     */
    private VpnConnectionBtnClickedListener mListener;

    public void initListener(@NonNull VpnConnectionBtnClickedListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflateView(R.layout.aldefen_secure_connection_connected_layout, inflater, container, savedInstanceState);
        optimalLocationBtn = rootView.findViewById(R.id.optimalLocationBtn);

        VpnConstants.VpnDoor lastDoor = VpnPrefs.getInstance().LAST_CONNECTION_DOOR.get();
        // Example: if the last connection came from another door, the button is visible so the
        // user can switch to a secure-location connection. If it already came from
        // SECURE_WIFI_LOCATION, the button is hidden.
        if (lastDoor != VpnConstants.VpnDoor.SECURE_WIFI_LOCATION) {
            optimalLocationBtn.setVisibility(View.VISIBLE);
            optimalLocationBtn.setOnClickListener(v -> {
                MPRLog.i("RenlaTecVpn", "VpnSecureLocationConnectedFragment: onCreateView(): secure " +
                        "connection button clicked");
                if (mListener != null) {
                    mListener.onConnectionBtnClicked();
                }
            });
        } else {
            optimalLocationBtn.setVisibility(View.GONE);
        }

        TextView connectedTo = rootView.findViewById(R.id.connectedTo);
        String ssid = VpnWifiConnectivityManager.getWifiSSID(getContext());
        // TextUtils.isEmpty treats both null and "" as empty, so an unknown SSID hides the label
        // instead of showing an empty title.
        if (!TextUtils.isEmpty(ssid)) {
            // The SSID fills the title's format argument. The trusted-network title is chosen when
            // the view model reports a trusted network.
            connectedTo.setText(getString(mVpnViewModel.isCurrentlyConnectedToTrustedNetwork() ?
                    R.string.aldefen_secure_wifi_trusted_network_title : R.string.aldefen_secure_wifi_title, ssid));
            connectedTo.setVisibility(View.VISIBLE);
        } else {
            connectedTo.setVisibility(View.GONE);
        }

        return rootView;
    }
}
