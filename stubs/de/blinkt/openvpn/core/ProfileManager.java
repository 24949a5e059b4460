/*
 * Stand-in for de.blinkt.openvpn.core.ProfileManager of the (changed) OpenVPN for Android client
 * library: keeps the VPN profiles, saved as JSON in the app's shared preferences, and which one was
 * connected last.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {

    private static final String PREFS_NAME = "VPNList";
    private static final String PROFILE_PREFS_NAME = "VPNProfiles";
    private static final String LIST_KEY = "vpnlist";
    private static final String LAST_CONNECTED_PROFILE = "lastConnectedProfile";
    private static final String ONBOOT_PROFILE = "onBootProfile";

    private static ProfileManager sInstance;
    private static VpnProfile sConnectedVpnProfile;

    private final HashMap<String, VpnProfile> mProfiles = new HashMap<>();

    private ProfileManager() {
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProfileManager();
            sInstance.loadVPNList(context.getApplicationContext());
        }
        return sInstance;
    }

    private void loadVPNList(Context context) {
        SharedPreferences list = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences profiles = context.getSharedPreferences(PROFILE_PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> uuids = list.getStringSet(LIST_KEY, new HashSet<>());
        Gson gson = new Gson();
        for (String uuid : uuids) {
            String json = profiles.getString(uuid, null);
            if (json != null) {
                VpnProfile profile = gson.fromJson(json, VpnProfile.class);
                mProfiles.put(profile.getUUIDString(), profile);
            }
        }
    }

    public Collection<VpnProfile> getProfiles() {
        return mProfiles.values();
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : mProfiles.values()) {
            if (profile.getName() != null && profile.getName().equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public static VpnProfile get(Context context, String profileUUID) {
        return getInstance(context).mProfiles.get(profileUUID);
    }

    public void addProfile(VpnProfile profile) {
        mProfiles.put(profile.getUUIDString(), profile);
    }

    public void saveProfile(Context context, VpnProfile profile) {
        context.getSharedPreferences(PROFILE_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(profile.getUUIDString(), new Gson().toJson(profile))
                .apply();
    }

    public void saveProfileList(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putStringSet(LIST_KEY, new HashSet<>(mProfiles.keySet()))
                .apply();
    }

    public void removeProfile(Context context, VpnProfile profile) {
        mProfiles.remove(profile.getUUIDString());
        saveProfileList(context);
        context.getSharedPreferences(PROFILE_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(profile.getUUIDString())
                .apply();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (profile.getUUIDString().equals(prefs.getString(LAST_CONNECTED_PROFILE, null))) {
            prefs.edit().remove(LAST_CONNECTED_PROFILE).apply();
        }
        if (profile.equals(sConnectedVpnProfile)) {
            sConnectedVpnProfile = null;
        }
    }

    /** Renames the profile called oldName, if there is one, and saves it. */
    public void setProfileName(Context context, String oldName, String newName) {
        VpnProfile profile = getProfileByName(oldName);
        if (profile != null) {
            profile.mName = newName;
            saveProfile(context, profile);
        }
    }

    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        sConnectedVpnProfile = profile;
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(LAST_CONNECTED_PROFILE, profile.getUUIDString())
                .putString(ONBOOT_PROFILE, profile.getUUIDString())
                .apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        sConnectedVpnProfile = null;
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(ONBOOT_PROFILE)
                .apply();
    }

    public static VpnProfile getLastConnectedVpn() {
        return sConnectedVpnProfile;
    }
}
