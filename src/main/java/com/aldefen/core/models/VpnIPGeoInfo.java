package com.aldefen.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Where the device's public IP address is, as the IP geo-information service reports it.
 */
public class VpnIPGeoInfo {

    @SerializedName("ip")
    private String ip;

    @SerializedName("city")
    private String city;

    @SerializedName("country_name")
    private String countryName;

    @SerializedName("country_code")
    private String countryCode;

    public String getIp() {
        return ip;
    }

    public String getCity() {
        return city;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
