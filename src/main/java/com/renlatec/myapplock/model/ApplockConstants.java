/*
 * Holds the default snooze duration as an hours:minutes:seconds string.
 */
package com.renlatec.myapplock.model;

public class ApplockConstants {

    public static final String DEFAULT_SNOOZE_TIME = "24:00:00";
}
