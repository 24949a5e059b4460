package com.renlatec.common.subscription.model

/**
 * Container for the parameters of the premium feature. Use this class to configure you feature.
 */
open class PaidFeatureParams {
    /**
     * Read fresh on every access, so subclasses see plan changes without rebuilding their params.
     */
    protected val currentPlan: SubscriptionPlan
        protected get() = RenlaTecSubscriptionManager.instance().getCurrentPlan()

    companion object {
        /**
         * Limit field value if user is limited in this field but has unlimited amount of it for its subscription.
         */
        const val UNLIMITED_AMOUNT = -1
    }
}
