/*
 * Exposes whether the current plan enables the VPN, read as the vpnEnabled feature flag of
 * currentPlan.
 */
package com.aldefen.core.subscription

import com.renlatec.common.subscription.model.PaidFeatureParams
import kotlin.jvm.JvmStatic

object AldeFenPaidFeatureParams : PaidFeatureParams() {

    const val ALDEFEN_VPN_ENABLED = "vpnEnabled"

    @JvmStatic
    val vpnAllowed: Boolean
        get() = currentPlan.getFeatureBoolean(ALDEFEN_VPN_ENABLED)

}
