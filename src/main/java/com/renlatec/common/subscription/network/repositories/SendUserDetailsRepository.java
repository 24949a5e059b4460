/*
 * Writes the given details back to the backend with a PATCH on the same path that
 * GetUserDetailsRepository reads with a POST. The details are wrapped with the current username
 * and the product name.
 */
package com.renlatec.common.subscription.network.repositories;

import com.renlatec.common.repository.BaseRxRepository;
import com.renlatec.common.subscription.model.GeneralPartnerSubscriptionProvider;
import com.renlatec.common.subscription.network.SubscriptionNetworkService;
import com.renlatec.common.subscription.network.model.GeneralPartnerUserDetails;
import com.renlatec.common.subscription.network.requests.SendUserDetailsRequestBody;
import com.renlatec.common.subscription.network.responses.SendUserDetailsResponseBody;

import io.reactivex.Single;

public class SendUserDetailsRepository extends BaseRxRepository<SendUserDetailsResponseBody> {

    public SendUserDetailsRepository() {
    }

    public Single<SendUserDetailsResponseBody> doRequest(GeneralPartnerUserDetails data) {
        SendUserDetailsRequestBody body = new SendUserDetailsRequestBody();
        body.udid = GeneralPartnerSubscriptionProvider.instance().getUsername();
        body.product = SubscriptionNetworkService.PRODUCT_NAME;
        // The caller's object is embedded by reference; this class neither validates nor copies
        // it, so changes made before the request is serialized are sent.
        body.data = data;
        return networkRequestCommonSetup(SubscriptionNetworkService.get().sendUserDetails(body));
    }
}
