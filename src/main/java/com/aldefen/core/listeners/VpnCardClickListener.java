package com.aldefen.core.listeners;

import com.aldefen.core.utils.VpnConstants;

public interface VpnCardClickListener {
    void onCardClicked(VpnConstants.CardType cardType);
}
