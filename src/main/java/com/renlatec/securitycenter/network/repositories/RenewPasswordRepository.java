package com.renlatec.securitycenter.network.repositories;

import com.renlatec.securitycenter.network.SecurityCenterNetworkService;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Renews the password with the token of a password-reset link. Answers the recovery key wrapped
 * under the new password ("kay", base64), empty when the server gave none.
 */
public class RenewPasswordRepository {

    public Single<String> doRequest(String newPassword, String linkToken) {
        Map<String, String> body = new HashMap<>();
        body.put("secToken", linkToken);
        body.put("password", newPassword);
        return Single.defer(() -> SecurityCenterNetworkService.get().renewPassword(body))
                .map(response -> {
                    String kay = response.get("kay");
                    return kay == null ? "" : kay;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
