package com.renlatec.securitycenter.models.status;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.resource.ColorModel;
import com.renlatec.common.status.RenlaTecStatus;
import com.renlatec.common.status.RenlaTecUIStatus;
import com.renlatec.common.util.AppContext;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.managers.BiometricLockTypeManager;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;

/**
 * Status row of the lock type: the current lock (PIN, pattern, password), and biometric when it is on.
 */
public class BiometricLockTypeStatus implements RenlaTecStatus {

    private final MutableLiveData<RenlaTecUIStatus> mUIStatus = new MutableLiveData<>();

    public BiometricLockTypeStatus() {
        // The row is read again on each change of the biometric state or of the stored lock type.
        BiometricLockTypeManager.instance().getBiometricActive().observeForever(active -> refresh());
        SecurityCenterPrefs.instance().LEGACY_SELECTED_LOCK_TYPE.asObservable().subscribe(type -> refresh());
    }

    @Override
    public MutableLiveData<RenlaTecUIStatus> getUIStatus() {
        refresh();
        return mUIStatus;
    }

    private void refresh() {
        Context context = AppContext.get();
        int lockType = SecurityCenterPrefs.instance().LEGACY_SELECTED_LOCK_TYPE.get();
        int name;
        switch (lockType) {
            case 1:
                name = R.string.securitycenter_locktype_pin;
                break;
            case 3:
                name = R.string.securitycenter_locktype_password;
                break;
            default:
                name = R.string.securitycenter_locktype_pattern;
                break;
        }
        String text = context.getString(name);
        if (BiometricLockTypeManager.instance().isBiometricLockActive()) {
            text = context.getString(R.string.securitycenter_locktype_status_with_biometric, text);
        }
        mUIStatus.setValue(new RenlaTecUIStatus(text,
                new ColorModel(ColorModel.Type.THEME_ATTR, R.attr.MPTheme_HighlightColor_Positive)));
    }
}
