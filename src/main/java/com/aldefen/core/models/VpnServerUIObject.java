package com.aldefen.core.models;

/**
 * One row of the server list: the location's name and its flag.
 */
public class VpnServerUIObject {

    private String mLocationName;
    private int mFlagResID;

    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationName(String locationName) {
        mLocationName = locationName;
    }

    public int getFlagResID() {
        return mFlagResID;
    }

    public void setFlagResID(int flagResID) {
        mFlagResID = flagResID;
    }
}
