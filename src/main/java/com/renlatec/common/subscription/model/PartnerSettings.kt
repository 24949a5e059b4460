package com.renlatec.common.subscription.model

/**
 * Container for settings, specific to each SubscriptionProvider, defined by App-side.
 */
data class PartnerSettings(
        /**
         * Defines whether additional info from user is required to subscribe.
         */
        var requiresUserDetails: Boolean = false)
