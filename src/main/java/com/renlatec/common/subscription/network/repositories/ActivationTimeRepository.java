/*
 * Fetches the current user's purchase time and reduces the response to its purchaseMillis value,
 * so subscribers receive a Long rather than the response object.
 */
package com.renlatec.common.subscription.network.repositories;

import com.renlatec.common.repository.BaseRxRepository;
import com.renlatec.common.subscription.network.SubscriptionNetworkService;
import com.renlatec.common.subscription.network.requests.QueryRequestBody;

import io.reactivex.Single;

public class ActivationTimeRepository extends BaseRxRepository<Long> {
    public ActivationTimeRepository() {
    }

    public Single<Long> doRequest() {
        QueryRequestBody body = SubscriptionNetworkService.generateQueryRequestBody();
        // If purchaseMillis is null, Single.just throws inside flatMap, and the Single ends with
        // an error instead of a value.
        return networkRequestCommonSetup(SubscriptionNetworkService.get().purchaseTime(body)
                .flatMap(response -> Single.just(response.purchaseMillis)));
    }
}
