/*
 * Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases:purchases 4.x), which no
 * registry here serves. Not the real SDK: it keeps the configuration, device identifiers and
 * subscriber attributes in memory and talks to no server. Only the members the app calls.
 */
package com.revenuecat.purchases

import android.content.Context

class Purchases private constructor(
    val appUserID: String,
    val observerMode: Boolean
) {
    /** Subscriber attributes set so far ($appsflyerId, device identifiers and the app's own). */
    val attributes: MutableMap<String, String?> = LinkedHashMap()

    /** How many times the app asked to sync its store purchases. */
    var syncCount = 0
        private set

    fun collectDeviceIdentifiers() {
        attributes["\$androidId"] = android.provider.Settings.Secure.getString(
            context.contentResolver, android.provider.Settings.Secure.ANDROID_ID)
    }

    fun setAppsflyerID(appsflyerID: String?) {
        attributes["\$appsflyerId"] = appsflyerID
    }

    fun setAttributes(attributes: Map<String, String?>) {
        this.attributes.putAll(attributes)
    }

    fun syncPurchases() {
        syncCount++
    }

    companion object {
        @JvmStatic
        var debugLogsEnabled = false

        private lateinit var context: Context

        private var instance: Purchases? = null

        /** Throws, as the real SDK does, until configure() ran. */
        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException(
                "There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.")

        @JvmStatic
        fun configure(context: Context, apiKey: String, appUserID: String?, observerMode: Boolean): Purchases {
            require(apiKey.isNotEmpty()) { "API key must be set" }
            this.context = context.applicationContext
            return Purchases(appUserID ?: java.util.UUID.randomUUID().toString(), observerMode).also { instance = it }
        }
    }
}
