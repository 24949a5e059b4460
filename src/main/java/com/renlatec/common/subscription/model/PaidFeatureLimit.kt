/*
 * Decides whether a paid feature may run under a given plan.
 */
package com.renlatec.common.subscription.model

interface PaidFeatureLimit {
    fun isFeatureAllowed(plan: SubscriptionPlan): Boolean
}
