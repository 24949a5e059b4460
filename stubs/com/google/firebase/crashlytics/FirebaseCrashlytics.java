// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served by the registry).
// Keeps the custom keys, user id and breadcrumbs in memory and writes recorded exceptions to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final int MAX_LOG_LINES = 64;
    private static FirebaseCrashlytics sInstance;

    private final Map<String, String> mCustomKeys = new LinkedHashMap<>();
    private final List<String> mLog = new ArrayList<>();
    private String mUserId = "";

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public synchronized void log(String message) {
        if (mLog.size() == MAX_LOG_LINES) {
            mLog.remove(0);
        }
        mLog.add(message);
    }

    public synchronized void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal (user " + mUserId + ", keys " + mCustomKeys + ")", throwable);
    }

    public synchronized void setUserId(String identifier) {
        mUserId = identifier == null ? "" : identifier;
    }

    public void setCustomKey(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void setCustomKey(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void setCustomKey(String key, float value) {
        put(key, String.valueOf(value));
    }

    public void setCustomKey(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void setCustomKey(String key, double value) {
        put(key, String.valueOf(value));
    }

    public void setCustomKey(String key, String value) {
        put(key, value);
    }

    private synchronized void put(String key, String value) {
        mCustomKeys.put(key, value);
    }
}
