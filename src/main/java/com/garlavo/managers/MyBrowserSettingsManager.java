package com.garlavo.managers;

import android.text.TextUtils;

import com.renlatec.common.util.AppContext;

import org.mozilla.focus.utils.Settings;

/**
 * Singleton over Focus Settings. Every read and write goes straight through, and nothing is cached
 * here.
 */
public class MyBrowserSettingsManager {

    /**
     * Default search engine
     */
    private static final String DEFAULT_SEARCH_ENGINE = "DuckDuckGo";

    /**
     * Focus settings holder
     */
    private Settings focusSettings;

    /**
     * My Browser settings manager instance
     */
    private static MyBrowserSettingsManager sInstance;

    /**
     * Private constructor
     */
    private MyBrowserSettingsManager() {
        // Uses the application context, so the singleton never holds on to an activity.
        focusSettings = Settings.getInstance(AppContext.get());
    }

    /**
     * "Gets" the singleton instance
     *
     * @return - The instance
     */
    public static synchronized MyBrowserSettingsManager getInstance() {
        if (sInstance == null) {
            sInstance = new MyBrowserSettingsManager();
        }
        return sInstance;
    }

    /**
     * Getting default search engine
     */
    public String getDefaultSearchEngine() {
        // A null or empty name is replaced with "DuckDuckGo" and written back. Later reads then
        // return the stored name, so callers never get an empty value.
        String defaultSearchEngine = focusSettings.getDefaultSearchEngineName();
        if (TextUtils.isEmpty(defaultSearchEngine)) {
            defaultSearchEngine = DEFAULT_SEARCH_ENGINE;
            focusSettings.setDefaultSearchEngineByName(defaultSearchEngine);
        }

        return defaultSearchEngine;
    }

    /**
     * Setting default search engine
     */
    public void setDefaultSearchEngine(String defaultSearchEngineName) {
        // The name is passed on unchecked. An empty name is turned back into the default on the
        // next getDefaultSearchEngine call.
        focusSettings.setDefaultSearchEngineByName(defaultSearchEngineName);
    }

    /**
     * Getter: Block ad trackers
     */
    public boolean shouldBlockAdTrackers() {
        return focusSettings.shouldBlockAdTrackers();
    }

    /**
     * Setter: Block ad trackers
     */
    public void setBlockAdTrackers(boolean shouldBlock) {
        focusSettings.setBlockAdTrackers(shouldBlock);
    }

    /**
     * Getter: Block analytic trackers
     */
    public boolean shouldBlockAnalyticTrackers() {
        return focusSettings.shouldBlockAnalyticTrackers();
    }

    /**
     * Setter: Block analytic trackers
     */
    public void setBlockAnalyticTrackers(boolean shouldBlock) {
        focusSettings.setBlockAnalyticTrackers(shouldBlock);
    }

    /**
     * Getter: Block social trackers
     */
    public boolean shouldBlockSocialTrackers() {
        return focusSettings.shouldBlockSocialTrackers();
    }

    /**
     * Setter: Block social trackers
     */
    public void setBlockSocialTrackers(boolean shouldBlock) {
        focusSettings.setBlockSocialTrackers(shouldBlock);
    }

    /**
     * Getter: Block other trackers
     */
    public boolean shouldBlockOtherTrackers() {
        return focusSettings.shouldBlockOtherTrackers();
    }

    /**
     * Setter: Block other trackers
     */
    public void setBlockOtherTrackers(boolean shouldBlock) {
        focusSettings.setBlockOtherTrackers(shouldBlock);
    }

    /**
     * Getter: Block web fonts
     */
    public boolean shouldBlockWebFonts() {
        return focusSettings.shouldBlockWebFonts();
    }

    /**
     * Setter: Block web fonts
     */
    public void setBlockWebFonts(boolean shouldBlock) {
        focusSettings.setBlockWebFonts(shouldBlock);
    }
}
