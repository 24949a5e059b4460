/*
 * Singleton that relays lock attempt results and lock screen lifecycle events through two RxJava
 * PublishSubjects. Publishers call the publish methods, and subscribers to the matching observable
 * receive only events pushed after they subscribe, because a PublishSubject replays nothing.
 */
package com.renlatec.securitycenter.managers;

import androidx.lifecycle.Lifecycle;

import com.renlatec.securitycenter.models.LockAttemptInfo;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Publishes lock attempt and lock screen lifecycle events.
 */
public class LockScreenEvents {
    private static LockScreenEvents sInstance;
    /**
     * Emits on the calling thread of publishLockAttemptEvent, with no buffering for late
     * subscribers.
     */
    private PublishSubject<LockAttemptInfo> mLockAttemptPublishSubject = PublishSubject.create();
    private PublishSubject<Lifecycle.Event> mLockScreenLifecyclePublishSubject = PublishSubject.create();

    public Observable<LockAttemptInfo> getLockAttemptObservable() {
        return this.mLockAttemptPublishSubject;
    }

    public Observable<Lifecycle.Event> getLockScreenLifecycleObservable() {
        return mLockScreenLifecyclePublishSubject;
    }

    /**
     * The timestamp is taken at publish time, not when the attempt itself happened.
     */
    public void publishLockAttemptEvent(String attemptingPackageName, boolean success) {
        LockAttemptInfo info = new LockAttemptInfo();
        info.packageName = attemptingPackageName;
        info.success = success;
        info.timestamp = System.currentTimeMillis();
        mLockAttemptPublishSubject.onNext(info);
    }

    public void publishLifecycleEvent(Lifecycle.Event event) {
        mLockScreenLifecyclePublishSubject.onNext(event);
    }


    /**
     * Lazily created, synchronized singleton; both subjects live as long as the instance does.
     */
    public static synchronized LockScreenEvents instance() {
        if (sInstance == null) {
            sInstance = new LockScreenEvents();
        }
        return sInstance;
    }


    private LockScreenEvents() {
    }
}
