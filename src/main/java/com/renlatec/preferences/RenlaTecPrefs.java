/*
 * Exposes typed, observable handles on the "renlatec" preference store, plus one private handle
 * for the version history that only setAppVersionsHistory writes. Callers get the shared object
 * from getInstance() and then read or set the public handles directly. Every handle is built from
 * mRxPrefs while the object is constructed, so mRxPrefs has to be ready before any of them.
 */
package com.renlatec.preferences;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.renlatec.common.preferences.RxPreferencesHelper;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.managers.RenlaTecVersionsManager;

/**
 * Holds the preference handles for the "renlatec" store; getInstance() lazily creates the one
 * instance on its first call.
 */
public class RenlaTecPrefs {
    private static String TAG = RenlaTecPrefs.class.getName();

    /**
     * Field initializers run in declaration order, so this must stay above every handle that reads
     * it.
     */
    private final RxSharedPreferences mRxPrefs = RxPreferencesHelper.create("renlatec");

    public final Preference<Boolean> ON_BOARDING_TERMS_AND_CONDITIONS_STATE = mRxPrefs.getBoolean("onboarding_terms_and_conditions_state", false);
    public final Preference<Boolean> SHOW_ON_BOARDING_WELCOME_CARDS = mRxPrefs.getBoolean("show_onboarding_welcome_cards", true);
    public final Preference<Boolean> RENLATEC_FIRST_LAUNCH = mRxPrefs.getBoolean("renlatec_first_launch", true);
    public final Preference<String> RENLATEC_PRODUCT_TYPE = mRxPrefs.getString("renlatec_product_type", "");
    public final Preference<Boolean> PRODUCTHUNT_TRIGGERED = mRxPrefs.getBoolean("producthunt_triggered", false);

    public final Preference<Boolean> RENLATEC_SHOW_WHATS_NEW_POPUP = mRxPrefs.getBoolean("renlatec_version_show_whats_new_popup", false);
    public final Preference<String> RENLATEC_SHOW_WHATS_NEW_POPUP_VERSION = mRxPrefs.getString("renlatec_version_show_whats_new_popup_version");

    public final Preference<Boolean> SEND_ANALYTICS = mRxPrefs.getBoolean("send_analytics", false);

    public final Preference<String> LAST_VERSION = mRxPrefs.getString("current_version");
    public final Preference<RenlaTecVersionsManager.LaunchState> RENLATEC_LAUNCH_STATE = mRxPrefs.getEnum("launch_state", RenlaTecVersionsManager.LaunchState.NONE, RenlaTecVersionsManager.LaunchState.class);

    private final Preference<String> VERSIONS_HISTORY = mRxPrefs.getString("version_history");

    private static RenlaTecPrefs mInstance;

    public static RenlaTecPrefs getInstance() {
        if(mInstance == null)
            mInstance = new RenlaTecPrefs();

        return mInstance;
    }
    
    private RenlaTecPrefs(){}

    /**
     * Appends versionName to the stored comma-separated history, and each entry gets a leading
     * comma. If the stored value is null or empty, saving "1.2" and then "1.3" stores ",1.2" and
     * then ",1.2,1.3". A name that is already present is appended again.
     */
    public void setAppVersionsHistory(String versionName) {
        String version = VERSIONS_HISTORY.get();

        StringBuilder builder;
        // A null stored value starts an empty builder, so the result is never prefixed with
        // "null".
        if (version != null)
            builder = new StringBuilder(version);
        else
            builder = new StringBuilder();

        builder.append(",");
        builder.append(versionName);

        VERSIONS_HISTORY.set(builder.toString());

        MPRLog.d(TAG, "RenlaTecPrefs: setAppVersionsHistory(): versions history " + builder.toString());
    }
}
