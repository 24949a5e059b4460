package com.renlatec.securitycenter.models.status;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.resource.ColorModel;
import com.renlatec.common.status.RenlaTecStatus;
import com.renlatec.common.status.RenlaTecUIStatus;
import com.renlatec.common.util.AppContext;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.managers.BriefExitManager;

/**
 * Status row of the brief exit setting: off, the session time, or until the device locks.
 */
public class BriefExitStatus implements RenlaTecStatus {

    private final MutableLiveData<RenlaTecUIStatus> mUIStatus = new MutableLiveData<>();

    public BriefExitStatus() {
        BriefExitManager.instance().getBriefExitStatus().observeForever(mode -> mUIStatus.setValue(toUIStatus(mode)));
    }

    @Override
    public MutableLiveData<RenlaTecUIStatus> getUIStatus() {
        return mUIStatus;
    }

    private static RenlaTecUIStatus toUIStatus(BriefExitManager.BriefExitMode mode) {
        Context context = AppContext.get();
        if (mode == BriefExitManager.BriefExitMode.DISABLED) {
            return new RenlaTecUIStatus(context.getString(R.string.securitycenter_briefexit_disable),
                    new ColorModel(ColorModel.Type.THEME_ATTR, R.attr.MPTheme_HighlightColor_Negative));
        }
        String text = mode == BriefExitManager.BriefExitMode.UNTIL_DEVICE_LOCK
                ? context.getString(R.string.securitycenter_briefexit_device_lock)
                : context.getString(R.string.securitycenter_briefexit_num_secs,
                BriefExitManager.instance().getBriefExitTimeInMillis() / 1000);
        return new RenlaTecUIStatus(text, new ColorModel(ColorModel.Type.THEME_ATTR, R.attr.MPTheme_HighlightColor_Positive));
    }
}
