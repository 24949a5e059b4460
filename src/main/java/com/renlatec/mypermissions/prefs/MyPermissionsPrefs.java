/*
 * Keeps one lazily created wrapper around a shared-preferences file and exposes two boolean flags
 * as reactive Preference objects. The constructor opens the store, binds both keys with a false
 * default, then runs performUpgrade, which only logs. Callers get the single wrapper through
 * instance().
 */
package com.renlatec.mypermissions.prefs;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.renlatec.common.preferences.RxPreferencesHelper;
import com.renlatec.common.util.log.MPRLog;

public class MyPermissionsPrefs {
    private static final String TAG = "MyPermissionsPrefs";
    private static final String SHARED_PREFS_NAME = "mypermissions";
    /**
     * Stays null until the first instance() call creates it.
     */
    private static MyPermissionsPrefs sInstance;

    private final RxSharedPreferences mRxPrefs;

    /**
     * Whether the welcome cards in the app list screen were shown
     */
    public Preference<Boolean> WELCOME_CARD_SHOWN;
    public Preference<Boolean> RISK_FACTOR_TUTORIAL_SHOWN;

    private MyPermissionsPrefs() {
        mRxPrefs = RxPreferencesHelper.create(SHARED_PREFS_NAME);

        // Each Preference reads and writes its own key in the store and returns false while that
        // key has never been set.
        WELCOME_CARD_SHOWN = mRxPrefs.getBoolean("welcome_cards_shown", false);
        RISK_FACTOR_TUTORIAL_SHOWN = mRxPrefs.getBoolean("risk_factor_tutorial_shown", false);

        performUpgrade();
    }

    /**
     * Synchronized, so concurrent first calls build only one instance and open the store once.
     */
    public static synchronized MyPermissionsPrefs instance() {
        if (sInstance == null) {
            sInstance = new MyPermissionsPrefs();
        }

        return sInstance;
    }

    public void performUpgrade() {
        MPRLog.d(TAG, "performUpgrade() called");
    }
}
