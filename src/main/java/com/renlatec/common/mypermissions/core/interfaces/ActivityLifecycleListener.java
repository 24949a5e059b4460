package com.renlatec.common.mypermissions.core.interfaces;

/**
 * Activity life-cycle callbacks handed on to models.
 */
public interface ActivityLifecycleListener {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
