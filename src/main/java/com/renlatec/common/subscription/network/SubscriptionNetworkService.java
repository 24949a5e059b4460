/*
 * Lazily builds one cached Retrofit client for the subscription backend. Its calls activate a
 * token, read and update user details, and query paid status, plan, grace end, expiration and
 * purchase time; two more GETs go to absolute addresses. get() registers one URL per environment
 * with the environment manager and builds Retrofit on the returned string only once. Most query
 * calls take the body from generateQueryRequestBody, which pairs the fixed product name with the
 * username of the partner subscription provider singleton. That username is read when the body is
 * built, not when the request is sent.
 */
package com.renlatec.common.subscription.network;

import com.renlatec.common.network.BaseUrl;
import com.renlatec.common.network.EnvironmentType;
import com.renlatec.common.network.RestClient;
import com.renlatec.common.network.ServerEnvironmentManager;
import com.renlatec.common.subscription.model.GeneralPartnerSubscriptionProvider;
import com.renlatec.common.subscription.network.model.GeneralPartnerUserDetails;
import com.renlatec.common.subscription.network.requests.ActivateRequestBody;
import com.renlatec.common.subscription.network.requests.QueryRequestBody;
import com.renlatec.common.subscription.network.requests.SendUserDetailsRequestBody;
import com.renlatec.common.subscription.network.responses.ActivateCodeResponse;
import com.renlatec.common.subscription.network.responses.ExpirationTimeResponse;
import com.renlatec.common.subscription.network.responses.GraceUntilResponse;
import com.renlatec.common.subscription.network.responses.IsPaidResponse;
import com.renlatec.common.subscription.network.responses.PlanNameResponse;
import com.renlatec.common.subscription.network.responses.PurchaseTimeResponse;
import com.renlatec.common.subscription.network.responses.SendUserDetailsResponseBody;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;

public class SubscriptionNetworkService {

    public static final String COMPONENT_NAME = "Subscription";
    public static final String GENERAL_PARTNER_BASE_URL_STAGING = "https://um-p-stg.service-backend.example";
    public static final String GENERAL_PARTNER_BASE_URL_STABLE_DEV = "https://um-p-stb.service-backend.example";
    public static final String GENERAL_PARTNER_BASE_URL_PROD = "https://um-p.service-backend.example";
    /**
     * Sent as the product field of every request body built in this package, both here and in the
     * repositories.
     */
    public static final String PRODUCT_NAME = "RENLATEC";

    private static NetworkInterface sService = null;

    /**
     * Same synchronized, build-once pattern as the receipts service, but under its own component
     * name, so each service registers its own BaseUrl with the environment manager.
     */
    public static synchronized NetworkInterface get() {
        if (sService == null) {
            BaseUrl baseUrl = new BaseUrl(COMPONENT_NAME);
            baseUrl.addUrl(EnvironmentType.PRODUCTION, GENERAL_PARTNER_BASE_URL_PROD);
            baseUrl.addUrl(EnvironmentType.STAGING, GENERAL_PARTNER_BASE_URL_STAGING);
            baseUrl.addUrl(EnvironmentType.STABLE_DEV, GENERAL_PARTNER_BASE_URL_STABLE_DEV);

            String registeredUrl = ServerEnvironmentManager.instance().registerBaseUrl(baseUrl);

            sService = RestClient.get()
                    .newRetrofit(registeredUrl).create(NetworkInterface.class);
        }
        return sService;
    }

    /**
     * Returns a new body on each call, so callers may change it without affecting others; a body
     * built before the username changes keeps the old udid.
     */
    public static QueryRequestBody generateQueryRequestBody() {
        QueryRequestBody queryRequestBody = new QueryRequestBody();
        queryRequestBody.product = PRODUCT_NAME;
        queryRequestBody.udid = GeneralPartnerSubscriptionProvider.instance().getUsername();
        return queryRequestBody;
    }
    public interface NetworkInterface {

        /**
         * A leading slash makes Retrofit resolve the path against the host root and drop any path
         * part of the base URL.
         */
        @POST("/v2/user/activate")
        Single<ActivateCodeResponse> activateCode(@Body ActivateRequestBody body);

        @POST("/v2/user/manage/user_det")
        Single<GeneralPartnerUserDetails> getUserDetails(@Body QueryRequestBody body);

        /**
         * Same path as getUserDetails above: POST reads the details and PATCH writes them.
         */
        @PATCH("/v2/user/manage/user_det")
        Single<SendUserDetailsResponseBody> sendUserDetails(@Body SendUserDetailsRequestBody body);

        @POST("/v2/user/manage/is_paying")
        Single<IsPaidResponse> isPaid(@Body QueryRequestBody body);

        @POST("/v2/user/manage/plan")
        Single<PlanNameResponse> planName(@Body QueryRequestBody body);

        @POST("/v2/user/manage/grace_until")
        Single<GraceUntilResponse> graceUntil(@Body QueryRequestBody body);

        @POST("/v2/user/manage/expiration")
        Single<ExpirationTimeResponse> expirationTime(@Body QueryRequestBody body);

        @POST("/v2/user/manage/purchase")
        Single<PurchaseTimeResponse> purchaseTime(@Body QueryRequestBody body);

        /**
         * Black Friday API
         */
        @GET("https://v-new.config-host.example/android/paywall_2019")
        @Headers("Cache-Control: no-cache")
        Single<String> getBlackFriday2019();

        /**
         * An absolute URL overrides the registered base URL, so this call ignores the environment
         * selection; unlike the GET above, it sends no no-cache header.
         */
        @GET("https://v-new.config-host.example/android/codeleeches")
        Single<Boolean> codeLeechesPaywallEnabled();
    }
}
