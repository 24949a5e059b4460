package com.aldefen.core.tasks;

import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.listeners.GetServersPingTimeCallback;
import com.aldefen.core.models.VpnIPGeoInfo;
import com.aldefen.core.models.VpnServerDetails;
import com.aldefen.core.utils.PingCommand;
import com.aldefen.core.utils.VpnConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * This task pings the servers and reports them ordered by their ping time.
 */
public class GetServersPingTimeTask implements Runnable {

    private ArrayList<VpnServerDetails> mServerList;
    private GetServersPingTimeCallback mCallback;
    private VpnIPGeoInfo mCurrentGeoLocation;

    public GetServersPingTimeTask(ArrayList<VpnServerDetails> serverList, VpnIPGeoInfo currentGeoLocation, GetServersPingTimeCallback callback) {
        this.mServerList = serverList;
        this.mCurrentGeoLocation = currentGeoLocation;
        this.mCallback = callback;
    }


    @Override
    public void run() {
        MPRLog.i(VpnConstants.TAG_NAME, "FindOptimalServerTask: run(): finding optimal server");

        // The queue is empty when every server shares the current country code, every ping fails,
        // or the thread is interrupted first. An empty mServerList makes get(0) below throw.
        PriorityQueue<VpnServerDetails> serversWithPingTime = getServersPingTime();
        if(serversWithPingTime.isEmpty()) {
            // If there is no server with ping time - then set the 1st server anyway it is an errnoeous situation
            serversWithPingTime.add(mServerList.get(0));
        }

        // The callback is optional. When it is null, the result is dropped.
        if(mCallback != null) {
            this.mCallback.onResult(serversWithPingTime);
        }
    }

    /**
     * Calculate the servers ping time and return a Priority Queue with the servers
     * ordered by their ping time from lowest to highest.
     *
     * @return A Queue with the servers together with their ping time.
     */
    public PriorityQueue<VpnServerDetails> getServersPingTime() {
        // Orders by ascending ping time, so peek() and poll() give the fastest server. Iterating a
        // PriorityQueue is not sorted.
        Comparator<VpnServerDetails> comparator = (o1, o2) -> (Double.valueOf(o1.getPingTime())).compareTo(Double.valueOf(o2.getPingTime()));
        // The capacity is the list size. PriorityQueue throws IllegalArgumentException for a
        // capacity below 1, so an empty server list fails here.
        PriorityQueue<VpnServerDetails> pq  = new PriorityQueue<VpnServerDetails>(this.mServerList.size(), comparator);

        ArrayList<VpnServerDetails> pingBlockedServers = new ArrayList<>();

        // Each pinged server assigns this either from ping() or -1, so no value carries over from
        // the previous server.
        double pingTime = 0.0;
        // Interruption, for example from cancel(true), is checked between servers. Only the
        // servers pinged so far are returned.
        for(int i = 0; i < this.mServerList.size() && !Thread.currentThread().isInterrupted(); i++) {
            VpnServerDetails server = this.mServerList.get(i);

            // Don't ping servers with same country code.
            // Without a current location, all the servers are pinged.
            if(this.mCurrentGeoLocation == null ||
               !server.getServerCountryCode().equals(this.mCurrentGeoLocation.getCountryCode())) {

                String serverIP = server.getServerIP();
                try {
                    // ping() also returns -1.0 when no reply line held a time, so those servers
                    // are left out just like failures.
                    pingTime = PingCommand.ping(serverIP);
                } catch (IOException e) {
                    MPRLog.e(VpnConstants.TAG_NAME, "GetServersPingTimeTask: getServersPingTime(): Failed to ping server " + server.getServerLocation(), e);

                    // ICMP protocol (PING) requests from android is blocked for certain IP addresses
                    pingBlockedServers.add(server);

                    pingTime = -1;
                }

                if(pingTime != -1.0) {
                    // This mutates the server object shared with mServerList.
                    server.setPingTime(pingTime);
                    pq.add(server);

                    MPRLog.d(VpnConstants.TAG_NAME, "GetServersPingTimeTask: getServersPingTime(): server = " + server.getServerLocation() +
                            " ping time = " + server.getPingTime());
                }

            }
        }

        return pq;
    }


}
