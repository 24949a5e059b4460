package com.renlatec.common.subscription.google

/**
 * Thrown when Google Play Billing reports a result code other than success.
 */
@Suppress("unused")
class GoogleBillingException @JvmOverloads constructor(
        val resultCode: Int,
        message: String = ""
) : Exception(message)
