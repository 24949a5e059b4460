// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served by the registry).
// No configuration server is reachable here: a fetch completes with nothing new, so every value keeps
// the source VALUE_SOURCE_STATIC and the app answers with the defaults it sets (ConfigurationManager).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {

    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mFetched = new HashMap<>();
    private final Map<String, String> mActive = new HashMap<>();
    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private long mLastFetchMillis;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        return fetch(mSettings.getMinimumFetchIntervalInSeconds());
    }

    /** Fetches when the interval has passed; the server has nothing to hand, so nothing is added. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        if (mLastFetchMillis == 0 || now - mLastFetchMillis >= minimumFetchIntervalInSeconds * 1000) {
            mLastFetchMillis = now;
        }
        return Tasks.forResult(null);
    }

    /** Makes the fetched values active; answers whether anything changed. */
    public synchronized Task<Boolean> activate() {
        boolean changed = !mFetched.equals(mActive);
        mActive.clear();
        mActive.putAll(mFetched);
        return Tasks.forResult(changed);
    }

    public synchronized Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : mActive.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = mActive.get(key);
        return value != null ? new FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE)
                : new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }
}
