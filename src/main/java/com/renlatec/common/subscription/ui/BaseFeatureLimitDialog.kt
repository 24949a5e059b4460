/*
 * Gives feature-limit dialogs shared behavior. It reads title, description, source and amount from
 * the argument Bundle under the companion keys, logs a monetization popup event, and returns the
 * continue-to-paywall result index that FeatureLimitDialogEvaluator checks.
 */
package com.renlatec.common.subscription.ui

import android.os.Bundle

import com.renlatec.common.analytics.model.AnalyticsManager
import com.renlatec.common.subscription.utils.SubscriptionAnalyticsUtils
import com.renlatec.common.ui.dialogs.AbstractBaseDialogFragment

abstract class BaseFeatureLimitDialog(args: Bundle) : AbstractBaseDialogFragment(args) {

    /**
     * Reports button index 0 as this dialog's result.
     */
    protected fun continueToPaywall() {
        returnDialogResult(RESULT_INDEX_CONTINUE_TO_PAYWALL)
    }

    protected val centerTitle: String?
        get() = requireArguments().getString(ARG_CENTER_TITLE)

    protected val centerDesc: String?
        get() = requireArguments().getString(ARG_CENTER_DESC)

    protected fun reportAnalytics(action: String) {
        val params = Bundle().apply {
            putString("action", action)
            // Missing arguments fall back to "unknown" and -1, so the event always carries both
            // keys.
            putString("source", requireArguments().getString(ARG_SOURCE, "unknown"))
            putInt("amount", requireArguments().getInt(ARG_AMOUNT, -1))
        }
        AnalyticsManager.getInstance()
            .logEvent(SubscriptionAnalyticsUtils.MONETIZATION_POPUP, params)
    }

    companion object {
        const val RESULT_INDEX_CONTINUE_TO_PAYWALL = 0

        const val ARG_SOURCE = "ARG_SOURCE"
        const val ARG_AMOUNT = "ARG_AMOUNT"
        const val ARG_CENTER_TITLE = "ARG_CENTER_TITLE"
        const val ARG_CENTER_DESC = "ARG_CENTER_DESC"
    }
}
