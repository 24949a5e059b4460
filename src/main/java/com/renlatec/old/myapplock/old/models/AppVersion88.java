package com.renlatec.old.myapplock.old.models;

//!!! DO NOT CHANGE THIS CLASS IN ANY MANNER.
// THIS IS ONLY USED FOR UPGRADING LEGACY LOCKED APPS
// APPLOCK VERSION TILL 65 TO APPLOCK 88 AND ABOVE.
public class AppVersion88 {


    private transient static final String TAG = AppVersion88.class.getSimpleName();

    /**
     * These field names become the JSON keys of each app inside a stored profile.
     */
    public String appName;
    public String appPackageName;
    public boolean isLocked;
    public long exitTime;

}
