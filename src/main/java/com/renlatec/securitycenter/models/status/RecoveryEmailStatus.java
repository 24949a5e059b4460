package com.renlatec.securitycenter.models.status;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.resource.ColorModel;
import com.renlatec.common.status.RenlaTecStatus;
import com.renlatec.common.status.RenlaTecUIStatus;
import com.renlatec.common.util.AppContext;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.managers.RecoveryEmailVerificationManager;
import com.renlatec.securitycenter.models.EmailSetupStatus;

/**
 * Status row of the recovery e-mail: not set, not verified yet, or the verified address.
 */
public class RecoveryEmailStatus implements RenlaTecStatus {

    private final MutableLiveData<RenlaTecUIStatus> mUIStatus = new MutableLiveData<>();

    public RecoveryEmailStatus() {
        RecoveryEmailVerificationManager.instance().getEmailSetupStatus()
                .observeForever(status -> mUIStatus.setValue(toUIStatus(status)));
    }

    @Override
    public MutableLiveData<RenlaTecUIStatus> getUIStatus() {
        return mUIStatus;
    }

    private static RenlaTecUIStatus toUIStatus(EmailSetupStatus status) {
        Context context = AppContext.get();
        if (status.isEmailSetupComplete()) {
            return new RenlaTecUIStatus(status.mEmail,
                    new ColorModel(ColorModel.Type.THEME_ATTR, R.attr.MPTheme_HighlightColor_Positive));
        }
        int text = status.emailNeedsVerification()
                ? R.string.securitycenter_recoveryemail_status_not_verified
                : R.string.securitycenter_recoveryemail_status_not_set;
        return new RenlaTecUIStatus(context.getString(text),
                new ColorModel(ColorModel.Type.THEME_ATTR, R.attr.MPTheme_HighlightColor_Negative));
    }
}
