package com.renlatec.old.mypermissions.v4.activities;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.AnimationType;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.v4.dialog.DialogBuilder;
import com.renlatec.old.mypermissions.v4.dialog.V4_DialogsIds;
import com.renlatec.old.mypermissions.v4.ui.listApps.FragmentV4_AppsList;

public class MP4Activity extends MP4BaseActivity {

    @Override
    protected boolean shouldShowOnboardingScreen() {
        return false;
    }

    private void finishOnBoarding() {
        if (getManager(V4_RuntimeManager.class).hasAndroidScanned()) {
            replaceFragment(new FragmentV4_AppsList(), R.id.RootFrame, false, AnimationType.FADE);
        } else {
            startScanDevice();
        }
    }

    private void showLoginErrorDialog(int titleId, int messageId) {
        DialogBuilder builder = new DialogBuilder("/v4/Hikari/%s/Logout/Dialog");

        builder.setTitleId(titleId);
        builder.setBodyId(messageId);
        builder.setButtonOkId(R.string.V4_Text__RETRY);
        builder.setButtonCancelId(R.string.V4_Partner_Organic_ContactSupport_UC_ButtonTitle);
        builder.setDialogType(V4_DialogsIds.PartnerLoginErrorDialog);
        builder.show(getFragmentController(), R.id.DialogFrame);
    }
}
