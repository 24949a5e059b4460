/*
 * Wraps one FirebaseCrashlytics instance behind a lazily created, process-wide singleton.
 * setupCrashlytics must run first: it fetches the Crashlytics instance and subscribes to the
 * shared activity lifecycle stream, so the class name of each resumed activity is stored as a
 * custom key. crashlyticsLog and logException quietly do nothing before setup. The key/value
 * setters, setUserId and the lifecycle handler use the instance directly, so they require setup to
 * have happened.
 */
package com.renlatec.common.crashlytics;

import android.content.Context;
import android.util.Log;

import com.f2prateek.rx.preferences2.Preference;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renlatec.common.preferences.RxPreferencesHelper;
import com.renlatec.common.util.ActivityLifecycleCallbacksHelper;
import com.renlatec.common.util.log.MPRLog;

public class CrashlyticsHelper {

    private static final String TAG = "CrashlyticsHelper";
    private static CrashlyticsHelper sInstance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static CrashlyticsHelper instance() {
        if(sInstance == null) {
            sInstance = new CrashlyticsHelper();
        }
        return sInstance;
    }

    private static final String KEY_LAST_ACTIVITY_RESUMED = "LAST_ACTIVITY_RESUMED";

    private FirebaseCrashlytics mFirebaseCrashlytics;

    private CrashlyticsHelper() {
        //private!
    }

    public void setupCrashlytics(Context context, boolean trackedAppIsDebug) {

        MPRLog.d(TAG, "setupCrashlytics() called");
        mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();

        // Each event from the shared lifecycle observable is handed to
        // reportActivityLifecycleEvent.
        ActivityLifecycleCallbacksHelper.instance().getObservable()
                .subscribe( this::reportActivityLifecycleEvent );
    }

    public void crashlyticsLog(String tag, String msg, Throwable t) {
        // The field is null until setupCrashlytics runs, so messages logged earlier are dropped
        // instead of failing.
        if (mFirebaseCrashlytics == null) { return; }

        // Failures inside Crashlytics are caught and sent to Logcat, so logging never throws into
        // the caller.
        try {
            mFirebaseCrashlytics.log(tag + ": " + msg);
            if (t != null) {
                // Only the throwable's toString text is logged here; logException is what records
                // it as a non-fatal event.
                mFirebaseCrashlytics.log("Caught exception: " + t);
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception while trying to log with Crashlytics", e);
        }
    }

    public void logException(Throwable t) {
        if(mFirebaseCrashlytics == null) { return; }

        mFirebaseCrashlytics.recordException(t);
    }

    /**
     * Sets a custom key / value pair
     */
    public void setKeyValue(String key, boolean value) {
        mFirebaseCrashlytics.setCustomKey(key, value);
    }

    /**
     * Sets a custom key / value pair
     */
    public void setKeyValue(String key, int value) {
        mFirebaseCrashlytics.setCustomKey(key, value);
    }

    /**
     * Sets a custom key / value pair
     */
    public void setKeyValue(String key, float value) {
        mFirebaseCrashlytics.setCustomKey(key, value);
    }

    /**
     * Sets a custom key / value pair
     */
    public void setKeyValue(String key, String value) {
        mFirebaseCrashlytics.setCustomKey(key, value);
    }

    /**
     * Sets a custom key / value pair
     */
    public void setKeyValue(String key, long value) {
        mFirebaseCrashlytics.setCustomKey(key, value);
    }

    /**
     * Sets a custom key / value pair
     * */
    public void setKeyValue(String key, double value) {
        mFirebaseCrashlytics.setCustomKey(key, value);
    }

    public void setPreferenceAsKeyValue(Preference preference, String keySuffix) {
        // The key is the preference key plus "_" plus the suffix, so key "theme" with suffix
        // "start" gives "theme_start". The value is whatever RxPreferencesHelper.prefToLog
        // produces.
        mFirebaseCrashlytics.setCustomKey(preference.key() + "_" + keySuffix, RxPreferencesHelper.prefToLog(preference));
    }

    /**
     * Sets an User ID for the Crashlytics data
     * */
    public void setUserId(String userId) {
        mFirebaseCrashlytics.setUserId(userId);
    }


    private void reportActivityLifecycleEvent(ActivityLifecycleCallbacksHelper.ActivityLifecycleEvent event) {

        // Only RESUMED events count, and each one overwrites the key, so it always holds the fully
        // qualified class name of the most recently resumed activity.
        if(event.state == ActivityLifecycleCallbacksHelper.ActivityLifecycleState.RESUMED) {
            mFirebaseCrashlytics.setCustomKey(KEY_LAST_ACTIVITY_RESUMED, event.activity.getClass().getName());
        }
    }
}
