/*
 * Sets up the default paywall dialog. onCreateDialog builds it from the new paywall layout through
 * the base class's common setup. showPaywall first runs the base work, then reads the config for
 * the defaultPaywall key. It hides the free-trial label and writes the trial day count into the
 * corner banner. If the user is not eligible for a trial, it also hides the trial sticker and
 * explanation and swaps the purchase button text. It ends by building the plan list from the same
 * config.
 */
package com.renlatec.common.subscription.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.renlatec.common.R
import com.renlatec.common.subscription.google.GooglePlaySubscriptionProvider

class RenlaTecPaywallFragment : RenlaTecBasePaywallFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return newPaywallCommonSetup(layoutInflater, R.layout.renlatec_new_paywall_layout)
    }

    override fun showPaywall() {
        super.showPaywall()

        val rootPaywallKey = PAYWALL_TYPE
        val paywallConfig = getPaywallConfig(rootPaywallKey)
        // trialDays fills the sticker string's placeholder, so a value of 7 appears as the number
        // 7 in the corner title.
        val corner = paywallConfig.trialDays

        mRoot.findViewById<View>(R.id.freeTrialLabel).visibility = View.GONE

        mRoot.findViewById<TextView>(R.id.trial_banner_corner_title).apply {
            text = getString(R.string.renlatec_paywall_free_trial_sticker_title, corner)
        }

        val sub = GooglePlaySubscriptionProvider.instance()
        // Trial eligibility comes from the shared Google Play subscription provider. When the user
        // has no trial left, every trial cue on the screen is removed.
        if (!sub.isEligibleForSubscriptionTrial()) {
            mRoot.findViewById<View>(R.id.trialSticker).visibility = View.GONE
            mRoot.findViewById<View>(R.id.tvPurchaseBtnExplanation).visibility = View.GONE
            mRoot.findViewById<TextView>(R.id.purchaseBtn).setText(R.string.renlatec_paywall_purchase_button_no_trial)
        }

        // The plan list is built from the same config that supplied the trial days.
        initNewPaywallPlansUi(paywallConfig)
    }

    companion object {
        private const val TAG = "RenlaTecPaywallDialogFragment"

        private const val PAYWALL_TYPE = "defaultPaywall"
    }
}
