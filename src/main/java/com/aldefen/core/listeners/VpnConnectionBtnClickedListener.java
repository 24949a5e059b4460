package com.aldefen.core.listeners;

public interface VpnConnectionBtnClickedListener {
    void onConnectionBtnClicked();
}
