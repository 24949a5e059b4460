package com.renlatec.securitycenter.network.repositories;

import android.util.Base64;

import com.renlatec.securitycenter.managers.CryptoManager;
import com.renlatec.securitycenter.managers.RecoveryEmailVerificationManager;
import com.renlatec.securitycenter.network.SecurityCenterNetworkService;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sets a new recovery e-mail. The server keeps the vault key P ("kay") with it, so that a password
 * reset from that e-mail can hand P back wrapped under the new password. The new address is stored
 * as not yet confirmed.
 */
public class SetNewRecoveryEmailRepository {

    public Completable doRequest(String email) {
        return Completable.defer(() -> {
            Map<String, String> body = new HashMap<>();
            body.put("email", email);
            byte[] p = CryptoManager.instance().retrieveP();
            if (p != null) {
                body.put("kay", Base64.encodeToString(p, Base64.NO_WRAP));
            }
            return SecurityCenterNetworkService.get().setNewRecoveryEmail(
                    SecurityCenterNetworkService.userId(), SecurityCenterNetworkService.basicAuth(), body);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    SecurityCenterPrefs prefs = SecurityCenterPrefs.instance();
                    prefs.LEGACY_REGISTER_USER_EMAIL.set(email);
                    prefs.LEGACY_IS_EMAIL_CONFIRMED.set(false);
                    RecoveryEmailVerificationManager.instance().refreshEmailSetupStatus();
                });
    }
}
