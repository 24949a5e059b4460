/*
 * Asks the backend whether the current user is paying and unwraps the reply to its isPaid flag as
 * a Boolean.
 */
package com.renlatec.common.subscription.network.repositories;

import com.renlatec.common.repository.BaseRxRepository;
import com.renlatec.common.subscription.network.SubscriptionNetworkService;
import com.renlatec.common.subscription.network.requests.QueryRequestBody;

import io.reactivex.Single;

public class IsPaidRepository extends BaseRxRepository<Boolean> {
    public IsPaidRepository() {
    }

    public Single<Boolean> doRequest() {
        QueryRequestBody body = SubscriptionNetworkService.generateQueryRequestBody();
        // Only the flag reaches subscribers; any other field of the response is dropped here.
        return networkRequestCommonSetup(SubscriptionNetworkService.get().isPaid(body)
                .flatMap(response -> Single.just(response.isPaid)));
    }
}
