package com.aldefen.core.network;

/**
 * Names and answers of the VPN module's backend calls.
 */
public class VpnNetworkConstants {

    /** Component names under which ServerEnvironmentManager keeps the base URLs. */
    public static final String VPN_COMPONENT_NAME = "AldeFenVpn";
    public static final String IP_GEO_INFO_COMPONENT_NAME = "AldeFenIPGeoInfo";

    public static final String VPN_BASE_URL_PROD = "https://vpn.service-backend.example/";
    public static final String VPN_BASE_URL_STAGING = "https://vpn-stg.service-backend.example/";
    public static final String VPN_BASE_URL_STABLE_DEV = "https://vpn-stb.service-backend.example/";
    public static final String IP_GEO_INFO_BASE_URL = "https://geo.service-backend.example/";

    /** HTTP status of a credentials request when the user's VPN quota is used up. */
    public static final int HTTP_PAYMENT_REQUIRED = 402;

    public enum GetServerCredentialsResponse {
        SUCCESSFULLY_GET_SERVER_CREDENTIALS,
        FAILED_TO_GET_SERVER_CREDENTIALS,
        PAYMENT_REQUIRED_OUT_OF_QUOTA
    }
}
