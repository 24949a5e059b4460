/*
 * Requests the current user's stored details and passes the response object through the common
 * setup unchanged.
 */
package com.renlatec.common.subscription.network.repositories;

import com.renlatec.common.repository.BaseRxRepository;
import com.renlatec.common.subscription.model.GeneralPartnerSubscriptionProvider;
import com.renlatec.common.subscription.network.SubscriptionNetworkService;
import com.renlatec.common.subscription.network.model.GeneralPartnerUserDetails;
import com.renlatec.common.subscription.network.requests.QueryRequestBody;

import io.reactivex.Single;

public class GetUserDetailsRepository extends BaseRxRepository<GeneralPartnerUserDetails> {

    public Single<GeneralPartnerUserDetails> doRequest() {
        // Fills the same two fields that generateQueryRequestBody sets, but by hand; any change to
        // that helper must be repeated here.
        QueryRequestBody body = new QueryRequestBody();
        body.udid = GeneralPartnerSubscriptionProvider.instance().getUsername();
        body.product = SubscriptionNetworkService.PRODUCT_NAME;
        return networkRequestCommonSetup(SubscriptionNetworkService.get().getUserDetails(body));
    }
}
