// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served by the registry).
// Keeps what the app reports in memory and writes it to the log; nothing leaves the device.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static final String TAG = "FA";
    private static FirebaseAnalytics sInstance;

    private boolean mCollectionEnabled = true;
    private String mUserId;
    private final Map<String, String> mUserProperties = new HashMap<>();
    private final List<String> mLoggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized void setUserId(String id) {
        mUserId = id;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!mCollectionEnabled) {
            return;
        }
        mLoggedEvents.add(name);
        Log.d(TAG, "Logging event: " + name + (params != null ? " " + params : "") + " user=" + mUserId);
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            mUserProperties.remove(name);
        } else {
            mUserProperties.put(name, value);
        }
    }
}
