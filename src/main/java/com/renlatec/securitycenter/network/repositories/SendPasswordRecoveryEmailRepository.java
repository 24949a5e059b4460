package com.renlatec.securitycenter.network.repositories;

import com.renlatec.securitycenter.network.SecurityCenterNetworkService;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the server to send a password-reset link to the confirmed recovery e-mail.
 */
public class SendPasswordRecoveryEmailRepository {

    public Completable doRequest() {
        return Completable.defer(() -> SecurityCenterNetworkService.get().sendPasswordRecoveryEmail(
                SecurityCenterNetworkService.userId(), SecurityCenterNetworkService.basicAuth()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
