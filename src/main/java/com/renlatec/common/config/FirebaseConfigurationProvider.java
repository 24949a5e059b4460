/*
 * Implements ConfigurationProvider on Firebase Remote Config as a lazily created singleton. init
 * applies the fetch timeout and minimum fetch interval asynchronously. fetch and activate wrap
 * Firebase tasks in Completables that complete, or fail with an IOException, when the task
 * finishes. The typed getters read the active Firebase value and return null unless it came from a
 * remote fetch, which is the cue ConfigurationManager uses to fall back to its own defaults.
 */
package com.renlatec.common.config;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseConfigurationProvider implements ConfigurationProvider {

    private static final String TAG = "FirebaseConfigurationProvider";

    /**
     * Used as the minimum fetch interval when DebugLevelManager reports production; all other
     * builds use the one-minute value.
     */
    private static final long FIREBASE_MIN_FETCH_TIME_SECS_RELEASE = 10 * 60; // 10 minutes

    private static final long FIREBASE_MIN_FETCH_TIME_SECS_DEBUG = 60; // 1 minute

    private static final long FIREBASE_FETCH_TIMEOUT_SECS = 10;

    /**
     * Volatile for the same double-checked locking in instance(): the inner null check stops two
     * threads from both constructing.
     */
    private static volatile FirebaseConfigurationProvider sInstance;

    /**
     * Resolved when the singleton is constructed, so the default Firebase app must already be
     * initialized before the first instance() call.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    public static FirebaseConfigurationProvider instance() {
        if (sInstance == null) {
            synchronized (FirebaseConfigurationProvider.class) {
                if (sInstance == null) {
                    sInstance = new FirebaseConfigurationProvider();
                }
            }
        }
        return sInstance;
    }

    /**
     * Chooses which conversion getValueIfFetched applies to the raw Firebase value.
     */
    private enum ValueType {
        STRING, LONG, BYTE_ARRAY, DOUBLE, BOOLEAN
    }


    // note: c'tor is private to enforce that someone should be calling instance() to obtain an instance
    private FirebaseConfigurationProvider() {

    }



    /**
     * Each typed getter returns null when the key has no remote-sourced value; the cast matches
     * the conversion chosen by the ValueType passed.
     */
    public Boolean getBoolean(String key) {
        Object maybeValue = getValueIfFetched(key, ValueType.BOOLEAN);
        return maybeValue != null ? (Boolean) maybeValue : null;
    }

    public byte[] getByteArray(String key) {
        Object maybeValue = getValueIfFetched(key, ValueType.BYTE_ARRAY);
        return maybeValue != null ? (byte[]) maybeValue : null;
    }

    public Double getDouble(String key) {
        Object maybeValue = getValueIfFetched(key, ValueType.DOUBLE);
        return maybeValue != null ? (Double) maybeValue : null;
    }

    public Long getLong(String key) {
        Object maybeValue = getValueIfFetched(key, ValueType.LONG);
        return maybeValue != null ? (Long) maybeValue : null;
    }

    public String getString(String key) {
        Object maybeValue = getValueIfFetched(key, ValueType.STRING);
        return maybeValue != null ? (String) maybeValue : null;
    }

    @Override
    public Set<String> getKeys() {
        // An empty prefix matches every key Firebase reports.
        return mFirebaseRemoteConfig.getKeysByPrefix("");
    }


    /**
     * Returns before the settings task finishes, and the outcome is only logged, never reported to
     * the caller.
     */
    public void init() {
        MPRLog.d(TAG, "init() called");
        // A dedicated single-thread executor runs the completion listener, and the listener shuts
        // it down so its thread ends after this one use.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        initFirebaseSettings().addOnCompleteListener(executor, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                executor.shutdown();
                if (task.isSuccessful()) {
                    MPRLog.d(TAG, "FirebaseConfigurationProvider: onComplete: set config settings successful");
                } else {
                    MPRLog.e(TAG, "FirebaseConfigurationProvider: onComplete: Error initializing Firebase Remote config settings");
                }
            }
        });
    }

    private Task<Void> initFirebaseSettings() {
        MPRLog.d(TAG, "initFirebaseSettings() called");
        FirebaseRemoteConfigSettings.Builder configSettingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // a timed-out fetch fails its task and surfaces as an IOException from fetch()
        configSettingsBuilder.setFetchTimeoutInSeconds(FIREBASE_FETCH_TIMEOUT_SECS);
        // Production gets the ten-minute interval and other builds one minute; fetch can override
        // it per call with an explicit interval.
        long minFetchTime = DebugLevelManager.instance().isProduction() ? FIREBASE_MIN_FETCH_TIME_SECS_RELEASE : FIREBASE_MIN_FETCH_TIME_SECS_DEBUG;
        MPRLog.d(TAG, "FirebaseConfigurationProvider: initFirebaseSettings: minFetchTime=" + minFetchTime);
        configSettingsBuilder.setMinimumFetchIntervalInSeconds(minFetchTime);
        return mFirebaseRemoteConfig.setConfigSettingsAsync(configSettingsBuilder.build());
    }

    /**
     * Fetch Firebase config.
     * @param cacheExpirationInSeconds interval for fetch, 0 if force immediate fetch. Param will override minFetchTime in init function.
     *                                 USE_DEFAULT_MIN_FETCH_INTERVAL keeps the interval from the settings.
     */
    @Override
    public Completable fetch(long cacheExpirationInSeconds) {
        MPRLog.d(TAG, "fetch() called");
        // Nothing is requested until subscribe, and each subscription starts a new fetch task.
        // With no executor given, the task listener runs on the main thread, so completion is
        // signalled there whatever scheduler was used to subscribe.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                // The sentinel -1 keeps the interval from the settings; any other value, including
                // the 0 passed for a forced load, becomes the minimum interval for this fetch
                // only.
                Task<Void> task =
                        (cacheExpirationInSeconds == USE_DEFAULT_MIN_FETCH_INTERVAL) ? mFirebaseRemoteConfig.fetch()
                                : mFirebaseRemoteConfig.fetch(cacheExpirationInSeconds);
                task.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            MPRLog.d(TAG, "FirebaseConfigurationProvider: fetch: onComplete: success");
                            emitter.onComplete();
                        } else {
                            // The task's own exception is not attached as the cause; callers see
                            // only this message.
                            emitter.onError(new IOException("Error fetching Firebase config"));
                        }
                    }
                });
            }
        });
    }

    @Override
    public Completable activate() {
        MPRLog.d(TAG, "activate() called");
        // Like fetch, this is deferred until subscribe. The Boolean task result is not inspected,
        // so any successful activation completes even if nothing new was applied.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            MPRLog.d(TAG, "FirebaseConfigurationProvider: activate: onComplete: success");
                            emitter.onComplete();
                        } else {
                            emitter.onError(new IOException("Error activating Firebase config"));
                        }
                    }
                });
            }
        });
    }

    /**
     * @param key, the key for which we desire the value
     * @return value of type ValueType, if the value has been fetched, null otherwise
     */
    private Object getValueIfFetched(String key, ValueType type) {
        // Firebase returns a value object rather than null for an unknown key, so the source check
        // below is what turns a missing key into null.
        FirebaseRemoteConfigValue remoteConfigValue = mFirebaseRemoteConfig.getValue(key);

        // don't support default values from Firebase, we're using them just for fetching new values
        if (remoteConfigValue.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return null;
        }
        // Firebase's numeric and boolean conversions throw IllegalArgumentException when the
        // remote string does not parse as the requested type.
        switch (type) {
            case BOOLEAN:
                return remoteConfigValue.asBoolean();
            case BYTE_ARRAY:
                return remoteConfigValue.asByteArray();
            case DOUBLE:
                return remoteConfigValue.asDouble();
            case LONG:
                return remoteConfigValue.asLong();
            case STRING:
                return remoteConfigValue.asString();
            default:
                // Unreachable while every ValueType constant has a case; it guards against a
                // constant added without a matching branch.
                throw new IllegalArgumentException();
        }
    }
}
