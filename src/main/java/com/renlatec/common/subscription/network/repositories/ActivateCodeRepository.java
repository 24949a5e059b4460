/*
 * Sends an activation token to the subscription backend along with the current username, the
 * product name, the device model and the Android API level. It returns the backend's reply through
 * the base repository's common setup.
 */
package com.renlatec.common.subscription.network.repositories;

import android.os.Build;

import com.renlatec.common.repository.BaseRxRepository;
import com.renlatec.common.subscription.model.GeneralPartnerSubscriptionProvider;
import com.renlatec.common.subscription.network.SubscriptionNetworkService;
import com.renlatec.common.subscription.network.requests.ActivateRequestBody;
import com.renlatec.common.subscription.network.responses.ActivateCodeResponse;

import io.reactivex.Single;

public class ActivateCodeRepository extends BaseRxRepository<ActivateCodeResponse> {

    public ActivateCodeRepository() {
    }

    /**
     * Each call builds a fresh body, so the username and device fields are read anew for every
     * request.
     */
    public Single<ActivateCodeResponse> doRequest(String token) {
        ActivateRequestBody body = new ActivateRequestBody();
        body.udid = GeneralPartnerSubscriptionProvider.instance().getUsername();
        body.product = SubscriptionNetworkService.PRODUCT_NAME;
        body.deviceModel = Build.MODEL;
        // For example, a device at API level 29 sends "Android 29".
        body.platform = "Android " + Build.VERSION.SDK_INT;
        body.token = token;

        return networkRequestCommonSetup(SubscriptionNetworkService.get().activateCode(body));
    }
}
