/*
 * Builds and caches one Retrofit client for the receipts backend, whose single call posts a
 * product record with an authorization header and returns the reply as a Single. The first call to
 * get() registers one base URL per environment type with the shared environment manager and builds
 * Retrofit on the URL string that registration returns. Every later call returns that same cached
 * client.
 */
package com.renlatec.common.subscription.network;

import com.renlatec.common.network.BaseUrl;
import com.renlatec.common.network.EnvironmentType;
import com.renlatec.common.network.RestClient;
import com.renlatec.common.network.ServerEnvironmentManager;
import com.renlatec.common.subscription.network.requests.AddProductRequest;
import com.renlatec.common.subscription.network.responses.AddProductResponse;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class ReceiptsNetworkService {

    public static final String COMPONENT_NAME = "Receipts";
    public static final String STORE = "google_play";

    private static final String BASE_URL_STAGING = "https://b-stg.service-backend.example";
    private static final String BASE_URL_STABLE_DEV = "https://b-stb.service-backend.example";
    private static final String BASE_URL_PROD = "https://b.service-backend.example";

    /**
     * Assigned only inside the synchronized get() and never reset, so at most one client exists
     * and the URL chosen on the first call stays for as long as this class is loaded.
     */
    private static NetworkInterface sService = null;

    public static synchronized NetworkInterface get() {
        if (sService == null) {
            BaseUrl baseUrl = new BaseUrl(COMPONENT_NAME);
            baseUrl.addUrl(EnvironmentType.PRODUCTION, BASE_URL_PROD);
            baseUrl.addUrl(EnvironmentType.STAGING, BASE_URL_STAGING);
            baseUrl.addUrl(EnvironmentType.STABLE_DEV, BASE_URL_STABLE_DEV);

            String registeredUrl = ServerEnvironmentManager.instance().registerBaseUrl(baseUrl);

            sService = RestClient.get()
                    .newRetrofit(registeredUrl).create(NetworkInterface.class);
        }
        return sService;
    }

    public interface NetworkInterface {

        /**
         * The path has no leading slash, so Retrofit appends it to the registered base URL; the
         * authorization string is sent exactly as the caller passes it.
         */
        @POST("ums/manage/add_product")
        Single<AddProductResponse> addProduct(@Header("authorization") String authorization,
                                              @Body AddProductRequest request);
    }
}
