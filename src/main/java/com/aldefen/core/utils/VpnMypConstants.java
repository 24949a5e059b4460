/*
 * Holds fixed values for VPN user accounts: the protocol name, a log tag, default profile fields,
 * the username prefix, and support and legal contact points.
 */
package com.aldefen.core.utils;

/**
 * VPN constants used to store fixed values
 */
public class VpnMypConstants {

    public static final String PROTOCOL = "ovpn";

    public static final String TAG_NAME = "AldeFenMyp";

    public static final int USER_PASSWORD_MAX_LEN = 20;
    public static final String USER_DEFAULT_PASSWORD = "NA.password";
    public static final String USER_DEFAULT_GIVEN_NAME = "NA";
    public static final String USER_DEFAULT_FAMILY_NAME = "NA";

    /**
     * The SCIM 1.0 core schema identifier.
     */
    public static final String USER_DEFAULT_SCHEMA = "urn:scim:schemas:core:1.0";

    /** Prefix of the VPN usernames */
    public static final String USERNAME_PREFIX = "mps_vpn";

    public static final String ALDEFEN_SUPPORT_EMAIL = "logs@vendor.example";
    public static final String BUG_REPORTS_USER_NAME = "Username ";
    public static final String PRIVACY_POLICY_WEB_URL = "https://vendor.example/policy/";
    public static final String TERMS_AND_CONDITIONS_WEB_URL = "https://vendor.example/terms/";



}
