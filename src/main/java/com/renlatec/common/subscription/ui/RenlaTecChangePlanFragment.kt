/*
 * Shows the paywall as a change-plan dialog. It reuses the base paywall's common setup with the
 * new paywall layout. After the base showPaywall runs, it hides the trial sticker and label, shows
 * the change-plan title, relabels the purchase button, and fills the plans from the
 * "changePlanPaywall" config.
 */
package com.renlatec.common.subscription.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.renlatec.common.R

class RenlaTecChangePlanFragment : RenlaTecBasePaywallFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return newPaywallCommonSetup(layoutInflater, R.layout.renlatec_new_paywall_layout)
    }

    override fun showPaywall() {
        super.showPaywall()

        val paywallConfig = getPaywallConfig(PAYWALL_TYPE)

        mRoot.findViewById<View>(R.id.trialSticker).visibility = View.GONE
        mRoot.findViewById<View>(R.id.freeTrialLabel).visibility = View.GONE
        mRoot.findViewById<View>(R.id.tvChangePlanTitle).visibility = View.VISIBLE

        mRoot.findViewById<TextView>(R.id.purchaseBtn).setText(R.string.renlatec_change_plan_title)

        initNewPaywallPlansUi(paywallConfig)
    }

    companion object {
        private const val TAG = "RenlaTecChangePlanFragment"

        private const val PAYWALL_TYPE = "changePlanPaywall"
    }

}
