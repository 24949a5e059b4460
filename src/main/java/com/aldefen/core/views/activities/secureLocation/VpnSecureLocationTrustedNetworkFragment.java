/*
 * Provides the not-connected view used when the device is on a trusted network. It formats the
 * trusted-network title with the Wi-Fi name and colors the trusted word inside it with the theme's
 * positive highlight color. Its connect button forwards to the listener that the activity sets on
 * attach.
 */
package com.aldefen.core.views.activities.secureLocation;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.listeners.VpnConnectionBtnClickedListener;
import com.aldefen.core.manageres.VpnWifiConnectivityManager;
import com.aldefen.core.views.activities.base.VpnBaseNotConnectedFragment;

public class VpnSecureLocationTrustedNetworkFragment extends VpnBaseNotConnectedFragment {

    private VpnConnectionBtnClickedListener mListener;

    public void initListener(@NonNull VpnConnectionBtnClickedListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aldefen_secure_location_trusted_network_layout, container, false);

        TextView connectedTo = rootView.findViewById(R.id.connectedTo);
        String ssid = VpnWifiConnectivityManager.getWifiSSID(getContext());
        if (!TextUtils.isEmpty(ssid)) {
            String string = getString(R.string.aldefen_secure_wifi_trusted_network_title, ssid);
            String goodString = getString(R.string.aldefen_trusted);
            // Finds the first occurrence of the trusted word within the formatted title. It is -1
            // when the title text does not contain that word, and then the title is shown
            // uncolored.
            int start = string.indexOf(goodString);
            // This holds the word's length, not an end index; the span ends at start + end.
            // Example: for a title "Wi-Fi X is trusted", the word starts at 11 with length 7, so
            // the span covers 11 to 18.
            int end = goodString.length();
            if (start != -1) {
                Spannable wordtoSpan = new SpannableString(string);
                // The color is resolved from a theme attribute, so it follows the active theme.
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
                wordtoSpan.setSpan(new ForegroundColorSpan(ThemeUtils.getThemedColorValue(getContext(), R.attr.MPTheme_HighlightColor_Positive)),
                        start, start + end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                connectedTo.setText(wordtoSpan);
            } else {
                connectedTo.setText(string);
            }
            connectedTo.setVisibility(View.VISIBLE);
        } else {
            connectedTo.setVisibility(View.GONE);
        }

        ((TextView) rootView.findViewById(R.id.connectBtn)).setOnClickListener(view -> {
            MPRLog.i("RenlaTecVpn", "VpnSecureLocationTrustedNetworkFragment: onCreateView(): Secure my connection button clicked");
            // A click before initListener has run does nothing.
            if (mListener != null) {
                mListener.onConnectionBtnClicked();
            }
        });

        return rootView;
    }
}
