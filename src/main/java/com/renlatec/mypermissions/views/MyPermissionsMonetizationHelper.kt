/*
 * Builds the paid-feature flow that gates the uninstall action on the subscription plan. The
 * PaidFeature pairs the caller's runnable with a limit check, and the dialog flow supplies a popup
 * with a localized title and description, identified by UNINSTALL_LIMIT_DIALOG_TAG.
 */
package com.renlatec.mypermissions.views

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.mypermissions.core.R
import com.renlatec.common.arch.ArgumentRunnable
import com.renlatec.common.subscription.model.PaidFeature
import com.renlatec.common.subscription.model.PaidFeatureLimit
import com.renlatec.common.subscription.model.PaidFeatureUIFlow
import com.renlatec.common.subscription.model.SubscriptionPlan
import com.renlatec.common.subscription.ui.RenlaTecFeatureLimitDialogFlow
import com.renlatec.mypermissions.model.MyPermissionsPaidFeatureParams

object MyPermissionsMonetizationHelper {
    const val UNINSTALL_LIMIT_DIALOG_TAG = "UNINSTALL_LIMIT_DIALOG_TAG"
    @JvmStatic
    fun getUninstallFeatureUIFlow(
        runnable: ArgumentRunnable<Bundle?>,
        activity: FragmentActivity
    ): PaidFeatureUIFlow {
        return PaidFeatureUIFlow(
            PaidFeature(runnable, object : PaidFeatureLimit {
                // Answers from MyPermissionsPaidFeatureParams.uninstallAllowed, which reads the
                // current plan itself instead of the plan passed in.
                override fun isFeatureAllowed(it: SubscriptionPlan): Boolean {
                    return MyPermissionsPaidFeatureParams.uninstallAllowed
                }
            }),
            RenlaTecFeatureLimitDialogFlow(
                { activity.getString(R.string.mypermissions_monetization_popup_title) },
                { activity.getString(R.string.mypermissions_monetization_popup_desc) },
                UNINSTALL_LIMIT_DIALOG_TAG,
                activity
            )
        )
    }

}
