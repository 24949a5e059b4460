/*
 * Keeps all lock profiles as one JSON string in shared preferences. createProfile loads the list
 * with getAllProfiles, deactivates every stored profile, appends the new active one, and then
 * sorts and writes the whole list back through setAllProfileList. Equality uses profileId alone.
 * Sorting puts active or snoozed profiles first and orders the rest by name, ignoring case.
 */
package com.renlatec.old.myapplock.old.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlatec.old.myapplock.old.utils.AppLockPrefsUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ProfileVersion88 implements Comparable<ProfileVersion88>{

    public int profileId;
    public String profileName;
    public List<AppVersion88> lockedAppsInProfile;
    public boolean isProfileActive;
    public boolean isProfileSnoozed;

    public static ProfileVersion88 createProfile(Context context, String profileName, List<AppVersion88> lockedAppsInProfile){
        ProfileVersion88 profile = new ProfileVersion88();

        // equals compares only this id, so the id alone identifies a profile in the stored list.
        profile.profileId = new Random().nextInt();
        profile.profileName = profileName;
        profile.lockedAppsInProfile = lockedAppsInProfile;
        profile.isProfileActive = true;
        profile.isProfileSnoozed = false;

        List<ProfileVersion88> profileList = getAllProfiles(context);
        for (ProfileVersion88 p: profileList) {
            if(p.isProfileSnoozed){
                //cancel snooze here, as a new profile is being created and thus activated
                p.isProfileSnoozed = false;
            }
            // Every stored profile is switched off, so the new profile is the only active entry
            // once the list is saved.
            p.isProfileActive = false;
        }
        profileList.add(profile);
        // Sorting before the save puts the new active profile first, because compareTo ranks an
        // active profile ahead of the others.
        profile.setAllProfileList(context, profileList, true);

        return profile;
    }

    public static List<ProfileVersion88> getAllProfiles(Context context){
        Gson profileListGson = new Gson();
        final AppLockPrefsUtils prefsUtils = AppLockPrefsUtils.getPrefsUtils(context);
        Type profileVersion88Type = new TypeToken<List<ProfileVersion88>>(){}.getType();
        List<ProfileVersion88> profileVersion88s = profileListGson.fromJson(prefsUtils.getString(AppLockPrefsUtils.PREF_KEY_ALL_PROFILES, null), profileVersion88Type);
        if(null==profileVersion88s){
            profileVersion88s = new ArrayList<>();
        }

        return profileVersion88s;
    }

    private void setAllProfileList(Context context, List<ProfileVersion88> profileList, boolean sortProfileBeforeSave) {
        if(sortProfileBeforeSave){
            // Collections.sort reorders the list in place, so the caller's list changes as well as
            // the saved JSON.
            Collections.sort(profileList);
        }
        Gson profileListGson = new Gson();
        String json = profileListGson.toJson(profileList);
        AppLockPrefsUtils.getPrefsUtils(context).setString(AppLockPrefsUtils.PREF_KEY_ALL_PROFILES, json);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        if (!(o instanceof ProfileVersion88))
            return false;

        if(((ProfileVersion88) o).profileId == profileId){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public int compareTo(ProfileVersion88 profiles) {
        // The argument's flags are checked first. Example: an inactive "Work" compared with an
        // active profile returns 1, so the active one sorts first. Two inactive profiles "home"
        // and "Work" fall through to the name comparison, which puts "home" first.
        if(profiles.isProfileActive || profiles.isProfileSnoozed){
            return 1; //the other snoozed or active profile goes before this one
        }else if(isProfileActive || isProfileSnoozed){
            return -1; //snoozed or active profile transfers to top of the list
        }else{
            // profileName must not be null here, or compareToIgnoreCase throws
            // NullPointerException.
            return this.profileName.compareToIgnoreCase(profiles.profileName);
        }
    }
}
