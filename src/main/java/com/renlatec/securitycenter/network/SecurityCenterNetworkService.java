package com.renlatec.securitycenter.network;

import com.renlatec.common.network.BaseUrl;
import com.renlatec.common.network.EnvironmentType;
import com.renlatec.common.network.RestClient;
import com.renlatec.common.network.ServerEnvironmentManager;
import com.renlatec.old.models.PasswordResetDeeplinkResponse;
import com.renlatec.old.network.SecurityCenterNetworkConstants;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;
import com.renlatec.securitycenter.models.responses.RegisterResponse;

import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The security centre server: user registration, the recovery e-mail and password recovery.
 * Requests of a registered user carry "Basic " + the token given at registration.
 */
public class SecurityCenterNetworkService {

    public static final String COMPONENT_NAME = "SecurityCenter";
    public static final String BASE_URL_PROD = "https://ums.vendor-one.example/";
    public static final String BASE_URL_STAGING = "https://ums-stg.vendor-one.example/";
    public static final String BASE_URL_STABLE_DEV = "https://ums-stg2.vendor-one.example/";

    private static NetworkInterface sService = null;

    /**
     * Built once; the base URL comes from ServerEnvironmentManager when first called.
     */
    public static synchronized NetworkInterface get() {
        if (sService == null) {
            BaseUrl baseUrl = new BaseUrl(COMPONENT_NAME);
            baseUrl.addUrl(EnvironmentType.PRODUCTION, BASE_URL_PROD);
            baseUrl.addUrl(EnvironmentType.STAGING, BASE_URL_STAGING);
            baseUrl.addUrl(EnvironmentType.STABLE_DEV, BASE_URL_STABLE_DEV);

            String registeredUrl = ServerEnvironmentManager.instance().registerBaseUrl(baseUrl);

            sService = RestClient.get().newRetrofit(registeredUrl).create(NetworkInterface.class);
        }
        return sService;
    }

    /** The registered user's id, empty before registration. */
    public static String userId() {
        return SecurityCenterPrefs.instance().LEGACY_REGISTERED_USER_ID.get();
    }

    /** Authorization value of the registered user's requests. */
    public static String basicAuth() {
        return SecurityCenterNetworkConstants.AUTH_HEADER_PREFIX + SecurityCenterPrefs.instance().LEGACY_REGISTERED_USER_NAME.get();
    }

    public interface NetworkInterface {

        /** Registers a new user; answers its id and token. */
        @POST("sc/v1/users")
        Single<RegisterResponse> registerUser(@Body Map<String, String> body);

        /** The user's recovery e-mail and whether it was confirmed. */
        @GET("sc/v1/users/{userId}")
        Single<RegisterResponse> getRecoveryEmailVerified(@Path("userId") String userId, @Header("Authorization") String basicAuth);

        /** Same, for the legacy callback-style controller. */
        @GET("sc/v1/users/{userId}")
        Call<RegisterResponse> legacyGetRecoveryEmailVerified(@Path("userId") String userId, @Header("Authorization") String basicAuth);

        /**
         * Sets a new recovery e-mail (body "email") with the recovery key "kay" kept for a password
         * reset; the server sends a confirmation link to it.
         */
        @PUT("sc/v1/users/{userId}/email")
        Completable setNewRecoveryEmail(@Path("userId") String userId, @Header("Authorization") String basicAuth, @Body Map<String, String> body);

        @POST("sc/v1/users/{userId}/email/resend")
        Completable resendRecoveryEmailConfirmation(@Path("userId") String userId, @Header("Authorization") String basicAuth);

        /** Sends a password-reset link to the confirmed recovery e-mail. */
        @POST("sc/v1/users/{userId}/password/recovery")
        Completable sendPasswordRecoveryEmail(@Path("userId") String userId, @Header("Authorization") String basicAuth);

        /** Confirms the recovery e-mail with the code of its link. */
        @POST("sc/v1/email/validate/{otp}")
        Call<Void> validateEmail(@Path("otp") String otp, @Header("Authorization") String primaryToken, @Query("dryRun") boolean dryRun);

        /** Checks a password-reset link's code; answers the secondary token for renewPassword. */
        @POST("sc/v1/password/link/{otp}")
        Call<PasswordResetDeeplinkResponse> passwordResetDeeplinkValidityConfirmation(@Path("otp") String otp, @Header("Authorization") String primaryToken, @Query("dryRun") boolean dryRun);

        /** Sets the new password (body "secToken", "password"); answers the recovery key wrapped under it ("kay"). */
        @POST("sc/v1/password/renew")
        Single<Map<String, String>> renewPassword(@Body Map<String, String> body);
    }
}
