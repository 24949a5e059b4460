/*
 * Wraps a pluggable ConfigurationProvider in a lazily created singleton that loads remote
 * configuration and hands out typed values backed by local defaults. init must run before load,
 * debugLogAllValues or any get on a created value, because each of these calls into the provider
 * that init stores. load reads the persisted full-fetch flag to choose between a forced fetch
 * followed by activation, and an immediate activation with a background fetch. Either way it ends
 * by emitting on the loaded subject. Each created value records its default in a shared map when
 * it is constructed, and get prefers the provider's value, falling back to that map when the
 * provider returns null.
 */
package com.renlatec.common.config;

import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationManager {

    private static final String TAG = "ConfigurationManager";
    /**
     * Volatile so that a thread reading a non-null reference outside the lock also sees a fully
     * constructed object; the second null check inside the lock stops concurrent first calls from
     * creating two managers.
     */
    private static volatile ConfigurationManager sInstance;
    /**
     * Null until init runs.
     */
    private ConfigurationProvider mConfigurationProvider;
    /**
     * Maps each key to its default and is filled as each typed value is constructed; creating a
     * second value with the same key replaces the default that both values then fall back to.
     */
    private Map<String, Object> mDefaultsMap = new HashMap<>();
    /**
     * A PublishSubject, so subscribers see only loads that finish after they subscribe; every
     * emission is true.
     */
    private PublishSubject<Boolean> mConfigurationLoadedObservable = PublishSubject.create();

    public static ConfigurationManager instance() {
        if (sInstance == null) {
            synchronized (ConfigurationManager.class) {
                if (sInstance == null) {
                    sInstance = new ConfigurationManager();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * The version is written before the provider's own init runs. FULL_FETCH_REQUIRED defaults to
     * true when unset, so the first load after install takes the forced-fetch path.
     */
    public void init(ConfigurationProvider configurationProvider) {
        MPRLog.d(TAG, "init() called with: provider = [" + configurationProvider + "]");
        mConfigurationProvider = configurationProvider;
        // a changed config version triggers a full fetch through ConfigurationPrefs
        ConfigurationPrefs.instance().PREF_CONFIG_VERSION.set(ConfigurationConstants.CONFIG_VERSION);
        mConfigurationProvider.init();
    }

    /**
     * Fetches if needed, activates, and returns a Completable upon which the caller can listen for load completion
     */

    public Completable load() {
        MPRLog.d(TAG, "load() called");


        Completable loadCompletable;
        // This branch is taken on the first load, after triggerFullFetch, and after a config
        // version change, because each of these leaves the flag true.
        if (ConfigurationPrefs.instance().FULL_FETCH_REQUIRED.get()) {
            MPRLog.d(TAG, "ConfigurationManager: fetchIfNeeded: full fetch required");
            // fetch(0) passes an explicit zero interval so fresh values are requested, and
            // activate only runs once the fetch has completed. The chain is subscribed on io and
            // delivers on the main thread. The flag is cleared only on completion, so a failed
            // fetch or activation leaves it true and the next load forces a fetch again.
            loadCompletable =
                    mConfigurationProvider.fetch(0)
                                          .andThen(mConfigurationProvider.activate())
                                          .subscribeOn(Schedulers.io())
                                          .observeOn(AndroidSchedulers.mainThread())
                                          .doOnComplete(() -> {
                                              ConfigurationPrefs.instance().FULL_FETCH_REQUIRED.set(false);
                                          });
        } else {
            // This fetch starts as soon as load is called and its Disposable is dropped. Its
            // errors are only logged, so a failed background fetch never fails the returned
            // Completable, whereas the activation below runs only when the caller subscribes.
            MPRLog.d(TAG, "ConfigurationManager: fetchIfNeeded: full fetch not required");
            // do an asynchronous quick fetch in the background without activating it
            mConfigurationProvider.fetch()
                                  .subscribeOn(Schedulers.io())
                                  .subscribe(() -> {
                                      // not activated here, fetched values are activated by a later load
                                  }, throwable -> {
                                      MPRLog.e(TAG, "ConfigurationManager: load: ", throwable);
                                  });

            // immediately activate any previously fetched values
            loadCompletable = mConfigurationProvider.activate()
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread());
        }
        // doFinally also fires on error and on disposal, once per subscription to the returned
        // Completable; if the caller never subscribes, neither the loaded event nor the debug log
        // happens.
        return loadCompletable.doFinally(() -> {
            // regardless of success or not, finish by firing activated observer and debug logging all config values
            mConfigurationLoadedObservable.onNext(true);
            debugLogAllValues();
        });
    }


    /**
     * Emits whenever a configuration load has finished
     */
    public Observable<Boolean> getConfigurationLoadedObservable() {
        return mConfigurationLoadedObservable;
    }


    /**
     * Only sets the persisted flag; the forced fetch itself happens on the next load call.
     */
    public void triggerFullFetch() {
        MPRLog.d(TAG, "triggerFullFetch() called");
        ConfigurationPrefs.instance().FULL_FETCH_REQUIRED.set(true);
    }


    /**
     * Each create call builds a new value object and records its default immediately, so get can
     * fall back to that default even before any load has finished.
     */
    public ConfigurationValue<Boolean> createBoolean(String key, Boolean defaultValue) {
        return new BooleanConfigurationValue(key, defaultValue);
    }

    /**
     * The default array is stored by reference in mDefaultsMap, and get returns that same array
     * when falling back.
     */
    public ConfigurationValue<byte[]> createByteArray(String key, byte[] defaultValue) {
        return new ByteArrayConfigurationValue(key, defaultValue);
    }

    public ConfigurationValue<Double> createDouble(String key, Double defaultValue) {
        return new DoubleConfigurationValue(key, defaultValue);
    }

    public ConfigurationValue<Long> createLong(String key, Long defaultValue) {
        return new LongConfigurationValue(key, defaultValue);
    }

    public ConfigurationValue<String> createString(String key, String defaultValue) {
        return new StringConfigurationValue(key, defaultValue);
    }


    /**
     * Called only from the BaseConfigurationValue constructor.
     */
    private void setDefaultValue(String key, Object defaultValue) {
        MPRLog.d(TAG, "setDefaultValue() called with: key = [" + key + "], value = [" + defaultValue + "]");
        mDefaultsMap.put(key, defaultValue);
    }



    /**
     * Returns at once in production. Otherwise, for each key the provider reports, it logs the
     * provider's string form, or the stored default when that string is null.
     */
    public void debugLogAllValues() {
        if (DebugLevelManager.instance().isProduction()) {
            return;
        }

        for (String key : mConfigurationProvider.getKeys()) {
            String remoteValue = mConfigurationProvider.getString(key);
            if (remoteValue != null) {
                MPRLog.d(TAG, "ConfigurationManager: debugLogAllValues: remote value for " + key + " is " + remoteValue);
            } else {
                Object defaultValue = mDefaultsMap.get(key);
                MPRLog.d(TAG, "ConfigurationManager: debugLogAllValues: default value for " + key + " is " + defaultValue);
            }
        }
    }

    /**
     * Private so instances come only from instance().
     */
    private ConfigurationManager() {
    }


    /**
     * get is evaluated on every call, so it reflects whatever the provider has active at that
     * moment.
     */
    public interface ConfigurationValue<T> {
        T get();
    }

    private class BooleanConfigurationValue extends BaseConfigurationValue<Boolean> {

        public BooleanConfigurationValue(String key, Boolean defaultValue) {
            super(key, defaultValue);
        }

        @Override
        protected Boolean getFromConfig() {
            return mConfigurationProvider.getBoolean(mKey);
        }
    }

    private class ByteArrayConfigurationValue extends BaseConfigurationValue<byte[]> {

        public ByteArrayConfigurationValue(String key, byte[] defaultValue) {
            super(key, defaultValue);
        }

        @Override
        protected byte[] getFromConfig() {
            return mConfigurationProvider.getByteArray(mKey);
        }
    }


    private class DoubleConfigurationValue extends BaseConfigurationValue<Double> {
        public DoubleConfigurationValue(String key, Double defaultValue) {
            super(key, defaultValue);
        }

        @Override
        protected Double getFromConfig() {
            return mConfigurationProvider.getDouble(mKey);
        }


    }

    private class LongConfigurationValue extends BaseConfigurationValue<Long> {
        public LongConfigurationValue(String key, Long defaultValue) {
            super(key, defaultValue);
        }

        @Override
        protected Long getFromConfig() {
            return mConfigurationProvider.getLong(mKey);
        }


    }

    private class StringConfigurationValue extends BaseConfigurationValue<String> {
        public StringConfigurationValue(String key, String defaultValue) {
            super(key, defaultValue);
        }

        @Override
        protected String getFromConfig() {
            return mConfigurationProvider.getString(mKey);
        }
    }

    /**
     * Non-static inner classes, so each value reaches the enclosing manager's provider and
     * defaults map.
     */
    private abstract class BaseConfigurationValue<T> implements ConfigurationValue<T> {

        protected String mKey;

        public BaseConfigurationValue(String key, T defaultValue) {
            mKey = key;
            // The default is registered when the value is created, not when it is first read.
            setDefaultValue(key, defaultValue);
        }

        @Override
        public T get() {
            T value = getFromConfig();
            // Only null counts as missing: a non-null provider value wins even when it is false,
            // zero or empty.
            if (value != null) {
                return value;
            }

            // fallback to default if remote doesn't exist
            return (T) mDefaultsMap.get(mKey);
        }

        /**
         * Subclasses return the provider's typed value for mKey, or null when there is none.
         */
        protected abstract T getFromConfig();
    }
}
