/*
 * Shows the not-connected state. It displays the current Wi-Fi name when one is known, and its
 * connect button forwards clicks to the listener that the activity sets through initListener on
 * attach.
 */
package com.aldefen.core.views.activities.secureLocation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.listeners.VpnConnectionBtnClickedListener;
import com.aldefen.core.manageres.VpnWifiConnectivityManager;
import com.aldefen.core.views.activities.base.VpnBaseNotConnectedFragment;

public class VpnSecureLocationNotConnectedFragment extends VpnBaseNotConnectedFragment {

    private VpnConnectionBtnClickedListener mListener;

    public void initListener(@NonNull VpnConnectionBtnClickedListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.aldefen_secure_location_not_connected_layout, container, false);
        TextView connectedTo = rootView.findViewById(R.id.connectedTo);
        String ssid = VpnWifiConnectivityManager.getWifiSSID(getContext());
        // A null or empty SSID hides the label altogether rather than formatting an empty name
        // into the title.
        if (!TextUtils.isEmpty(ssid)) {
            connectedTo.setText(getString(R.string.aldefen_secure_wifi_title, ssid));
            connectedTo.setVisibility(View.VISIBLE);
        } else {
            connectedTo.setVisibility(View.GONE);
        }

        ((TextView) rootView.findViewById(R.id.connectBtn)).setOnClickListener(view -> {
            MPRLog.i("RenlaTecVpn", "VpnSecureLocationNotConnectedFragment: onCreateView(): Secure my connection button clicked");
            // A click before initListener has run does nothing.
            if (mListener != null) {
                mListener.onConnectionBtnClicked();
            }
        });

        return rootView;
    }
}
