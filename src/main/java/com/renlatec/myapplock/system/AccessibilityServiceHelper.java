/*
 * Reports whether MyAccessibilityService is switched on and passes its connection on to other
 * code. isAccessibilityServiceEnabled reads the system's secure list of enabled accessibility
 * services, and showAccessibilitySettings opens the screen where the user can enable it. The
 * service calls onServiceConnectedCalled, which emits true to subscribers of
 * getServiceConnectedObservable. A PublishSubject keeps no value, so a subscriber sees only
 * connections made after it subscribed.
 */
package com.renlatec.myapplock.system;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class AccessibilityServiceHelper {
    private static final String TAG = "AccessibilityServiceUtils";
    private static AccessibilityServiceHelper sInstance;
    private PublishSubject<Boolean> mServiceConnectedObservable = PublishSubject.create();

    public Observable<Boolean> getServiceConnectedObservable() {
        return mServiceConnectedObservable;
    }

    /**
     * Emits synchronously on whatever thread the service calls from.
     */
    public void onServiceConnectedCalled() {
        mServiceConnectedObservable.onNext(true);
    }

    /**
     * The setting holds flattened component names joined by colons, such as
     * "pkg/.ServiceA:pkg/.ServiceB". Each entry is unflattened and compared with this app's
     * service, and entries that fail to parse are skipped. A null setting means no list is stored
     * and counts as disabled.
     */
    public boolean isAccessibilityServiceEnabled() {
        final ComponentName expectedComponentName = new ComponentName(AppContext.get(),
                MyAccessibilityService.class);

        final String enabledServicesSetting = Settings.Secure.getString(
                AppContext.get().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null) {
            return false;
        }

        final TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(
                ':');
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            final String componentNameString = colonSplitter.next();
            final ComponentName enabledService = ComponentName.unflattenFromString(
                    componentNameString);
            if (enabledService != null && enabledService.equals(expectedComponentName)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Returns false, after logging, when startActivity throws, for example if no activity handles
     * the settings action.
     */
    public boolean showAccessibilitySettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            MPRLog.e(TAG, "showAccessibilitySettings: " + e);
            e.printStackTrace();
            return false;
        }
    }

    public static synchronized AccessibilityServiceHelper instance() {
        if (sInstance == null) {
            sInstance = new AccessibilityServiceHelper();
        }
        return sInstance;
    }

    private AccessibilityServiceHelper() {
    }

}
