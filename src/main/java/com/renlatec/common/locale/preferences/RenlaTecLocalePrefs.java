package com.renlatec.common.locale.preferences;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.renlatec.common.locale.util.RenlaTecLocaleUtils;
import com.renlatec.common.preferences.RxPreferencesHelper;

public class RenlaTecLocalePrefs {
    private static RenlaTecLocalePrefs mInstance;
    public static final String SHARED_PREFS_NAME = "renlatec_locale";

    /**
     * Uses its own preferences file, "renlatec_locale". LOCALE_KEY reads DEFAULT_LOCALE_KEY until
     * a value is written, and isSet() distinguishes the two.
     */
    private final RxSharedPreferences mRxPrefs = RxPreferencesHelper.create(SHARED_PREFS_NAME);

    // Language Pref
    public final Preference<String> LOCALE_KEY = mRxPrefs.getString("locale_key", RenlaTecLocaleUtils.DEFAULT_LOCALE_KEY);

    public static RenlaTecLocalePrefs getInstance() {
        if (mInstance == null) {
            mInstance = new RenlaTecLocalePrefs();
        }

        return mInstance;
    }
}
