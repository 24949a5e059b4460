package com.renlatec.common.mypermissions.core.interfaces;

/**
 * An {@link ActivityLifecycleListener} whose callbacks do nothing; models override the ones they need.
 */
public abstract class ActivityLifecycleListenerImpl implements ActivityLifecycleListener {

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
