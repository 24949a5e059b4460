/*
 * Declares the analytics event and property names for app lock. updateProtectedAppsProperty
 * reports how many packages the active profile locks, taken from the stored package names, as a
 * string user property.
 */
package com.renlatec.myapplock.model;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.analytics.model.Event;
import com.renlatec.common.analytics.model.Property;
import com.renlatec.common.util.log.MPRLog;

public class ApplockAnalytics {

    /**
     * Module name string for app-lock analytics.
     */
    public static class Module {
        public static final String APPLOCK = "applock";
    }

    private static final String TAG = "ApplockAnalytics";

    public static final Event ACCESSIBILITY_INITIAL_PRIMING = new Event("applock_accessibility_initial_priming");
    public static final Event ACCESSIBILITY_OVERLAY = new Event("applock_accessibility_overlay");
    public static final Event ACCESSIBILITY_SCREEN = new Event("applock_accessibility_screen");
    public static final Event ACCESSIBILITY_PROMPT = new Event("applock_accessibility_prompt");
    public static final Event ACCESSIBILITY_TURNED_ON = new Event("accessibility_turned_on");
    public static final Event ACCESSIBILITY_TURNED_OFF = new Event("accessibility_turned_off");

    public static final Event ACTIVE_PROFILE_CHANGED = new Event("active_profile_changed");

    public static final Property PROTECTED_APPS = new Property("protected_apps");

    /**
     * Reports 0 when there is no active profile, when the active profile is snoozed, or when it
     * has no package array.
     */
    public static void updateProtectedAppsProperty() {
        MPRLog.d(TAG, "updateProtectedAppsProperty() called");

        Profile profile = ProfilesManager.instance().getActiveProfile();
        int appsCount = 0;

        if (profile != null) {
            // Counted from the stored package names: the app list is transient and stays null
            // until ProfilesManager.updateProfileAppPackageDetails has run.
            appsCount = profile.isSnoozed() || profile.getLockedPackages() == null ? 0 : profile.getLockedPackages().length;
        }

        // The count is sent as decimal text, so 3 locked packages become "3".
        AnalyticsManager.getInstance().setProperty(PROTECTED_APPS, appsCount + "");
    }
}
