/*
 * A named app-lock profile stored as JSON through Gson, holding its locked package names, an
 * active flag and the time its snooze started. isExpanded and apps are transient, so they are
 * dropped on every save and load, and apps must be filled in separately. A snooze lasts for the
 * duration held in ApplockPrefs. The profile counts as snoozed while that duration minus the time
 * elapsed since snoozeTimestamp is zero or more. fromJson fills null fields, so parsed profiles
 * always have a name and a package array.
 */
package com.renlatec.myapplock.model;

import com.google.gson.Gson;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myapplock.preferences.ApplockPrefs;
import com.renlatec.myapplock.system.AccessibilityServiceHelper;
import com.renlatec.securitycenter.models.App;

import java.util.ArrayList;
import java.util.List;

public class Profile {

    private static final String TAG = "Profile";
    private String profileName;
    private String[] lockedPackages;
    private boolean isActive;
    private long snoozeTimestamp;

    /**
     * Gson skips transient fields by default, so these start as false and null after parsing.
     */
    private transient boolean isExpanded;
    private transient List<App> apps;

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String[] getLockedPackages() {
        return lockedPackages;
    }

    public void setLockedPackages(String[] lockedPackages) {
        this.lockedPackages = lockedPackages;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isActiveAndNotSnoozed() {
        return isActive && !isSnoozed();
    }

    /**
     * Also requires the accessibility service to be on, so an active profile shows as inactive
     * without it.
     */
    public boolean shouldDisplayAsActive() {
        return isActiveAndNotSnoozed() && AccessibilityServiceHelper.instance().isAccessibilityServiceEnabled();
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isSnoozed() {
        long snoozeTime = ApplockPrefs.instance().getProfileSnoozeTime();
        long now = System.currentTimeMillis();

        // At zero remaining time the profile still counts as snoozed.
        return getSnoozeRemainingTime() >= 0;
    }

    public long getSnoozeTimestamp() {
        return snoozeTimestamp;
    }

    public void setSnoozeTimestamp(long snoozeTimestamp) {
        this.snoozeTimestamp = snoozeTimestamp;
    }

    /**
     * With a 24 h duration (86,400,000 ms) and a snooze started 1 h ago, this returns 82,800,000
     * ms.
     */
    public long getSnoozeRemainingTime() {
        return ApplockPrefs.instance().getProfileSnoozeTime() - (System.currentTimeMillis() - snoozeTimestamp);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public List<App> getApps() {
        return apps;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    /**
     * Replaces lockedPackages with the packages of apps marked locked, in list order; an empty
     * list gives an empty array, and apps itself is left unchanged.
     */
    public void updateLockedPackagesFromAppList(List<App> appList) {
        List<String> packageList = new ArrayList<>();

        for (App app : appList) {
            if (app.isLocked()) {
                packageList.add(app.getAppPackage());
            }
        }

        lockedPackages = packageList.toArray(new String[packageList.size()]);
        MPRLog.d(TAG, "Profile: updateLockedPackagesFromAppList: lockedPackages= " + lockedPackages);
    }

    /**
     * Serializes only the non-transient fields.
     */
    public String toJson() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    /**
     * Fields missing from the JSON stay null after parsing, so this gives later code an empty name
     * and an empty array instead.
     */
    public void fillNullFields() {
        if (profileName == null) {
            profileName = "";
        }

        if (lockedPackages == null) {
            lockedPackages = new String[0];
        }
    }

    /**
     * Returns null when parsing throws, and also for null or empty input, which Gson parses to
     * null.
     */
    public static final Profile fromJson(String json) {
        Gson gson = new Gson();

        Profile profile = null;

        try {
            profile = gson.fromJson(json, Profile.class);
        } catch (Exception e) {
            MPRLog.e(TAG, "fromJson: " + e);
            e.printStackTrace();
        }

        if (profile != null) {
            profile.fillNullFields();
        }
        return profile;
    }
}
