package com.renlatec.common.subscription.ui

import com.renlatec.common.ui.FragmentFactory

/**
 * Each factory must be assigned before it is first read, because reading an unset lateinit
 * property throws. RenlaTecFeatureLimitDialogFlow reads featureLimitFactory when it is
 * constructed.
 */
object RenlaTecSubscriptionGlobalDialogs {

    @JvmStatic
    lateinit var paywallFactory: FragmentFactory<out BasePaywallDialogFragment>

    @JvmStatic
    lateinit var changePlanFactory: FragmentFactory<out BasePaywallDialogFragment>

    @JvmStatic
    lateinit var redeemCodeFactory: FragmentFactory<out BaseRedeemCodeDialogFragment>

    @JvmStatic
    lateinit var userDetailsFactory: FragmentFactory<out BaseUserDetailsDialogFragment>

    @JvmStatic
    lateinit var featureLimitFactory: FragmentFactory<out BaseFeatureLimitDialog>
}
