/*
 * Stand-in for org.mozilla.focus.utils.Settings of the Focus browser module, whose source is not
 * in the tree. The browser's settings in the default SharedPreferences; the defaults are those of
 * res/xml/settings.xml.
 */
package org.mozilla.focus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class Settings {

    public static final String PREF_SEARCH_ENGINE = "pref_search_engine";
    public static final String PREF_BLOCK_ADS = "pref_privacy_block_ads";
    public static final String PREF_BLOCK_ANALYTICS = "pref_privacy_block_analytics";
    public static final String PREF_BLOCK_SOCIAL = "pref_privacy_block_social";
    public static final String PREF_BLOCK_OTHER = "pref_privacy_block_other";
    public static final String PREF_BLOCK_WEB_FONTS = "pref_performance_block_webfonts";

    private static Settings instance;

    private final SharedPreferences preferences;

    public static synchronized Settings getInstance(Context context) {
        if (instance == null) {
            instance = new Settings(context.getApplicationContext());
        }
        return instance;
    }

    private Settings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The chosen engine's name, or null when none was chosen yet. */
    public String getDefaultSearchEngineName() {
        return preferences.getString(PREF_SEARCH_ENGINE, null);
    }

    public void setDefaultSearchEngineByName(String name) {
        preferences.edit().putString(PREF_SEARCH_ENGINE, name).apply();
    }

    public boolean shouldBlockAdTrackers() {
        return preferences.getBoolean(PREF_BLOCK_ADS, true);
    }

    public void setBlockAdTrackers(boolean block) {
        preferences.edit().putBoolean(PREF_BLOCK_ADS, block).apply();
    }

    public boolean shouldBlockAnalyticTrackers() {
        return preferences.getBoolean(PREF_BLOCK_ANALYTICS, true);
    }

    public void setBlockAnalyticTrackers(boolean block) {
        preferences.edit().putBoolean(PREF_BLOCK_ANALYTICS, block).apply();
    }

    public boolean shouldBlockSocialTrackers() {
        return preferences.getBoolean(PREF_BLOCK_SOCIAL, true);
    }

    public void setBlockSocialTrackers(boolean block) {
        preferences.edit().putBoolean(PREF_BLOCK_SOCIAL, block).apply();
    }

    public boolean shouldBlockOtherTrackers() {
        return preferences.getBoolean(PREF_BLOCK_OTHER, false);
    }

    public void setBlockOtherTrackers(boolean block) {
        preferences.edit().putBoolean(PREF_BLOCK_OTHER, block).apply();
    }

    public boolean shouldBlockWebFonts() {
        return preferences.getBoolean(PREF_BLOCK_WEB_FONTS, false);
    }

    public void setBlockWebFonts(boolean block) {
        preferences.edit().putBoolean(PREF_BLOCK_WEB_FONTS, block).apply();
    }
}
