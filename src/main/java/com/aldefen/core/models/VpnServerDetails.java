package com.aldefen.core.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One VPN server as the backend lists it. The location is also the name of the VPN profile made for
 * the server. Stored in VpnPrefs as JSON.
 */
public class VpnServerDetails implements Serializable {

    @SerializedName("server_id")
    private String serverID;

    @SerializedName("location")
    private String serverLocation;

    @SerializedName("country_code")
    private String serverCountryCode;

    @SerializedName("ip")
    private String serverIP;

    @SerializedName("country")
    private String countryByLocale;

    @SerializedName("state")
    private String stateByLocale;

    /**
     * Filled in by the ping task; not sent by the backend.
     */
    private transient double pingTime = -1;

    public VpnServerDetails() {
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerLocation() {
        return serverLocation;
    }

    public void setServerLocation(String serverLocation) {
        this.serverLocation = serverLocation;
    }

    public String getServerCountryCode() {
        return serverCountryCode;
    }

    public void setServerCountryCode(String serverCountryCode) {
        this.serverCountryCode = serverCountryCode;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getCountryByLocale() {
        return countryByLocale;
    }

    public void setCountryByLocale(String countryByLocale) {
        this.countryByLocale = countryByLocale;
    }

    public String getStateByLocale() {
        return stateByLocale;
    }

    public void setStateByLocale(String stateByLocale) {
        this.stateByLocale = stateByLocale;
    }

    public double getPingTime() {
        return pingTime;
    }

    public void setPingTime(double pingTime) {
        this.pingTime = pingTime;
    }
}
