package com.aldefen.core.network;

import com.google.gson.annotations.SerializedName;
import com.renlatec.common.network.BaseUrl;
import com.renlatec.common.network.EnvironmentType;
import com.renlatec.common.network.RestClient;
import com.renlatec.common.network.ServerEnvironmentManager;
import com.aldefen.core.models.VpnIPGeoInfo;
import com.aldefen.core.models.VpnServerDetails;
import com.aldefen.core.utils.VpnMypConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit services of the VPN backend and of the IP geo-information service. The base URLs are
 * registered with ServerEnvironmentManager when first used.
 */
public class VpnNetworkService {

    private static VpnInterface sVpnService;
    private static IPGeoInfoInterface sIPGeoInfoService;

    public static synchronized VpnInterface vpn() {
        if (sVpnService == null) {
            BaseUrl baseUrl = new BaseUrl(VpnNetworkConstants.VPN_COMPONENT_NAME);
            baseUrl.addUrl(EnvironmentType.PRODUCTION, VpnNetworkConstants.VPN_BASE_URL_PROD);
            baseUrl.addUrl(EnvironmentType.STAGING, VpnNetworkConstants.VPN_BASE_URL_STAGING);
            baseUrl.addUrl(EnvironmentType.STABLE_DEV, VpnNetworkConstants.VPN_BASE_URL_STABLE_DEV);

            String registeredUrl = ServerEnvironmentManager.instance().registerBaseUrl(baseUrl);
            sVpnService = RestClient.get().newRetrofit(registeredUrl).create(VpnInterface.class);
        }
        return sVpnService;
    }

    public static synchronized IPGeoInfoInterface ipGeoInfo() {
        if (sIPGeoInfoService == null) {
            BaseUrl baseUrl = new BaseUrl(VpnNetworkConstants.IP_GEO_INFO_COMPONENT_NAME);
            for (EnvironmentType type : EnvironmentType.values()) {
                baseUrl.addUrl(type, VpnNetworkConstants.IP_GEO_INFO_BASE_URL);
            }

            String registeredUrl = ServerEnvironmentManager.instance().registerBaseUrl(baseUrl);
            sIPGeoInfoService = RestClient.get().newRetrofit(registeredUrl).create(IPGeoInfoInterface.class);
        }
        return sIPGeoInfoService;
    }

    public interface VpnInterface {

        @POST("vpn/v1/users")
        Single<RegisterUserResponse> registerUser(@Body RegisterUserRequest body);

        /** The servers a subscribed, registered user may connect to, with their addresses. */
        @GET("vpn/v1/users/{userId}/servers")
        Single<ServerListResponse> getServers(@Path("userId") String userId, @Query("locale") String locale);

        /** The locations shown to users without a subscription (no addresses). */
        @GET("vpn/v1/servers")
        Single<ServerListResponse> getServersForUnsubscribedUser(@Query("locale") String locale);

        /** Answers HTTP 402 when the user's quota is used up. */
        @POST("vpn/v1/users/{userId}/credentials")
        Single<CredentialsResponse> getServerCredentials(@Path("userId") String userId, @Body CredentialsRequest body);
    }

    public interface IPGeoInfoInterface {

        @GET("geo/v1/ip")
        Single<VpnIPGeoInfo> getIPGeoInfo();
    }

    /** A SCIM user, as the backend creates VPN users. */
    public static class RegisterUserRequest {
        @SerializedName("schemas")
        public List<String> schemas = Collections.singletonList(VpnMypConstants.USER_DEFAULT_SCHEMA);
        @SerializedName("userName")
        public String userName;
        @SerializedName("password")
        public String password;
        @SerializedName("name")
        public Name name = new Name();

        public static class Name {
            @SerializedName("givenName")
            public String givenName = VpnMypConstants.USER_DEFAULT_GIVEN_NAME;
            @SerializedName("familyName")
            public String familyName = VpnMypConstants.USER_DEFAULT_FAMILY_NAME;
        }
    }

    public static class RegisterUserResponse {
        @SerializedName("id")
        public String id;
        @SerializedName("userName")
        public String userName;
    }

    public static class ServerListResponse {
        @SerializedName("servers")
        public ArrayList<VpnServerDetails> servers;
    }

    public static class CredentialsRequest {
        @SerializedName("server_id")
        public String serverId;
        @SerializedName("protocol")
        public String protocol = VpnMypConstants.PROTOCOL;
    }

    public static class CredentialsResponse {
        @SerializedName("username")
        public String username;
        @SerializedName("password")
        public String password;
        /** The server's .ovpn configuration. */
        @SerializedName("ovpn")
        public String ovpn;
    }
}
