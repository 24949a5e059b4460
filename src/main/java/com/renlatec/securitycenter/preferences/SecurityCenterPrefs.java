/*
 * Holds one process-wide set of typed reactive preference handles over two stores: the current
 * "securitycenter" store and the older "security_center_my_permission" store. Field initializers
 * run before the constructor body, so every handle exists by the time the constructor records
 * crash-report keys and then runs the legacy upgrade. Callers get the object through instance()
 * and read or write values directly through its public Preference fields.
 */
package com.renlatec.securitycenter.preferences;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.renlatec.common.crashlytics.CrashlyticsHelper;
import com.renlatec.common.preferences.RxPreferencesHelper;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.managers.BriefExitManager;

/**
 * Wrapper class for shared prefs
 */
public class SecurityCenterPrefs {

    private static final String TAG = "SecurityCenterPrefs";

    public static final String SHARED_PREFS_NAME = "securitycenter";

    //old shared pref
    public static final String LEGACY_SHARED_PREF_NAME = "security_center_my_permission";
    // Singleton
    private static SecurityCenterPrefs sInstance;
    // New shared prefs
    public final RxSharedPreferences mRxPrefs = RxPreferencesHelper.create(SHARED_PREFS_NAME);
    // Brief Exit preferences
    public final Preference<Long> BRIEF_EXIT_TIME = mRxPrefs.getLong("brief_exit_time", BriefExitManager.DEFAULT_BRIEF_EXIT_TIME_IN_MILLIS);
    /**
     * Stored through the enum helper, so a missing key reads as SESSION_TIME.
     */
    public final Preference<BriefExitManager.BriefExitMode> BRIEF_EXIT_MODE = mRxPrefs.getEnum("brief_exit_mode", BriefExitManager.BriefExitMode.SESSION_TIME, BriefExitManager.BriefExitMode.class);
    public final Preference<Boolean> PATTERN_VISIBLE = mRxPrefs.getBoolean("pattern_visible", true);

    // Biometric preferences
    public final Preference<Boolean> BIOMETRIC_AUTH_ENABLED = mRxPrefs.getBoolean("biometric_auth_enabled", false);
    public final Preference<Boolean> BIOMETRIC_KEYSTORE_INVALIDATED = mRxPrefs.getBoolean("biometric_keystore_invalidated", false);
    public final Preference<String> PENDING_BIOMETRIC_PASSWORD = mRxPrefs.getString("pending_biometric_password", "");

    // Password hashing and user encryption key preferences
    public final Preference<String> LOCK_STRING_LEGACY_HASH_SHA1 = mRxPrefs.getString("lock_string_legacy_hash_sha1", "");
    public final Preference<String> LOCK_STRING_HASH_SCRYPT = mRxPrefs.getString("lock_string_hash_scrypt", "");
    public final Preference<String> USER_ENCRYPTION_KEY = mRxPrefs.getString("user_encryption_key", "");

    public final Preference<String> USER_ENCRYPTION_KEY_2 = mRxPrefs.getString("user_encryption_key_2", "");

    // Prevent Uninstall preferences
    public final Preference<Boolean> PREVENT_UNINSTALL_FIRST_TIME = mRxPrefs.getBoolean("prevent_uninstall_first_time", true);

    // Email reminder preferences
    public final Preference<Integer> EMAIL_REMINDER_COUNTER = mRxPrefs.getInteger("email_reminder_counter", 0);
    public final Preference<Long> EMAIL_REMINDER_LAST_TIMESTAMP = mRxPrefs.getLong("email_reminder_last_timestamp", 0L);
    public final Preference<Boolean> EMAIL_REMINDER_DISMISSED_BY_USER = mRxPrefs.getBoolean("email_reminder_dismissed_by_user", false);

    // Show email reminder popup
    public final Preference<Boolean> SHOW_EMAIL_REMINDER_POPUP = mRxPrefs.getBoolean("SHOW_EMAIL_REMINDER_POPUP", false);

    // Legacy shared prefs
    public final RxSharedPreferences mLegacyRxPrefs = RxPreferencesHelper.create(LEGACY_SHARED_PREF_NAME);
    /**
     * performUpgrade treats 1 as a PIN lock and 2 as a pattern lock, so when this key was never
     * written the pattern branch is the one tried.
     */
    public final Preference<Integer> LEGACY_SELECTED_LOCK_TYPE = mLegacyRxPrefs.getInteger("selected_lock_type", 2);
    public final Preference<String> LEGACY_PATTERN = mLegacyRxPrefs.getString("pattern", "");
    public final Preference<String> LEGACY_PIN = mLegacyRxPrefs.getString("securitycenter_pin_blue", "");

    // user registration
    public final Preference<String> LEGACY_REGISTERED_USER_NAME = mLegacyRxPrefs.getString("_registered", "");
    public final Preference<String> LEGACY_REGISTERED_USER_ID = mLegacyRxPrefs.getString("_registered_user_id", "");
    public final Preference<String> LEGACY_REGISTER_USER_EMAIL = mLegacyRxPrefs.getString("_email", "");
    public final Preference<Boolean> LEGACY_IS_EMAIL_CONFIRMED = mLegacyRxPrefs.getBoolean("_is_confirmed_Email", false);

    // cipher key
    public final Preference<String> LEGACY_ENCRYPTION_DECRYPTION_CIPHER_KEY = mLegacyRxPrefs.getString("_encryption_decryption_key", "");

    /**
     * Runs once, on the first instance() call; the crash keys are set before the upgrade touches
     * the legacy values.
     */
    private SecurityCenterPrefs() {

        logLockStateForDebugging("AppStartup");
        performUpgrade();
    }

    /**
     * @return Singleton instance
     */
    synchronized public static SecurityCenterPrefs instance() {
        // Lazy creation inside a synchronized method, so concurrent first callers share one object
        // and the upgrade is not repeated through this accessor.
        if (sInstance == null) {
            sInstance = new SecurityCenterPrefs();
        }
        return sInstance;
    }

    /**
     * Moves legacy lock values into the newer preferences
     */
    private void performUpgrade() {
        MPRLog.d(TAG, "performUpgrade() called");

        // Keep the legacy pin or pattern as the legacy hash
        if (LEGACY_PIN.isSet() && LEGACY_SELECTED_LOCK_TYPE.get() == 1) {
            // The stored value is copied unchanged into the SHA-1 slot. For example, type 1 with a
            // PIN set copies the PIN, and type 2 with a pattern set copies the pattern. Type 1
            // with no PIN copies nothing, because the else branch also requires type 2.
            LOCK_STRING_LEGACY_HASH_SHA1.set(LEGACY_PIN.get());
            MPRLog.d(TAG, "SecurityCenterPrefs: performUpgrade: LEGACY_PIN was found");
        } else if (LEGACY_PATTERN.isSet() && LEGACY_SELECTED_LOCK_TYPE.get() == 2) {

            LOCK_STRING_LEGACY_HASH_SHA1.set(LEGACY_PATTERN.get());
            MPRLog.d(TAG, "SecurityCenterPrefs: performUpgrade: LEGACY_PATTERN was found");
        }

        // delete the old lock values
        LEGACY_PIN.delete();
        // Both deletions run whichever branch was taken. After the first upgrade, neither legacy
        // value is set, so later upgrades copy nothing and leave the SHA-1 value already stored in
        // place.
        LEGACY_PATTERN.delete();


    }

    /**
     * Sends the lock type and both biometric flags to the crash helper, tagged with desc. It is
     * public so callers can record the state at points other than startup.
     */
    public void logLockStateForDebugging(String desc) {
        CrashlyticsHelper.instance().setPreferenceAsKeyValue(LEGACY_SELECTED_LOCK_TYPE, desc);
        CrashlyticsHelper.instance().setPreferenceAsKeyValue(BIOMETRIC_AUTH_ENABLED, desc);
        CrashlyticsHelper.instance().setPreferenceAsKeyValue(BIOMETRIC_KEYSTORE_INVALIDATED, desc);
    }

}
