/*
 * Parses a JSON object that maps locale codes to key-to-text maps, and looks up text for the
 * current locale, falling back to the "en" map.
 */
package com.renlatec.common.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlatec.common.locale.manager.RenlaTecLocaleManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DynamicStrings {
    private static final String TAG = "DynamicStrings";


    private Map<String, Map<String, String>> mAllStrings;
    private Map<String, String> mDefaultStringMap;


    public DynamicStrings(String mappings) {
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, HashMap<String, String>>>() {}.getType();

        mAllStrings = gson.fromJson(mappings, type);
        // Gson yields null for null or empty input, and then both fields stay null;
        // mDefaultStringMap is also null when there is no "en" entry.
        mDefaultStringMap = mAllStrings == null ? null : mAllStrings.get("en");
    }

    public String getString(String key) {
        String currentLocale = RenlaTecLocaleManager.getInstance().getLocale();

        String value = null;
        Map<String, String> localeToString = mAllStrings.get(currentLocale);
        if (localeToString != null) {
            value = localeToString.get(key);
        }

        // Reached when the locale has no map or lacks the key; the result is null if "en" lacks it
        // too.
        if (value == null) {
            value = mDefaultStringMap.get(key);
        }

        return value;

    }
}
