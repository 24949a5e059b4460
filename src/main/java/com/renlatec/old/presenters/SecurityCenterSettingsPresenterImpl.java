/*
 * Implements the settings actions by opening a screen for each entry with an explicit Intent from
 * the stored context. Prevent-uninstall instead shows a coming-soon toast. No result is awaited
 * and no state is kept besides the context.
 */
package com.renlatec.old.presenters;

import android.content.Context;
import android.content.Intent;

import com.renlatec.logbook.views.activities.LogbookEntriesActivity;
import com.renlatec.old.utils.SecurityCenterUtils;
import com.renlatec.old.views.activities.SecurityCenterRecoveryEmailActivity;
import com.renlatec.securitycenter.views.activities.BriefExitSettingActivity;
import com.renlatec.securitycenter.views.activities.LockTypeSettingActivity;

public class SecurityCenterSettingsPresenterImpl implements SecurityCenterSettingsPresenter {

    private Context mContext;

    /**
     * The intents carry no new-task flag, so the context should be an Activity for startActivity
     * to work.
     */
    public SecurityCenterSettingsPresenterImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void onRecoveryEmailClick() {
        Intent intent = new Intent(mContext, SecurityCenterRecoveryEmailActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onChangeLockTypeClick() {
        Intent intent = new Intent(mContext, LockTypeSettingActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onBriefExitClick() {
        Intent intent = new Intent(mContext, BriefExitSettingActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onPreventUninstallClick() {
        SecurityCenterUtils.showComingSoonToast(mContext);
    }

    @Override
    public void onLogBookClick() {
        Intent intent = new Intent(mContext, LogbookEntriesActivity.class);
        mContext.startActivity(intent);
    }
}
