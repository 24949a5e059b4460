package com.aldefen.core.listeners;

public interface VpnServerClickListener {
    void onItemClicked(int position);
}
