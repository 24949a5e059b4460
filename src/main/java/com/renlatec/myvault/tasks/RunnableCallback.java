package com.renlatec.myvault.tasks;

/**
 *  Callback reporting whether an action succeeded or failed.
 */
public interface RunnableCallback {
    void onSuccess();
    /**
     * Tasks call either this or onSuccess once, after their loop ends.
     */
    void onError(String errorStr);
}
