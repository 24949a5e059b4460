package com.renlatec.securitycenter.network.repositories;

import com.renlatec.securitycenter.network.SecurityCenterNetworkService;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;

import java.util.HashMap;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Registers this install with the security centre server and keeps the user id and token.
 */
public class RegisterUserRepository {

    public Completable doRequest() {
        return SecurityCenterNetworkService.get().registerUser(new HashMap<>())
                .doOnSuccess(response -> {
                    SecurityCenterPrefs prefs = SecurityCenterPrefs.instance();
                    prefs.LEGACY_REGISTERED_USER_ID.set(response.userId);
                    prefs.LEGACY_REGISTERED_USER_NAME.set(response.token);
                })
                .ignoreElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
