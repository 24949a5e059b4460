/*
 * Reads app-lock limits from the current subscription plan by feature key, passing -1 as the
 * fallback value to getFeatureInt.
 */
package com.renlatec.myapplock.model

import com.renlatec.common.subscription.model.PaidFeatureParams

object ApplockPaidFeatureParams : PaidFeatureParams() {
    const val APPLOCK_MAX_APPS = "applockMaxApps"
    const val APPLOCK_MAX_PROFILES = "applockMaxProfiles"

    @JvmStatic
    fun getMaxApps(): Int {
        return currentPlan.getFeatureInt(
            APPLOCK_MAX_APPS, -1
        )
    }

    @JvmStatic
    fun getMaxProfiles(): Int {
        return currentPlan.getFeatureInt(
            APPLOCK_MAX_PROFILES, -1
        )
    }
}
