package com.renlatec.data;

/**
 * Expiries are in milliseconds; 90 days is 7,776,000,000 ms, beyond int range, hence the long
 * literal.
 */
public class BlackFridayPreferences {

    /*
     * Expiry of the 3 months black friday offer, in milliseconds
     */
    public static final long BLACK_FRIDAY_3_MONTHS_EXPIRY_PRODUCTION = 90 * 24 * 60 * 60 * 1000L;
    public static final long BLACK_FRIDAY_3_MONTHS_EXPIRY_DEBUG = 5 * 60 * 1000L;
}
