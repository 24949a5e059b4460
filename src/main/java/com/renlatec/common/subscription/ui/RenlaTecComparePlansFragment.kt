/*
 * Builds a full-screen dialog that compares the "premium" and "unlimited" plans as a table.
 * onCreateDialog inflates the layout into root, wires the close button and fills each column
 * header with its plan's title. Each feature row is inflated from a row layout, and each of its
 * two cells gets a frame that shows an icon when the feature is available or text when it is not.
 * Rows are appended to comparePlansTable in call order, so the order of the addTableRow calls is
 * the order on screen.
 */
package com.renlatec.common.subscription.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.renlatec.common.R
import com.renlatec.common.subscription.model.RenlaTecSubscriptionSetup
import com.renlatec.common.subscription.model.SubscriptionPlan
import com.renlatec.common.ui.util.DialogUtils
import com.renlatec.common.util.log.MPRLog

class RenlaTecComparePlansFragment : DialogFragment() {

    /**
     * Both fields are assigned in setupLayout and read by the helpers, so setupLayout must run
     * before setColumnHeader or addTableRow.
     */
    lateinit var root: View
    lateinit var tableLayout: ViewGroup

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setupLayout()

        return DialogUtils.setupFullScreenDialog(requireActivity(), root)
    }

    private fun setupLayout() {
        root = layoutInflater.inflate(R.layout.renlatec_compare_plans, null)

        root.findViewById<View>(R.id.xBtn).setOnClickListener {
            dismiss()
        }

        tableLayout = root.findViewById<ViewGroup>(R.id.comparePlansTable)

        val premium = RenlaTecSubscriptionSetup.getSubscriptionConfig().getPlan("premium")
        val unlimited = RenlaTecSubscriptionSetup.getSubscriptionConfig().getPlan("unlimited")

        val dynamicStr = RenlaTecSubscriptionSetup.getSubscriptionConfig().dynamicStrings

        // columns
        setColumnHeader(R.id.tvPlan1, premium)
        setColumnHeader(R.id.tvPlan2, unlimited)

        // rows
        var featureStr = dynamicStr.getString("compare_plans_feature_browser")
        addTableRow(featureStr, true, true)

        featureStr = dynamicStr.getString("compare_plans_feature_social_permissions")
        addTableRow(featureStr, true, true)

        featureStr = dynamicStr.getString("compare_plans_feature_applock")
        addTableRow(featureStr, true, true)

        featureStr = dynamicStr.getString("compare_plans_feature_vpn")
        // Only the VPN row depends on plan data: each cell reads that plan's "vpnUnlimited"
        // feature flag, while every other row marks both plans as available.
        addTableRow(featureStr, premium.getFeatureBoolean("vpnUnlimited"), unlimited.getFeatureBoolean("vpnUnlimited"))

        featureStr = dynamicStr.getString("compare_plans_feature_hide_photos")
        addTableRow(featureStr, true, true)

        featureStr = dynamicStr.getString("compare_plans_feature_hide_contacts_notes_files")
        // The final row passes showDivider = false, so no divider is shown after it.
        addTableRow(featureStr, true, true, showDivider = false)
    }

    private fun setColumnHeader(resId: Int, plan: SubscriptionPlan) {
        val view = root.findViewById<View>(resId) as TextView
        view.text = plan.getTitle().loadString()
    }

    private fun addTableRow(featureName: CharSequence, availablePlan1: Boolean, availablePlan2: Boolean,
                            showDivider: Boolean = true) {
        MPRLog.d(TAG, "getTableRow() called with: featureName = $featureName, availablePlan1 = $availablePlan1, availablePlan2 = $availablePlan2")

        // The row is inflated with no parent, so it is attached only by the addView at the end of
        // this method.
        val row = layoutInflater.inflate(R.layout.compare_plans_table_row, null) as ViewGroup

        val featureTv = row.findViewById<View>(R.id.tvFeature) as TextView
        featureTv.text = featureName

        addTableFrame(row, R.id.frame1, availablePlan1)
        addTableFrame(row, R.id.frame2, availablePlan2)

        val dividerView = row.findViewById<View>(R.id.divider)
        dividerView.visibility = if (showDivider) View.VISIBLE else View.GONE

        tableLayout.addView(row)
    }

    private fun addTableFrame(row: ViewGroup, frameId: Int, featureAvailable: Boolean) {
        val frameView = layoutInflater.inflate(R.layout.compare_plans_table_frame, null)
        val icon = frameView.findViewById<View>(R.id.ivIcon) as ImageView
        val text = frameView.findViewById<View>(R.id.tvText) as TextView

        // Exactly one of icon and text is visible; for example, when featureAvailable is false the
        // icon is hidden and the text is shown.
        if (featureAvailable) {
            icon.visibility = View.VISIBLE
            text.visibility = View.GONE
        } else {
            icon.visibility = View.GONE
            text.visibility = View.VISIBLE
        }

        // The frame goes into the row's frame1 or frame2 container, chosen by frameId, which puts
        // it under the first or second plan column.
        val ll = row.findViewById<View>(frameId) as ViewGroup
        ll.addView(frameView)
    }

    companion object {
        private const val TAG = "RenlaTecComparePlansFr"
    }

}
