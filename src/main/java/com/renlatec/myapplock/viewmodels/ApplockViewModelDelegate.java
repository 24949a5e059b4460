/*
 * Watches for the accessibility service to connect after the system settings screen has been
 * shown, then fires two one-shot events: one to bring the app's activity back to the front and one
 * to continue the flow. The owning view model must call onCleared so the pending subscription is
 * dropped.
 */
package com.renlatec.myapplock.viewmodels;

import androidx.lifecycle.LiveData;

import com.renlatec.common.arch.SingleLiveEvent;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myapplock.system.AccessibilityServiceHelper;

import io.reactivex.disposables.Disposable;

public class ApplockViewModelDelegate {
    private static final String TAG = "ApplockViewModelDelegate";

    private SingleLiveEvent<Void> mShowSelfAfterAccessibility = new SingleLiveEvent<>();
    private SingleLiveEvent<Void> mAfterAccessibilityGranted = new SingleLiveEvent<>();

    private Disposable mAccessibilityEnabledDisposable;

    public LiveData<Void> getShowSelfAfterAccessibility() {
        return mShowSelfAfterAccessibility;
    }

    public LiveData<Void> getAfterAccessibilityGrantedEvent() {
        return mAfterAccessibilityGranted;
    }

    public void onAccessibilitySettingsShown() {
        MPRLog.d(TAG, "onAccessibilitySettingsShown() called");
        if (mAccessibilityEnabledDisposable != null) {
            mAccessibilityEnabledDisposable.dispose();
        }
        // Any earlier watch is disposed first, so repeated showings keep a single listener.
        // take(1) reacts only to the first connection signal, and the emitted value itself is not
        // checked.
        mAccessibilityEnabledDisposable = AccessibilityServiceHelper.instance().getServiceConnectedObservable()
                .take(1).subscribe(enabled -> {
                    MPRLog.d(TAG, "ApplockSelectAppsViewModel: onAccessibilitySettingsShown: enabled");
                    // order ourself to front
                    mShowSelfAfterAccessibility.call();
                    // finish flow
                    mAfterAccessibilityGranted.call();
                });
    }

    public void onCleared() {
        if (mAccessibilityEnabledDisposable != null) {
            mAccessibilityEnabledDisposable.dispose();
        }
    }
}
