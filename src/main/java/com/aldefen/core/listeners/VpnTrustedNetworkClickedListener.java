package com.aldefen.core.listeners;

public interface VpnTrustedNetworkClickedListener {
    void onRemoveNetworkButtonClicked(String ssid);
}
