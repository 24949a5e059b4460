package com.renlatec.subscription

/**
 * Const vals here are inlined at every use site when compiled.
 */
object RenlaTecSubscriptionConstants {

    // TODO: Put your RevenueCat API key here
    const val REVENUECAT_API_KEY = "YOUR_REVENUECAT_API_KEY"

}
