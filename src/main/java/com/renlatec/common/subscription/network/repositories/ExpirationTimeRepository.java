/*
 * Fetches the current user's expiration time through the shared query body and unwraps it to the
 * expirationMillis value as a Long.
 */
package com.renlatec.common.subscription.network.repositories;

import com.renlatec.common.repository.BaseRxRepository;
import com.renlatec.common.subscription.network.SubscriptionNetworkService;
import com.renlatec.common.subscription.network.requests.QueryRequestBody;

import io.reactivex.Single;

public class ExpirationTimeRepository extends BaseRxRepository<Long> {
    public ExpirationTimeRepository() {
    }

    public Single<Long> doRequest() {
        QueryRequestBody body = SubscriptionNetworkService.generateQueryRequestBody();
        // The unwrap runs before the common setup, so whatever that setup adds applies to the Long
        // stream, not to the raw response.
        return networkRequestCommonSetup(SubscriptionNetworkService.get().expirationTime(body)
                .flatMap(response -> Single.just(response.expirationMillis)));
    }
}
