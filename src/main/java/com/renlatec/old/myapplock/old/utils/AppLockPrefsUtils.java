/*
 * Wraps the app's default SharedPreferences in one lazily created instance and holds the key names
 * used for locked apps, profiles and related settings. Writes go through an editor with apply, so
 * they are saved asynchronously. Reads return the given default when the key is absent.
 */
package com.renlatec.old.myapplock.old.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renlatec.common.util.log.MPRLog;

public final class AppLockPrefsUtils {

    private static AppLockPrefsUtils sPreferenceManager;
    private final SharedPreferences _pref;
    private static final String TAG = AppLockPrefsUtils.class.getName();

    /**
     * These strings are the stored preference keys; changing one leaves values saved under the old
     * name unreachable.
     */
    public static final String PREF_KEY_LOCKED_APPS_VERSION_65="locked_apps";
    public static final String PREF_KEY_ALL_PROFILES="all_profiles";
    public static final String PREF_KEY_NEXT_ALARM_TIME="applock_alarm_time";
    public static final String MY_APPLOCK_PROFILE_SNOOZE_TIMER = "profile_snooze_time";
    public static final String PREF_KEY_IS_FIRST_TIME_LOCKING_APP_VERSION_65 = "is_first_time";
    public static final String PREF_KEY_LOCKING_FIRST_APP="locking_first_app";

    private AppLockPrefsUtils(Context context) {
        _pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The first caller's context decides which preferences are opened; later calls return the same
     * object and ignore their context.
     */
    public static AppLockPrefsUtils getPrefsUtils(Context context){
        if (sPreferenceManager == null) {
            sPreferenceManager = new AppLockPrefsUtils(context);
        }
        return sPreferenceManager;
    }

    public void setString(final String key, String value) {
        try {
            // A null key or value is silently ignored, so this cannot clear a key;
            // removeKeyValuePair does that.
            if(key == null|| value == null){ return; }
            if (_pref != null) {
                final SharedPreferences.Editor edit = _pref.edit();
                edit.putString(key, value);
                // apply queues the disk write and returns at once, and a read made straight
                // afterwards still sees the new value in memory.
                edit.apply();
            }
        }catch (Exception e) {
            // Any exception is logged at debug level and swallowed, so callers get no sign that
            // the write failed.
            MPRLog.d(TAG, e.getLocalizedMessage());
        }
    }

    public String getString(final String key, String defaultValue) {
        if(null!= _pref && null!=key) {
            // For an absent key the default comes back; a key holding a non-string value makes
            // getString throw ClassCastException.
            if(_pref.contains(key)){
                return _pref.getString(key,defaultValue);
            }
        }
        return defaultValue;
    }

    public void removeKeyValuePair(final String key) {
        try {
            if (key == null) {  return; }
            if (_pref != null) {
                // Removing an absent key does nothing.
                if(_pref.contains(key)) {
                    final SharedPreferences.Editor edit = _pref.edit();
                    edit.remove(key);
                    edit.apply();
                }
            }
        }catch (Exception e) {
            MPRLog.d(TAG, e.getLocalizedMessage());
        }
    }

}
