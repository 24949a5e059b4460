package com.renlatec.securitycenter.network.repositories;

import com.renlatec.securitycenter.managers.RecoveryEmailVerificationManager;
import com.renlatec.securitycenter.models.EmailSetupStatus;
import com.renlatec.securitycenter.network.SecurityCenterNetworkService;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The recovery e-mail status: the stored copy, or the server's, which is then stored and handed to
 * RecoveryEmailVerificationManager.
 */
public class RecoveryEmailVerifiedRepository {

    public EmailSetupStatus getCached() {
        SecurityCenterPrefs prefs = SecurityCenterPrefs.instance();
        return new EmailSetupStatus(prefs.LEGACY_REGISTER_USER_EMAIL.get(), prefs.LEGACY_IS_EMAIL_CONFIRMED.get());
    }

    public Single<EmailSetupStatus> doRequest() {
        return SecurityCenterNetworkService.get()
                .getRecoveryEmailVerified(SecurityCenterNetworkService.userId(), SecurityCenterNetworkService.basicAuth())
                .map(response -> {
                    SecurityCenterPrefs prefs = SecurityCenterPrefs.instance();
                    prefs.LEGACY_REGISTER_USER_EMAIL.set(response.email == null ? "" : response.email);
                    prefs.LEGACY_IS_EMAIL_CONFIRMED.set(response.confirmedEmail);
                    return getCached();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(status -> RecoveryEmailVerificationManager.instance().refreshEmailSetupStatus());
    }
}
