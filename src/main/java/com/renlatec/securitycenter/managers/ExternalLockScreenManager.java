/*
 * Tracks, for each external package name, whether opening that package's window must first show
 * the external lock screen, and starts that screen when it must. Window change events drive it.
 * Leaving the previously opened locked package records its exit time. Returning to a locked
 * package after the brief exit time has run out (as judged by BriefExitManager) marks it as
 * triggered. A device lock event marks every known package as triggered, and onLockScreenUnlocked
 * clears the mark. Which packages count as locked comes from a predicate that must be set first;
 * until then no package is treated as locked.
 */
package com.renlatec.securitycenter.managers;

import android.content.Context;
import android.content.Intent;

import com.renlatec.common.system.DeviceLockedState;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.views.activities.ExternalAppLockScreenActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExternalLockScreenManager {
    private static final String TAG = "ExternalLockScreenManager";
    /**
     * Sentinel meaning no exit has been recorded; an exitTime equal to it skips the brief exit
     * check when the package is next opened.
     */
    private static final long APP_EXIT_TIME_NOT_SET = 0L;
    private static ExternalLockScreenManager sInstance;
    /**
     * Entries are created lazily by accessLockedPackageInfo and never removed; a new entry starts
     * triggered, so the first open of a locked package in this process shows the lock screen.
     */
    private Map<String, LockedPackageInfo> mLockedPackageInfoMap = new HashMap<>();
    /**
     * Name of the locked package currently in front, or null; it is set only for packages the
     * predicate reports as locked, so exits are recorded only for those.
     */
    private String mLastOpenedPackage;
    private LockedPackagePredicate mLockedPackagePredicate;

    /**
     * Consulted on every window change to decide whether a package is guarded at all.
     */
    public interface LockedPackagePredicate {
        boolean isLocked(String packageName);
    }

    /**
     * The constructor subscribes to device lock state, so that subscription starts on the first
     * call here.
     */
    public static synchronized ExternalLockScreenManager instance() {
        if (sInstance == null) {
            sInstance = new ExternalLockScreenManager();
        }
        return sInstance;
    }

    public void setLockedPackagePredicate(LockedPackagePredicate predicate) {
        mLockedPackagePredicate = predicate;
    }

    /**
     * The given context is what startExternalLockScreen launches the activity from, so it need not
     * be an Activity.
     */
    public void onPackageWindowStateChanged(Context serviceContext, String packageName) {
        handlePackageWindowStateChanged(serviceContext, packageName);
    }

    /**
     * Null names are ignored; otherwise the trigger and exit time are cleared, so reopening the
     * package right away does not lock again.
     */
    public void onLockScreenUnlocked(String packageName) {
        if (packageName != null) {
            handleExternalPackageUnlocked(packageName);
        }
    }

    /**
     * Only packages already in the map are flagged; packages not seen yet start triggered anyway,
     * so after this every locked package shows the lock screen on its next open.
     */
    public void triggerLockForAllPackages() {
        Iterator<LockedPackageInfo> iterator = mLockedPackageInfoMap.values().iterator();
        while (iterator.hasNext()) {
            LockedPackageInfo packageInfo = iterator.next();
            packageInfo.lockTriggered = true;
        }
    }

    private ExternalLockScreenManager() {
        // The subscription lasts for the lifetime of the singleton and is never disposed.
        DeviceLockedState.instance().getObservable().subscribe(this::onDeviceLockedStateUpdate);
    }

    /**
     * This is called when we receive an event to make sure that lock is triggered
     * for all locked packages
     */
    private void onDeviceLockedStateUpdate(boolean locked) {
        MPRLog.d(TAG, "onDeviceLockedStateUpdate() called with: locked = [" + locked + "]");
        if (locked) {
            triggerLockForAllPackages();
        }
    }

    /**
     * Example: locked package A opens (last = A), then unlocked B opens, so A.exitTime = now, last
     * becomes null and B returns early; when A opens again and the brief exit time since that
     * stamp is over, A is triggered and the lock screen starts.
     */
    private void handlePackageWindowStateChanged(Context serviceContext, String packageName) {
        MPRLog.d(TAG, "handlePackageWindowStateChanged() called with: serviceContext = [" + serviceContext + "], packageName = [" + packageName + "]");
        final long currentTime = System.currentTimeMillis();

        MPRLog.d(TAG, "ExternalLockScreenManager: handlePackageWindowStateChanged: currentTime=" + currentTime);

        // A repeated event for the same package is not treated as an exit.
        if (mLastOpenedPackage != null && !mLastOpenedPackage.equals(packageName)) {
            // handle exit
            MPRLog.d(TAG, "ExternalLockScreenManager: handlePackageWindowStateChanged: " + mLastOpenedPackage + " package exit");
            LockedPackageInfo previouslyOpenedPackageInfo = accessLockedPackageInfo(mLastOpenedPackage);
            previouslyOpenedPackageInfo.exitTime = currentTime;
            mLastOpenedPackage = null;
        }

        // Returns false when no predicate is set, so nothing after this point runs.
        if (!isPackageLocked(packageName)) {
            // don't do anything if package is not in our list
            return;
        }

        MPRLog.d(TAG, "ExternalLockScreenManager: handlePackageWindowStateChanged: package " + packageName + " is locked");
        mLastOpenedPackage = packageName;

        LockedPackageInfo packageInfo = accessLockedPackageInfo(packageName);

        MPRLog.d(TAG, "ExternalLockScreenManager: handlePackageWindowStateChanged: packageInfo.exitTime=" + packageInfo.exitTime);
        // The sentinel check keeps a package that was never exited, or was just unlocked, from
        // being judged against a zero exit time.
        if (packageInfo.exitTime != APP_EXIT_TIME_NOT_SET
                && BriefExitManager.instance().isBriefExitTimeOverInApp(packageInfo.exitTime)) {
            MPRLog.d(TAG, "ExternalLockScreenManager: handlePackageWindowStateChanged: triggering lock for package " + packageName);
            packageInfo.lockTriggered = true;
        }
        // Cleared on every open, so a repeated event for the same package cannot reuse an old exit
        // stamp.
        packageInfo.exitTime = APP_EXIT_TIME_NOT_SET;

        // The flag stays true until onLockScreenUnlocked, so each window event for the package
        // starts the lock screen again until then.
        if (packageInfo.lockTriggered) {
            MPRLog.d(TAG, "ExternalLockScreenManager: handlePackageWindowStateChanged: starting lock screen for package " + packageName);
            startExternalLockScreen(serviceContext, packageName);
        }

    }

    private void handleExternalPackageUnlocked(String packageName) {
        LockedPackageInfo lockedPackageInfo = accessLockedPackageInfo(packageName);
        lockedPackageInfo.lockTriggered = false;
        lockedPackageInfo.exitTime = APP_EXIT_TIME_NOT_SET;
    }


    /**
     * Get-or-create: callers can always use the result without a null check.
     */
    private LockedPackageInfo accessLockedPackageInfo(String packageName) {

        // create new LockedPackageInfo if not exists
        if (!mLockedPackageInfoMap.containsKey(packageName)) {
            LockedPackageInfo lockedPackageInfo = new LockedPackageInfo();
            mLockedPackageInfoMap.put(packageName, lockedPackageInfo);
            return lockedPackageInfo;
        }

        // get existing
        return mLockedPackageInfoMap.get(packageName);
    }

    private boolean isPackageLocked(String packageName) {
        if (mLockedPackagePredicate == null) {
            return false;
        }

        return mLockedPackagePredicate.isLocked(packageName);
    }


    /**
     * Starts the lock screen for the given locked package
     */
    private void startExternalLockScreen(Context serviceContext, String packageName) {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context;
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task for this activity so the new lock
        // screen starts fresh.
        Intent startLockScreenIntent = new Intent(serviceContext, ExternalAppLockScreenActivity.class);
        startLockScreenIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        // Tells the lock screen activity which package it is guarding.
        startLockScreenIntent.putExtra("com.renlatec.securitycenter.LockScreenActivity.EXTRA_LOCKED_PACKAGE", packageName);
        serviceContext.startActivity(startLockScreenIntent);
    }

    /**
     * Per-package lock state, held only in memory in mLockedPackageInfoMap.
     */
    private class LockedPackageInfo {
        public long exitTime = APP_EXIT_TIME_NOT_SET;
        public boolean lockTriggered = true; // This will make sure that lock is triggered next time package is opened
    }


}
