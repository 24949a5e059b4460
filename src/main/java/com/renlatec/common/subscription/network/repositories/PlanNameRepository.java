package com.renlatec.common.subscription.network.repositories;

import com.renlatec.common.repository.BaseRxRepository;
import com.renlatec.common.subscription.network.SubscriptionNetworkService;
import com.renlatec.common.subscription.network.requests.QueryRequestBody;

import io.reactivex.Single;

public class PlanNameRepository extends BaseRxRepository<String> {
    public PlanNameRepository() {
    }

    /**
     * Unwraps the response to its plan field ("" when the server names none, as RxJava takes no
     * null); the common setup then wraps the resulting Single.
     */
    public Single<String> doRequest() {
        QueryRequestBody body = SubscriptionNetworkService.generateQueryRequestBody();
        return networkRequestCommonSetup(SubscriptionNetworkService.get().planName(body)
                .flatMap(response -> Single.just(response.plan != null ? response.plan : "")));
    }
}
