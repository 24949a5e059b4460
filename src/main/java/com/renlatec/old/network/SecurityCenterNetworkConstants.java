/*
 * Shared network values: two timeouts of 20 and the Basic prefix joined to a hash for
 * authentication.
 */
package com.renlatec.old.network;

public class SecurityCenterNetworkConstants {

    public static final int CONNECT_TIMEOUT = 20;
    public static final int READ_TIMEOUT = 20;
    public static final String AUTH_HEADER_PREFIX = "Basic ";
}
