/*
 * Names the activity and fragment lifecycle steps, each calling the matching callback on a
 * listener through process. OnViewCreated and OnViewDestroyed cast the listener to
 * FragmentLifecycleListener, so they need a fragment listener and throw ClassCastException for an
 * activity-only one.
 */
package com.renlatec.old.mypermissions.consts;

import com.renlatec.common.mypermissions.core.interfaces.ActivityLifecycleListener;
import com.renlatec.common.mypermissions.core.interfaces.FragmentLifecycleListener;

public enum LifeCycleState {
    OnCreate {
        @Override
        public void process(ActivityLifecycleListener listener) {
            listener.onCreate();
        }
    }, OnViewCreated {
        @Override
        public void process(ActivityLifecycleListener listener) {
            ((FragmentLifecycleListener)listener).onViewCreated();
        }
    }, OnStart {
        @Override
        public void process(ActivityLifecycleListener listener) {
            listener.onStart();
        }
    }, OnResume {
        @Override
        public void process(ActivityLifecycleListener listener) {
            listener.onResume();
        }
    }, OnPause {
        @Override
        public void process(ActivityLifecycleListener listener) {
            listener.onPause();
        }
    }, OnStop {
        @Override
        public void process(ActivityLifecycleListener listener) {
            listener.onStop();
        }
    }, OnViewDestroyed {
        @Override
        public void process(ActivityLifecycleListener listener) {
            ((FragmentLifecycleListener)listener).onViewDestroyed();
        }
    }, OnDestroyed {
        @Override
        public void process(ActivityLifecycleListener listener) {
            // OnDestroyed calls onDestroy, a name that differs slightly from the constant.
            listener.onDestroy();
        }
    };


    /**
     * Callers dispatch a step by its constant: OnResume.process(listener) calls
     * listener.onResume(). A null listener throws NullPointerException.
     */
    public abstract void process(ActivityLifecycleListener listener);
}
