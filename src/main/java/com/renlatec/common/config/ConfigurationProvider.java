/*
 * Abstracts a remote configuration source whose fetch pulls values, whose activate makes them
 * readable, and whose typed getters return values by key.
 */
package com.renlatec.common.config;

import io.reactivex.Completable;

import java.util.Set;

public interface ConfigurationProvider {

    Completable activate();

    Double getDouble(String key);

    Set<String> getKeys();

    Boolean getBoolean(String key);

    byte[] getByteArray(String key);

    Long getLong(String key);

    String getString(String key);

    void init();

    /**
     * Sentinel telling fetch to keep the configured minimum interval; the no-argument fetch passes
     * it.
     */
    int USE_DEFAULT_MIN_FETCH_INTERVAL = -1;

    default Completable fetch() {
        return fetch(USE_DEFAULT_MIN_FETCH_INTERVAL);
    }

    Completable fetch(long cacheExpirationInSeconds);

}
