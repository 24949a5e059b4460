/*
 * Exposes the User Presence Logbook settings as reactive preference handles, most of them backed
 * by a private "logbook" preferences file. A single lazily created instance builds every handle
 * with its default value in the constructor and then runs a one-time migration. The migration
 * copies the enabled flag from the legacy preferences file into the new key and deletes the legacy
 * key, so it acts only once.
 */
package com.renlatec.logbook.preferences;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.renlatec.common.preferences.RxPreferencesHelper;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;

/**
 * Provides means to read/write User Presence preferences.
 */
public class LogbookPrefs {

    private static final String TAG = "LogbookPrefs";

    private static final String SHARED_PREFS_NAME = "logbook";

    /**
     * Created on first call to instance() and reused afterwards.
     */
    private static LogbookPrefs sInstance;

    private final RxSharedPreferences mRxPrefs;
    public static final String LOGBOOK_CAPTURE_ALL = "LOGBOOK_CAPTURE_ALL";
    public static final String LOGBOOK_CAPTURE_FAILED = "LOGBOOK_CAPTURE_FAILED";
    /**
     * The LogbookEntriesManager uses this pref for its entries key (=only 1 entry - containing a JSONArray).
     */
    public Preference<String> ENTRIES;

    /**
     * User Presence Logbook enabled/disabled value.
     */
    public Preference<Boolean> LOGBOOK_ENABLED;
    public Preference<String> LOGBOOK_CAPTURE_SETTING;
    public static final int LOGBOOK_DAYS_MAX = 30;
    public static final int LOGBOOK_DAYS_MIN = 1;
    /**
     * Thirty days in milliseconds: 30 × 86,400,000 = 2,592,000,000, which matches
     * LOGBOOK_DAYS_MAX.
     */
    public static final long LOGBOOK_MILLIS_TO_KEEP_DEFAULT = 2592000000L;
    public Preference<Long> LOGBOOK_MILLIS_TO_KEEP;

    // This pref is in the legacy preferences file, not in SHARED_PREFS_NAME.
    public Preference<Boolean> LEGACY_LOGBOOK_IS_ENABLED;


    /**
     * Synchronized so that concurrent first calls cannot build two instances, each of which would
     * run the migration.
     */
    public static synchronized LogbookPrefs instance() {
        if (sInstance == null)
            sInstance = new LogbookPrefs();

        return sInstance;
    }


    private LogbookPrefs() {
        mRxPrefs = RxPreferencesHelper.create(SHARED_PREFS_NAME);
        ENTRIES = mRxPrefs.getString("entries", "");
        LOGBOOK_ENABLED = mRxPrefs.getBoolean("logbook_enabled", false);
        LOGBOOK_CAPTURE_SETTING = mRxPrefs.getString("logbook_capture_settings", LOGBOOK_CAPTURE_ALL);
        LOGBOOK_MILLIS_TO_KEEP = mRxPrefs.getLong("logbook_millis_to_keep", LOGBOOK_MILLIS_TO_KEEP_DEFAULT);
        // The legacy key lives in the preferences exposed by SecurityCenterPrefs, so that
        // singleton is created here if it does not exist yet.
        LEGACY_LOGBOOK_IS_ENABLED = SecurityCenterPrefs.instance().mLegacyRxPrefs.getBoolean("logbook_is_enabled", false);

        // Called last because the migration reads LEGACY_LOGBOOK_IS_ENABLED and writes
        // LOGBOOK_ENABLED, and both must already be assigned.
        performUpgrade();
    }

    public void performUpgrade() {
        MPRLog.d(TAG, "performUpgrade() called");

        // isSet() tells a stored false apart from an absent key, so a stored false is still
        // carried over.
        if (LEGACY_LOGBOOK_IS_ENABLED.isSet()) {
            boolean wasEnabled = LEGACY_LOGBOOK_IS_ENABLED.get();

            MPRLog.d(TAG, "LogbookPrefs: performUpgrade: migrating setting from old version: " +
                    "LEGACY_LOGBOOK_IS_ENABLED=" + wasEnabled
            );

            LOGBOOK_ENABLED.set(wasEnabled);
            // Deleting after copying keeps later calls from overwriting the new flag with the old
            // value.
            LEGACY_LOGBOOK_IS_ENABLED.delete();
        }
    }
}
