/*
 * Holds all profiles in memory as a lazily created singleton. The list is loaded once from the
 * PROFILES preference when instance is first called. Adding or deleting a profile writes the whole
 * list back as JSON. getActiveProfile returns the first profile flagged active.
 * updateProfileAppPackageDetails fills each profile's transient app list from its package names,
 * and getActiveProfileAppsCount reads that list. The app lists are never saved and must be rebuilt
 * after each load.
 */
package com.renlatec.myapplock.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myapplock.preferences.ApplockPrefs;
import com.renlatec.securitycenter.managers.ExternalLockScreenManager;
import com.renlatec.securitycenter.models.App;
import com.renlatec.securitycenter.system.PackageManagerHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProfilesManager {

    private static final String TAG = "ProfilesManager";
    private static ProfilesManager sInstance;
    /**
     * Never null after construction; index 0 holds the most recently added profile.
     */
    private List<Profile> mProfiles;

    public List<Profile> getAllProfiles() {
        return mProfiles;
    }

    public Profile getProfile(int index) {
        return mProfiles.get(index);
    }

    /**
     * Ignores snooze; returns null if no profile is flagged active.
     */
    public Profile getActiveProfile() {
        for (Profile profile : mProfiles) {
            if (profile.isActive()) {
                return profile;
            }
        }

        return null;
    }

    /**
     * Inserting at the front shifts every existing index by one, so positions held by callers
     * become stale.
     */
    public void addNewProfile(Profile profile) {
        mProfiles.add(0, profile);
        saveAllProfiles();
        ExternalLockScreenManager.instance().triggerLockForAllPackages();
    }

    /**
     * The position must be a valid index, or List.remove throws IndexOutOfBoundsException.
     */
    public void deleteProfile(int position) {
        mProfiles.remove(position);
        saveAllProfiles();
    }

    public void updateProfileAppPackageDetails() {
        for (Profile profile : mProfiles) {
            MPRLog.d(TAG, "ProfilesManager: updateProfileAppPackageDetails: profile: " + profile.toJson());

            List<App> apps = PackageManagerHelper.instance().loadAppsFromPackageNames(profile.getLockedPackages(),
                    false);
            profile.setApps(apps);
        }
    }

    /**
     * Writes the whole list; transient app lists and expansion flags are left out.
     */
    public void saveAllProfiles() {
        Gson gson = new Gson();

        String json = gson.toJson(mProfiles);
        ApplockPrefs.instance().PROFILES.set(json);
    }

    public int getProfileIndex(Profile profile) {
        // Profile defines no equals, so this matches the same object only and returns -1 for an
        // equal copy.
        return mProfiles.indexOf(profile);
    }

    public static synchronized ProfilesManager instance() {
        if (sInstance == null) {
            sInstance = new ProfilesManager();
        }

        return sInstance;
    }

    private ProfilesManager() {
        loadProfiles();
    }

    private void loadProfiles() {
        String json = ApplockPrefs.instance().PROFILES.get();
        Type listType = new TypeToken<List<Profile>>() {}.getType();

        Gson gson = new Gson();

        try {
            // A missing or malformed stored value leaves mProfiles null, which becomes an empty
            // list below.
            mProfiles = gson.fromJson(json, listType);
        } catch (Exception e) {
            MPRLog.d(TAG, "ProfilesManager: loadProfiles: JSON error: " + e);
            e.printStackTrace();
        }

        if (mProfiles == null) {
            mProfiles = new ArrayList<>();
        }

        // Needed here because parsing the list bypasses Profile.fromJson and its null filling.
        for (Profile profile : mProfiles) {
            profile.fillNullFields();
        }

        if (DebugLevelManager.instance().isDebugBuild()) {
            MPRLog.d(TAG, "ProfilesManager: loadProfiles: stored json: " + json);
            for (Profile profile : mProfiles) {
                MPRLog.d(TAG, "ProfilesManager: loadProfiles: profile: " + profile.toJson());
            }
        }
    }

    /**
     * Counts loaded apps rather than package names, so it returns 0 until
     * updateProfileAppPackageDetails has run, and it ignores snooze.
     */
    public int getActiveProfileAppsCount() {
        Profile profile = getActiveProfile();

        return profile == null || profile.getApps() == null ? 0 : profile.getApps().size();
    }
}
