/*
 * Reads the locked-app list that the older format stored as JSON, copies each entry field by field
 * into an AppVersion88, and deletes the old keys. Callers must convert the list before removing
 * the keys, since removal loses the stored data.
 */
package com.renlatec.old.myapplock.old.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlatec.old.myapplock.old.utils.AppLockPrefsUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

//!!! DO NOT CHANGE THIS CLASS IN ANY MANNER. THIS IS ONLY USED FOR UPGRADING LEGACY LOCKED APPS APPLOCK VERSION TILL 65 TO 88.
public class AppVersion65 {

    /**
     * Gson fills these private fields by matching their names to the stored JSON keys, so renaming
     * one would leave it at its default when read.
     */
    private String appName;
    private String appPackageName;
    private boolean isLocked;
    private long exitTime;

    public AppVersion88 getUpdatedApp() {
        AppVersion88 appVersion88 = new AppVersion88();
        appVersion88.appName = appName;
        appVersion88.isLocked = isLocked;
        appVersion88.appPackageName = appPackageName;
        appVersion88.exitTime = exitTime;

        return appVersion88;
    }

    public static List<AppVersion65> getLockedAppsListFromVersion65(Context context) {
        Gson appListGson = new Gson();
        final AppLockPrefsUtils prefsUtils = AppLockPrefsUtils.getPrefsUtils(context);
        Type appVersion65Type = new TypeToken<List<AppVersion65>>(){}.getType();
        // A missing key gives a null string, which Gson turns into a null list; the check below
        // swaps in an empty list so callers can loop without a null test.
        List<AppVersion65> appVersion65s = appListGson.fromJson(prefsUtils.getString(AppLockPrefsUtils.PREF_KEY_LOCKED_APPS_VERSION_65, null), appVersion65Type);
        if(null==appVersion65s){
            appVersion65s = new ArrayList<>();
        }

        return appVersion65s;
    }

    public static void removeOldPreferences(Context context) {
        final AppLockPrefsUtils prefsUtils = AppLockPrefsUtils.getPrefsUtils(context);
        prefsUtils.removeKeyValuePair(AppLockPrefsUtils.PREF_KEY_LOCKED_APPS_VERSION_65);
        prefsUtils.removeKeyValuePair(AppLockPrefsUtils.PREF_KEY_IS_FIRST_TIME_LOCKING_APP_VERSION_65);
    }
}
