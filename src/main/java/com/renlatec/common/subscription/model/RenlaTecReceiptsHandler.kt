/*
 * Links Google Play purchases to a RenlaTec user through an add-product request and keeps the
 * linked purchase tokens in SubscriptionPrefs. Tokens already stored are skipped, and each token
 * is stored only after its request succeeds. userId must be set before purchases are handled, and
 * associatePurchases turns the whole step off.
 */
package com.renlatec.common.subscription.model

import android.text.TextUtils

import com.android.billingclient.api.Purchase
import com.renlatec.common.subscription.google.GooglePlaySubscriptionProvider
import com.renlatec.common.subscription.network.repositories.AddProductRepository
import com.renlatec.common.subscription.prefs.SubscriptionPrefs
import com.renlatec.common.util.log.MPRLog

import io.reactivex.Completable

object RenlaTecReceiptsHandler {
    private val TAG = "RenlaTecReceiptsHandler"

    /**
     * If false then receipts generated after the moment of setting this flag won't be linked with RenlaTec account.
     */
    var associatePurchases = true
    private val addProductRepository: AddProductRepository = AddProductRepository()
    var userId: String? = null
        set(value) {
            field = value
            MPRLog.d(TAG, "userId.set() called with {$value}")
        }

    fun isPurchaseAssociated(purchase: Purchase): Boolean {
        return associatedTokens.contains(purchase.purchaseToken)
    }

    /**
     * True if the partner provider reports a subscription; otherwise true only when Google Play's
     * active purchase has a stored token, and false if there is no active purchase.
     */
    fun isCurrentSubscriptionAssociated(): Boolean {
        var result = GeneralPartnerSubscriptionProvider.instance().isSubscribed
        val activeProviderPurchase: Purchase? = GooglePlaySubscriptionProvider.instance().activePurchase
        if (activeProviderPurchase != null && !result) {
            result = isPurchaseAssociated(activeProviderPurchase)
        }
        return result
    }

    fun handleGooglePlayPurchases(vararg purchases: Purchase): Completable {
        MPRLog.d(TAG, "handleGooglePlayPurchases() called with: purchases = $purchases")
        // With association off, this completes without checking userId. A null or empty userId
        // fails the Completable instead of sending requests.
        return if (!associatePurchases) Completable.complete() else when {
            TextUtils.isEmpty(userId) -> {
                MPRLog.d(TAG, "handleGooglePlayPurchases: userId wasn't set yet")
                Completable.error(Throwable("userId wasn't set yet"))
            }
            else -> {
                // Reads the stored set once, so every purchase is checked against the same
                // snapshot. For example, three purchases with one stored token yield two requests,
                // which concat runs one after another.
                val associatedTokens = associatedTokens
                MPRLog.debugLogSensitive(TAG, "handleGooglePlayPurchases: associatedTokens={$associatedTokens}")
                val requests = purchases.filter { purchase: Purchase ->
                    !associatedTokens.contains(purchase.purchaseToken)
                }.map { purchase: Purchase -> associatePurchase(purchase) }
                Completable.concat(requests)
            }
        }
    }

    private fun associatePurchase(purchase: Purchase): Completable {
        MPRLog.d(TAG, "associatePurchase() called with: purchase = $purchase")
        // Sends only the first SKU. The token is stored only when the request emits, so a failed
        // request leaves it eligible on the next call.
        return addProductRepository.doRequest(userId!!, purchase.skus[0], purchase.purchaseToken)
                .flatMapCompletable {
                    addAssociatedToken(purchase.purchaseToken)
                    Completable.complete()
                }
    }

    private val associatedTokens: Set<String>
        private get() = SubscriptionPrefs.instance().PREF_ASSOCIATED_TOKENS.get()

    internal fun addAssociatedToken(token: String) {
        MPRLog.d(TAG, "addAssociatedToken() called with: token = $token")
        SubscriptionPrefs.instance().PREF_ASSOCIATED_TOKENS.set(associatedTokens + token)
    }
}
