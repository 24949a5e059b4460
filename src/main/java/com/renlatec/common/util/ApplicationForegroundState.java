/*
 * A process-wide singleton that turns ProcessLifecycleOwner's ON_START and ON_STOP events into
 * true (app in the foreground) and false (app in the background) on a PublishSubject. It starts
 * observing when instance() first builds it. New subscribers are not told the current state, only
 * later changes.
 */
package com.renlatec.common.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.renlatec.common.util.log.MPRLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class ApplicationForegroundState implements LifecycleObserver {

    private static final String TAG = "ApplicationForegroundState";

    private static ApplicationForegroundState sInstance = null;

    private Subject<Boolean> mForegroundStateObservable = PublishSubject.create();

    public static synchronized ApplicationForegroundState instance() {
        if (sInstance == null) {
            sInstance = new ApplicationForegroundState();
        }

        return sInstance;
    }

    private ApplicationForegroundState() {
        // LifecycleRegistry.addObserver brings a new observer up to the current state at once. If
        // the process is already started, onMoveToForeground fires here, before anyone can have
        // subscribed, and that true is not seen by anyone.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public Observable<Boolean> getObservable() {
        return mForegroundStateObservable;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onMoveToForeground() {
        MPRLog.d(TAG, "onMoveToForeground() called");
        mForegroundStateObservable.onNext(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onMoveToBackground() {
        MPRLog.d(TAG, "onMoveToBackground() called");
        mForegroundStateObservable.onNext(false);
    }
}
