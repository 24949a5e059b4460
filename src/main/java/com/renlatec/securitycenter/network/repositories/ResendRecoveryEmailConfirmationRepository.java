package com.renlatec.securitycenter.network.repositories;

import com.renlatec.securitycenter.network.SecurityCenterNetworkService;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the server to send the recovery e-mail's confirmation link again.
 */
public class ResendRecoveryEmailConfirmationRepository {

    public Completable doRequest() {
        return Completable.defer(() -> SecurityCenterNetworkService.get().resendRecoveryEmailConfirmation(
                SecurityCenterNetworkService.userId(), SecurityCenterNetworkService.basicAuth()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
