/*
 * A process-wide singleton that, once register() hooks it into the Application, re-emits every
 * activity lifecycle callback as an ActivityLifecycleEvent on a single PublishSubject. Each
 * callback logs its arguments and then pushes an event that pairs an ActivityLifecycleState with
 * the activity. No events flow until register() has run. Because a PublishSubject keeps no
 * history, a subscriber sees only the callbacks that happen after it subscribes.
 */
package com.renlatec.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renlatec.common.util.log.MPRLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * This class exists to re-emit activity lifecycle events to any listeners who sign up with the {@link #getObservable()}.
 */
public class ActivityLifecycleCallbacksHelper implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifecycleCallbacksHelper";

    /**
     * This is created lazily in the synchronized instance(). The private constructor means no
     * second helper can exist.
     */
    private static ActivityLifecycleCallbacksHelper sInstance = null;

    /**
     * A PublishSubject neither buffers nor replays, and it emits on the thread that calls the
     * lifecycle callback, which for activity callbacks is the main thread.
     */
    private PublishSubject<ActivityLifecycleEvent> mSubject = PublishSubject.create();

    public static synchronized ActivityLifecycleCallbacksHelper instance() {
        if (sInstance == null) {
            sInstance = new ActivityLifecycleCallbacksHelper();
        }

        return sInstance;
    }

    public void register(Application app) {
        MPRLog.d(TAG, "register() called with: app = [" + app + "]");

        // The helper passes itself, so from here on it receives callbacks for every activity in
        // the app.
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Returns an observable to get ActivityLifecycleEvents.
     * @return observable
     */
    public Observable<ActivityLifecycleEvent> getObservable() {
        // The subject is handed out typed as Observable, so callers subscribe through this
        // reference rather than emit.
        return mSubject;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        MPRLog.d(TAG, "onActivityCreated() called with: activity = [" + activity + "], savedInstanceState = [" + savedInstanceState + "]");

        mSubject.onNext(new ActivityLifecycleEvent(ActivityLifecycleState.CREATED, activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        MPRLog.d(TAG, "onActivityStarted() called with: activity = [" + activity + "]");

        mSubject.onNext(new ActivityLifecycleEvent(ActivityLifecycleState.STARTED, activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MPRLog.d(TAG, "onActivityResumed() called with: activity = [" + activity + "]");

        mSubject.onNext(new ActivityLifecycleEvent(ActivityLifecycleState.RESUMED, activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        MPRLog.d(TAG, "onActivityPaused() called with: activity = [" + activity + "]");

        mSubject.onNext(new ActivityLifecycleEvent(ActivityLifecycleState.PAUSED, activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        MPRLog.d(TAG, "onActivityStopped() called with: activity = [" + activity + "]");
        mSubject.onNext(new ActivityLifecycleEvent(ActivityLifecycleState.STOPPED, activity));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        MPRLog.d(TAG, "onActivitySaveInstanceState() called with: activity = [" + activity + "], outState = [" + outState + "]");
        // Only the activity is forwarded. The outState bundle is logged and is not part of the
        // event.
        mSubject.onNext(new ActivityLifecycleEvent(ActivityLifecycleState.SAVE_INSTANCE_STATE, activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        MPRLog.d(TAG, "onActivityDestroyed() called with: activity = [" + activity + "]");

        mSubject.onNext(new ActivityLifecycleEvent(ActivityLifecycleState.DESTROYED, activity));
    }

    private ActivityLifecycleCallbacksHelper() {
    }

    public enum ActivityLifecycleState {
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        SAVE_INSTANCE_STATE,
        DESTROYED
    }

    /**
     * This is a non-static inner class, so each event also holds a reference to the helper. Its
     * activity field is a strong reference, so a subscriber that stores events keeps those
     * activities reachable after DESTROYED.
     */
    public class ActivityLifecycleEvent {
        public ActivityLifecycleState state;

        public Activity activity;

        public ActivityLifecycleEvent(ActivityLifecycleState state, Activity activity) {
            this.state = state;
            this.activity = activity;
        }

        @Override
        public String toString() {
            // For example, a resumed activity prints as "{ <activity.toString()>: RESUMED }".
            return "{ " + activity + ": " + state + " }";
        }
    }
}
