/*
 * Publishes whether the device is locked each time the screen turns on or off, through one
 * app-wide instance. Creating that instance registers a broadcast receiver on the application
 * context. Each screen broadcast triggers a fresh keyguard query, and the result goes out through
 * a subject that callers reach via getObservable.
 */
package com.renlatec.common.system;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class DeviceLockedState {
    private static final String TAG = "DeviceLockedState"; //$NON-NLS-1$

    private static DeviceLockedState sInstance;

    /**
     * Creates the single instance on first use. It is synchronized so two threads cannot both
     * construct it and register the screen receiver twice.
     */
    public static synchronized DeviceLockedState instance() {
        if (sInstance == null) {
            sInstance = new DeviceLockedState();
        }
        return sInstance;
    }

    public Observable<Boolean> getObservable() {
        // The subject is a PublishSubject, so a subscriber gets only values emitted after it
        // subscribes; there is no initial or cached lock state.
        return mDeviceLockedStateSubject;
    }

    private KeyguardManager mKeyguardManager;
    private PublishSubject<Boolean> mDeviceLockedStateSubject = PublishSubject.create();

    private BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean lockedState = checkDeviceLocked();
            MPRLog.d(TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]"
                    + ", lockedState=" + lockedState); //$NON-NLS-1$ //$NON-NLS-2$

            mDeviceLockedStateSubject.onNext(lockedState);
        }
    };

    private DeviceLockedState() {
        mKeyguardManager = (KeyguardManager) AppContext.get().getSystemService(Context.KEYGUARD_SERVICE);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        AppContext.get().registerReceiver(mScreenStateReceiver, screenFilter);
    }

    private boolean checkDeviceLocked() {
        // isDeviceLocked exists from API 22; older devices fall back to whether the keyguard is
        // showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return mKeyguardManager.isDeviceLocked();
        } else {
            return mKeyguardManager.isKeyguardLocked();
        }
    }
}
