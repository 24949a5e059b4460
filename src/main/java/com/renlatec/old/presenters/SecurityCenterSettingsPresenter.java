/*
 * Actions a security center settings screen forwards when the user taps one of its five entries.
 */
package com.renlatec.old.presenters;

public interface SecurityCenterSettingsPresenter {

    void onRecoveryEmailClick();

    void onChangeLockTypeClick();

    void onBriefExitClick();

    void onPreventUninstallClick();

    void onLogBookClick();
}
