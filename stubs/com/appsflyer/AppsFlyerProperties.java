// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk, not served by the registry).
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {

    public static final String APP_USER_ID = "AppUserId";

    private static final AppsFlyerProperties sInstance = new AppsFlyerProperties();

    private final Map<String, String> mProperties = new HashMap<>();

    public static AppsFlyerProperties getInstance() {
        return sInstance;
    }

    public synchronized String getString(String key) {
        return mProperties.get(key);
    }

    public synchronized void set(String key, String value) {
        mProperties.put(key, value);
    }
}
