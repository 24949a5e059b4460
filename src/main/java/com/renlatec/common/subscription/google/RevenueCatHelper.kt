/*
 * Configures the RevenueCat SDK once and holds back later calls until that has happened. init
 * enables debug logs outside production, configures Purchases with the app context and user id,
 * registers device identifiers and the AppsFlyer id, then emits on whenInitialized. The purchase
 * sync and attribute setter subscribe to that subject, so their work runs at once if init already
 * ran and otherwise waits for it.
 */
package com.renlatec.common.subscription.google

import com.renlatec.common.util.AppContext
import com.renlatec.common.util.DebugLevelManager
import com.renlatec.common.util.log.MPRLog
import com.revenuecat.purchases.Purchases

import io.reactivex.subjects.BehaviorSubject

object RevenueCatHelper {
    private val TAG = "RevenueCatHelper"
    /**
     * A BehaviorSubject replays its latest value to new subscribers, so work subscribed after init
     * still runs.
     */
    val whenInitialized = BehaviorSubject.create<RevenueCatHelper?>()

    /**
     * Does RevenueCat init.
     */
    fun init(apiKey: String, userId: String, appsFlyerUID: String) {
        MPRLog.d(TAG, "init() called with: userId = $userId, appsFlyerUID = $appsFlyerUID")
        if (!DebugLevelManager.instance().isProduction) {
            Purchases.debugLogsEnabled = true
        }
        Purchases.configure(AppContext.get(), apiKey, userId, true)
        Purchases.sharedInstance.collectDeviceIdentifiers()
        Purchases.sharedInstance.setAppsflyerID(appsFlyerUID)
        whenInitialized.onNext(this)
    }

    /**
     * Syncs purchases with RevenueCat once it has been initialized.
     */
    fun onSuccessfulPurchase() {
        MPRLog.d(TAG, "onSuccessfulPurchase() called")
        whenInitialized.subscribe { revenueCatHelper: RevenueCatHelper? ->
            MPRLog.d(TAG, "onSuccessfulPurchase: running")
            Purchases.sharedInstance.syncPurchases()
        }
    }

    fun setSubscriberAttributes(attributes: Map<String, String>) {
        MPRLog.d(TAG, "setSubscriberAttributes() called with: attributes = $attributes")
        whenInitialized.subscribe { revenueCatHelper: RevenueCatHelper? ->
            MPRLog.d(TAG, "setSubscriberAttributes: running")
            Purchases.sharedInstance.setAttributes(attributes)
        }
    }
}
