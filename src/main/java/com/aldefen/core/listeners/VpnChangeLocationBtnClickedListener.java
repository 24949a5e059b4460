package com.aldefen.core.listeners;

public interface VpnChangeLocationBtnClickedListener {
    void onChangeLocationBtnClicked();
}
