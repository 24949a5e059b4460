package com.renlatec.common.mypermissions.core.interfaces;

/**
 * An API for reporting on app usage and failures.
 *
 */
public interface IAnalyticsModule {

    void sendView(String eventType);

    void sendEvent(String category, String action, String label, long value);

    void sendException(String description, Throwable cause, boolean fatal);

    /**
     * Returns a plain Object, so callers must cast; TWEAK_NUM_OF_REVOKE_TO_RATE is one key.
     */
    Object getTweakValue(String key);

    void flush();

    //Tweaks
    String TWEAK_NUM_OF_REVOKE_TO_RATE = "NUM_OF_REVOKE_TO_RATE";
}
