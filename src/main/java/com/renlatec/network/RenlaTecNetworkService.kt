/*
 * Builds one Retrofit client for the token endpoint when the object is first used. A base URL set
 * named SecurityCenter, with a URL for each environment, is registered with the environment
 * manager. The result goes to RestClient to make a Retrofit instance, and the NetworkInterface
 * proxy is created from it. Callers use service.getToken with a locale and get the raw response
 * body as a single-value Rx stream.
 */
package com.renlatec.network

import com.renlatec.common.network.BaseUrl
import com.renlatec.common.network.EnvironmentType
import com.renlatec.common.network.RestClient
import com.renlatec.common.network.ServerEnvironmentManager
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

object RenlaTecNetworkService {
    const val PROD_URL = "https://b.service.example"
    const val STAGING_URL = "https://b-stg.service.example"
    const val STABLE_DEV_URL = "https://b-stb.service.example"

    var service: NetworkInterface

    init {
        service = RestClient.get().newRetrofit(
            ServerEnvironmentManager.instance().registerBaseUrl(
                BaseUrl("SecurityCenter").apply {
                    addUrl(EnvironmentType.PRODUCTION, PROD_URL)
                    addUrl(EnvironmentType.STAGING, STAGING_URL)
                    addUrl(EnvironmentType.STABLE_DEV, STABLE_DEV_URL)
                })
        ).create(NetworkInterface::class.java)
    }

    interface NetworkInterface {
        @JvmSuppressWildcards
        @GET("innercircle/getToken")
        fun getToken(@Query("locale") locale: String): Single<ResponseBody>
    }
}
