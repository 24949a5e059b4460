package com.renlatec.common.subscription.network.repositories;

import com.renlatec.common.repository.BaseRxRepository;
import com.renlatec.common.subscription.network.ReceiptsNetworkService;
import com.renlatec.common.subscription.network.requests.AddProductRequest;
import com.renlatec.common.subscription.network.responses.AddProductResponse;

import io.reactivex.Single;

/**
 * Links a Google Play purchase receipt to the user's account on the receipts server.
 */
public class AddProductRepository extends BaseRxRepository<AddProductResponse> {

    public AddProductRepository() {
    }

    /**
     * The user id goes both into the body as customer_id and into the authorization header.
     */
    public Single<AddProductResponse> doRequest(String userId, String sku, String purchaseToken) {
        AddProductRequest request = new AddProductRequest();
        request.customer_id = userId;
        request.product_namespace = sku;
        request.receiptData = purchaseToken;
        request.store = ReceiptsNetworkService.STORE;
        return networkRequestCommonSetup(ReceiptsNetworkService.get().addProduct(userId, request));
    }
}
