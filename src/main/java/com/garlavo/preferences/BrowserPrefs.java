/*
 * Lazily created singleton that exposes reactive preferences kept in the store the helper creates
 * under "browser"; callers read and write the welcome-card flag through the public Preference
 * field.
 */
package com.garlavo.preferences;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.renlatec.common.preferences.RxPreferencesHelper;

/**
 * Stores preferences for browser
 */

public class BrowserPrefs {

    private static BrowserPrefs mInstance;

    private final RxSharedPreferences mRxPrefs;

    public final Preference<Boolean> SHOW_WELCOME_CARD;

    private BrowserPrefs() {

        mRxPrefs = RxPreferencesHelper.create("browser");

        // The stored key is "show_welcome_cards"; until something writes false, reads return true,
        // so the cards show by default.
        SHOW_WELCOME_CARD = mRxPrefs.getBoolean("show_welcome_cards", true);
    }

    public static BrowserPrefs getInstance() {
        if (mInstance == null)
            mInstance = new BrowserPrefs();
        return mInstance;
    }
}
