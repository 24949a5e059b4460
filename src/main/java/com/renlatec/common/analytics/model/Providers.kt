/*
 * Mutable default list of analytics provider types, exposed as a static Java property.
 */
package com.renlatec.common.analytics.model

object Providers {
    @JvmStatic
    var defaultProviders: List<ProviderType> = listOf(ProviderType.FIREBASE_ANALYTICS, ProviderType.APP_METRICA)
}
