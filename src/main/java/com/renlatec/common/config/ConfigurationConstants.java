package com.renlatec.common.config;

/**
 * Holds constants only; CONFIG_VERSION is written to ConfigurationPrefs on every init() call.
 */
public class ConfigurationConstants {

    /**
     * The version number of the shipped app's default configuration file, used in conjunction
     * with ConfigurationManager to determine when the configuration file needs to be re-fetched (in order to support changes
     * in value type, missing keys, etc.)
     */
    public static final String CONFIG_VERSION = "13.1.2020";
}
