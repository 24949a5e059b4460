/*
 * Ignores the plan and allows features whenever the manager reports a subscription.
 */
package com.renlatec.common.subscription.model

object DefaultPaidFeatureLimit : PaidFeatureLimit {
    override fun isFeatureAllowed(plan: SubscriptionPlan): Boolean {
        return RenlaTecSubscriptionManager.instance().isSubscribed
    }
}
