/*
 * Exposes whether the current subscription plan allows uninstall, reading currentPlan again on
 * every access.
 */
package com.renlatec.mypermissions.model

import com.renlatec.common.subscription.model.PaidFeatureParams

object MyPermissionsPaidFeatureParams : PaidFeatureParams() {
    const val MYPERMISSIONS_UNINSTALL_ALLOWED = "mypermissionsUninstallAllowed"

    @JvmStatic
    val uninstallAllowed: Boolean
        get() = currentPlan.getFeatureBoolean(MYPERMISSIONS_UNINSTALL_ALLOWED)
}
