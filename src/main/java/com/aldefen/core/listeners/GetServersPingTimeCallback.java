package com.aldefen.core.listeners;

import com.aldefen.core.models.VpnServerDetails;

import java.util.PriorityQueue;

public interface GetServersPingTimeCallback {
    void onResult(PriorityQueue<VpnServerDetails> serversSortedByPingTime);
}
