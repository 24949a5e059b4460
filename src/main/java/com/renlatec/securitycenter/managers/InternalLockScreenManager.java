/*
 * Decides when this app's own activities must be covered by the internal lock screen. init
 * subscribes to foreground state, device lock state and activity lifecycle events; until it is
 * called nothing is tracked. Going to the background records an exit time, and a device lock sets
 * the trigger. Each resumed activity then checks whether the brief exit time has run out, the
 * trigger flag, the activity's LockScreenBehavior and whether CryptoManager reports a lock as set,
 * before starting the lock screen. untriggerLockScreen clears the trigger until the next device
 * lock or expired brief exit.
 */
package com.renlatec.securitycenter.managers;

import android.app.Activity;
import android.content.Intent;

import com.renlatec.common.system.DeviceLockedState;
import com.renlatec.common.util.ActivityLifecycleCallbacksHelper;
import com.renlatec.common.util.ApplicationForegroundState;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.interfaces.LockScreenBehavior;
import com.renlatec.securitycenter.views.activities.InternalAppLockScreenActivity;

public class InternalLockScreenManager {
    private static final String TAG = "InternalLockScreenManager";
    private static final long APP_EXIT_TIME_NOT_SET = 0L;
    private static InternalLockScreenManager sInstance;

    /**
     * Zero means no exit has been recorded since the last handled resume.
     */
    private long mOwnAppExitTime = 0;
    private boolean mLockScreenTriggered = true; // true by default, set again when DeviceLockedState reports a lock

    public static synchronized InternalLockScreenManager instance() {
        if (sInstance == null) {
            sInstance = new InternalLockScreenManager();
        }
        return sInstance;
    }

    /**
     * Each call adds another set of subscriptions, so it should run once.
     */
    public void init() {
        MPRLog.d(TAG, "init() called");
        observeEvents();
    }

    /**
     * Differs from startInternalLockScreen by setting the security center mode extra to true and
     * asking for a result under requestCode; REORDER_TO_FRONT brings an existing lock screen
     * instance forward instead of stacking a new one.
     */
    public void startLockScreenForResult(Activity activity, int requestCode) {
        Intent startLockScreenIntent = new Intent(activity, InternalAppLockScreenActivity.class);
        startLockScreenIntent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        );
        startLockScreenIntent.putExtra("com.renlatec.securitycenter.LockScreenActivity.EXTRA_SECURITY_CENTER_MODE", true);
        activity.startActivityForResult(startLockScreenIntent, requestCode);
    }

    /**
     * Later resumes then skip the lock screen until a device lock or an expired brief exit sets
     * the flag again.
     */
    public void untriggerLockScreen() {
        MPRLog.d(TAG, "untriggerLockScreen() called");
        mLockScreenTriggered = false;
    }

    private InternalLockScreenManager() {
    }

    private void observeEvents() {
        ApplicationForegroundState.instance().getObservable().subscribe(this::onForegroundStateUpdate);
        DeviceLockedState.instance().getObservable().subscribe(this::onDeviceLockedStateUpdate);
        ActivityLifecycleCallbacksHelper.instance().getObservable().subscribe(this::onActivityLifecycleEvent);
    }

    /**
     * This is called when we exit our own app
     * in order to calculate what is our current time exit
     *
     * @param foregrounded - boolean representing if our app is or not in
     *                     foreground
     */
    private void onForegroundStateUpdate(boolean foregrounded) {
        MPRLog.d(TAG, "onForegroundStateUpdate() called with: state = [" + foregrounded + "]");
        // Only the first background event is stamped, so several of them before the next resume
        // still measure the brief exit time from the earliest exit.
        if (!foregrounded && mOwnAppExitTime == APP_EXIT_TIME_NOT_SET) {
            mOwnAppExitTime = System.currentTimeMillis();
        }
    }

    /**
     * This is called when we receive an event to make sure that lock is triggered
     * for our own app
     */
    private void onDeviceLockedStateUpdate(boolean locked) {
        MPRLog.d(TAG, "onDeviceLockedStateUpdate() called with: locked = [" + locked + "]");
        if (locked) {
            mLockScreenTriggered = true;
        }
    }

    private void onActivityLifecycleEvent(ActivityLifecycleCallbacksHelper.ActivityLifecycleEvent lifecycleEvent) {
        // Only RESUMED events are acted on; all other lifecycle states are ignored.
        if (lifecycleEvent.state == ActivityLifecycleCallbacksHelper.ActivityLifecycleState.RESUMED) {
            handleActivityResumed(lifecycleEvent.activity);
        }
    }

    private void handleActivityResumed(Activity activity) {
        MPRLog.d(TAG, "handleActivityResumed() called with: activity = [" + activity + "]");
        // Activities that do not implement LockScreenBehavior are treated as NORMAL.
        LockScreenBehavior.BehaviorType lockScreenBehavior = LockScreenBehavior.BehaviorType.NORMAL;
        if (activity instanceof LockScreenBehavior) {
            lockScreenBehavior = ((LockScreenBehavior) activity).getLockScreenBehavior();
        }

        MPRLog.d(TAG, "InternalLockScreenManager: handleActivityResumed: lockScreenBehavior=" + lockScreenBehavior);
        // Returning here leaves the exit time in place, so the next activity that does not ignore
        // the lock still evaluates it.
        if (lockScreenBehavior == LockScreenBehavior.BehaviorType.IGNORE) {
            MPRLog.d(TAG, "InternalLockScreenManager: handleActivityResumed: LockScreenBehavior.BehaviorType.IGNORE");
            return;
        }

        // Example: the app went to the background at time T; if BriefExitManager reports the brief
        // exit time since T as over, the trigger is set.
        if (mOwnAppExitTime != APP_EXIT_TIME_NOT_SET) {
            if (BriefExitManager.instance().isBriefExitTimeOverInApp(mOwnAppExitTime)) {
                MPRLog.d(TAG, "InternalLockScreenManager: handleActivityResumed: brief exit time triggered lock");
                mLockScreenTriggered = true;
            }
        }
        // Cleared even when the time was short, so a brief exit is forgiven and not counted toward
        // a later resume.
        mOwnAppExitTime = APP_EXIT_TIME_NOT_SET;

        if (!mLockScreenTriggered) {
            MPRLog.d(TAG, "InternalLockScreenManager: onActivityLifecycleEvent: lock screen not triggered");
            return;
        }

        // The trigger stays set, so the next resume of an activity without POSTPONE shows the lock
        // screen.
        if (lockScreenBehavior == LockScreenBehavior.BehaviorType.POSTPONE) {
            MPRLog.d(TAG, "InternalLockScreenManager: onActivityLifecycleEvent: lock screen triggered, postponing lock");
            return;
        }

        // The activity is finished and the trigger stays set for whichever activity resumes next.
        if (lockScreenBehavior == LockScreenBehavior.BehaviorType.FINISH_AND_POSTPONE) {
            MPRLog.d(TAG, "InternalLockScreenManager: onActivityLifecycleEvent: lock screen triggered, finishing activity and postponing lock");
            activity.finish();
            return;
        }

        // With no lock configured nothing is shown, but the trigger remains true.
        if (!CryptoManager.instance().isLockSet()) {
            MPRLog.d(TAG, "InternalLockScreenManager: onActivityLifecycleEvent: lock is not set");
            return;
        }

        // The trigger is not cleared here; it stays set until untriggerLockScreen is called.
        startInternalLockScreen(activity);
    }

    private void startInternalLockScreen(Activity activity) {
        Intent startLockScreenIntent = new Intent(activity, InternalAppLockScreenActivity.class);
        startLockScreenIntent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        );
        activity.startActivity(startLockScreenIntent);
    }
}
