package com.renlatec.common.config;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.renlatec.common.preferences.RxPreferencesHelper;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.functions.Consumer;

public class ConfigurationPrefs {

    private static final String TAG = "ConfigurationPrefs";

    private static ConfigurationPrefs sInstance;

    private final RxSharedPreferences rxPrefs = RxPreferencesHelper.create("ConfigurationPrefs");

    /**
     * Whether the remote configuration needs to be fully re-fetched on the next load
     */
    Preference<Boolean> FULL_FETCH_REQUIRED = rxPrefs.getBoolean("FULL_FETCH_REQUIRED", true);

    /**
     * Tracks the version of the default config file so we can force a full fetch when the user updates the app to a new version
     */
    public final Preference<String> PREF_CONFIG_VERSION = rxPrefs.getString("KEY_CONFIG_VERSION", "");

    private ConfigurationPrefs() {
        // asObservable emits the stored value once on subscribe; skip(1) drops that emission so
        // only later changes to the version set the flag. The subscription lives as long as this
        // singleton.
        PREF_CONFIG_VERSION.asObservable().skip(1).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                MPRLog.d(TAG, "ConfigPrefs: accept: triggering FULL_FETCH_REQUIRED");
                FULL_FETCH_REQUIRED.set(true);
            }
        });
    }


    /**
     * synchronized ensures that concurrent first calls create only one instance and one version
     * subscription.
     */
    public static synchronized ConfigurationPrefs instance() {
        if (null == sInstance) {
            sInstance = new ConfigurationPrefs();
        }


        return sInstance;
    }
}
