/*
 * Keeps the biometric-lock flag in SecurityCenterPrefs and mirrors it in a LiveData that observers
 * can watch. The constructor seeds that LiveData from the stored flag. setBiometricState writes
 * the preference first and then updates the LiveData, so the two stay in step.
 */
package com.renlatec.securitycenter.managers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;

public class BiometricLockTypeManager {
    private static BiometricLockTypeManager sInstance;
    private MutableLiveData<Boolean> mBiometricActive = new MutableLiveData<>();

    private BiometricLockTypeManager() {
        mBiometricActive.setValue(isBiometricLockActive());
    }

    public boolean isBiometricLockActive() {
        return SecurityCenterPrefs.instance().BIOMETRIC_AUTH_ENABLED.get();
    }

    public void setBiometricState(boolean state) {
        SecurityCenterPrefs.instance().BIOMETRIC_AUTH_ENABLED.set(state);
        // LiveData.setValue must run on the main thread. That applies to this method and to the
        // first instance() call, whose constructor also calls setValue.
        mBiometricActive.setValue(state);
    }

    public static synchronized BiometricLockTypeManager instance() {
        if (sInstance == null) {
            sInstance = new BiometricLockTypeManager();
        }

        return sInstance;
    }

    public LiveData<Boolean> getBiometricActive() {
        return mBiometricActive;
    }
}
