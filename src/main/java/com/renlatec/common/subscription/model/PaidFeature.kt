package com.renlatec.common.subscription.model

import android.os.Bundle
import android.util.Log

import com.renlatec.common.arch.ArgumentRunnable

/**
 * Use it to define an action that requires user to have an active subscription.
 * @param featureRunnable An action user is allowed to perform.
 */
class PaidFeature @JvmOverloads constructor(
        val featureRunnable: ArgumentRunnable<Bundle?>,
        val paidFeatureLimit: PaidFeatureLimit = DefaultPaidFeatureLimit,
        val requiresPurchaseAssociation: Boolean = false) {
    /**
     * @return true if user is allowed to run this method.
     * Can be false if user is on the FREE tier and premium feature is going to be executed.
     */
    val isAllowedToRun: Boolean
        get() {
            Log.d(TAG, "isAllowedToRun: this=$this provider=${RenlaTecSubscriptionManager.instance().getCurrentSubscriptionProvider()} plan=${RenlaTecSubscriptionManager.instance().getCurrentPlan()}")
            // Delegates to the limit with the current plan. With the default limit, any active
            // subscription allows the feature.
            // No plan known yet (no default plan, or a provider without one): not allowed.
            val plan = RenlaTecSubscriptionManager.instance().getCurrentPlan() ?: return false
            return paidFeatureLimit.isFeatureAllowed(plan)
        }

    /**
     * Runs the action without checking isAllowedToRun itself.
     */
    fun run(args: Bundle? = null) {
        featureRunnable.run(args)
    }

    companion object {
        private val TAG = "PaidFeature"
    }
}
