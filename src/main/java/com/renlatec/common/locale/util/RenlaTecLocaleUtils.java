/*
 * Holds the locale keys and a map from language code to display name. The map's key set is the set
 * of languages the locale manager treats as supported. The "iw" entry is added only when
 * DebugLevelManager reports a debug build, checked once when the class initializes.
 */
package com.renlatec.common.locale.util;

import com.renlatec.common.analytics.model.Property;
import com.renlatec.common.util.DebugLevelManager;

import java.util.HashMap;

public class RenlaTecLocaleUtils {
    private static final String TAG = "RenlaTecLocaleUtils";
    public static final String DEVICE_SYSTEM_KEY = "device_system";
    public static final String DEFAULT_LOCALE_KEY = "en";

    /**
     * Double-brace initialization creates an anonymous HashMap subclass whose initializer fills
     * the entries. The map is public, static and mutable.
     */
    public static HashMap<String, String> renlatecLocaleLanguageMap =
            new HashMap<String, String>() {{
                put(DEFAULT_LOCALE_KEY,"English");
                put("de","Deutsch");
                put("ar","\u0627\u0644\u0639\u0631\u0628\u064a\u0629\u064f");
                put("ru","\u0420\u0443\u0441\u0441\u043a\u0438\u0439");
                if (DebugLevelManager.instance().isDebugBuild()){
                    put("iw","\u05e2\u05d1\u05e8\u05d9\u05ea");
                }
            }};

    public static final Property APP_LANGUAGE_PROPERTY = new Property("app_language");
}
