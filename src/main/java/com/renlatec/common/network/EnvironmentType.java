package com.renlatec.common.network;

/**
 * The types of server environments that are supported.
 */
public enum EnvironmentType {
    /**
     * ServerEnvironmentManager persists the selected constant, so renaming one affects values
     * already saved.
     */
    PRODUCTION,
    STAGING,
    STABLE_DEV;

}
