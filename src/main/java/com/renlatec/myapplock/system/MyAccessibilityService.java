/*
 * Accessibility service that passes the package name of each accessibility event to
 * ExternalLockScreenManager and tells it which packages are locked. On connection it installs a
 * lock predicate backed by the active profile in ProfilesManager, then notifies
 * AccessibilityServiceHelper. After that, each event that carries a package name is forwarded with
 * this service as context. The remaining lifecycle overrides only log and call the superclass.
 */
package com.renlatec.myapplock.system;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myapplock.model.Profile;
import com.renlatec.myapplock.model.ProfilesManager;
import com.renlatec.securitycenter.managers.ExternalLockScreenManager;

public class MyAccessibilityService extends AccessibilityService {

    private static final String TAG = "MyAccessibilityService";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        MPRLog.d(TAG, "onAccessibilityEvent() called with: event = [" + event + "]");

        CharSequence packageName = event.getPackageName();
        // Events without a package name are not forwarded.
        if (packageName != null) {
            ExternalLockScreenManager.instance().onPackageWindowStateChanged(this,
                    packageName.toString());
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        MPRLog.d(TAG, "onServiceConnected() called");
        // The predicate calls back into this instance, so each query reads the active profile at
        // that moment rather than a copy made at connection time.
        ExternalLockScreenManager.instance().setLockedPackagePredicate(new ExternalLockScreenManager.LockedPackagePredicate() {
            @Override
            public boolean isLocked(String packageName) {
                return isAppLocked(packageName);
            }
        });

        // Subscribers are notified only after the predicate is in place, so code reacting to the
        // connection finds the manager able to answer lock queries.
        AccessibilityServiceHelper.instance().onServiceConnectedCalled();

    }

    @Override
    public void onInterrupt() {
        MPRLog.d(TAG, "onInterrupt() called");
    }

    /**
     * Returns the superclass result unchanged, so whether onRebind is later called follows the
     * default.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        MPRLog.d(TAG, "onUnbind() called with: intent = [" + intent + "]");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MPRLog.d(TAG, "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        MPRLog.d(TAG, "onCreate() called");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        MPRLog.d(TAG, "onDestroy() called");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        MPRLog.d(TAG, "onLowMemory() called");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        MPRLog.d(TAG, "onRebind() called with: intent = [" + intent + "]");
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        MPRLog.d(TAG, "onTaskRemoved() called with: rootIntent = [" + rootIntent + "]");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        MPRLog.d(TAG, "onTrimMemory() called with: level = [" + level + "]");
        super.onTrimMemory(level);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        MPRLog.d(TAG, "onStart() called with: intent = [" + intent + "], startId = [" + startId + "]");
        super.onStart(intent, startId);
    }

    /**
     * No active profile, or an active one that is snoozed, locks nothing. Otherwise the name must
     * equal an entry exactly: with locked packages {"com.a", "com.b"}, "com.b" returns true and
     * "com.c" returns false.
     */
    private boolean isAppLocked(String packageName) {
        Profile activeProfile = ProfilesManager.instance().getActiveProfile();
        if (activeProfile == null || activeProfile.isSnoozed()) {
            return false;
        }

        String[] profileLockedPackages = activeProfile.getLockedPackages();
        for (String s : profileLockedPackages) {
            if (s.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

}
