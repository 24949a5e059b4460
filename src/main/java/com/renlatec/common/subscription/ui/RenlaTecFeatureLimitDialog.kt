/*
 * Builds the full-screen dialog shown when a feature limit is reached. It inflates a layout, wires
 * its three buttons to the base class's dismiss or paywall actions, and reports each choice to
 * analytics. It then fills a colored title and the optional center texts. The init block sets the
 * base class's forcePortrait flag before any dialog is created.
 */
package com.renlatec.common.subscription.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.renlatec.common.R
import com.renlatec.common.ui.util.TextUtils

class RenlaTecFeatureLimitDialog(args: Bundle) : BaseFeatureLimitDialog(args) {

    /** For the FragmentManager, which re-creates the dialog after a configuration change and restores its arguments. */
    constructor() : this(Bundle())

    init {
        forcePortrait = true
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // No parent exists yet for a dialog's content, hence the suppressed lint warning; layout
        // params are set explicitly before setContentView.
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.renlatec_feature_limit_dialog, null)

        // Push the content below the status bar
        val initialPaddingTop = rootView.paddingTop
        // The padding captured at inflation is reused on every call, so repeated inset dispatches
        // replace the top padding instead of adding to it again.
        rootView.setOnApplyWindowInsetsListener { v, insets ->
            v.setPadding(
                v.paddingLeft,
                initialPaddingTop + insets.systemWindowInsetTop,
                v.paddingRight,
                v.paddingBottom
            )
            // Returning the insets unchanged lets them continue on to child views.
            insets
        }


        // The close button and btnCancel behave the same: both dismiss through the base class and
        // report "cancelled".
        rootView.findViewById<View>(R.id.xBtn).setOnClickListener {
            dismissAndNotifyListener()
            reportAnalytics("cancelled")
        }

        // Only this path goes on to the paywall, and it is reported as "succeeded".
        rootView.findViewById<Button>(R.id.btnShowPlans).setOnClickListener {
            continueToPaywall()
            reportAnalytics("succeeded")
        }

        rootView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismissAndNotifyListener()
            reportAnalytics("cancelled")
        }


        //region ###### TITLE //////////

        run {
            val color = resources.getColor(R.color.renlatec_yellow_2)
            val title = getString(R.string.renlatec_feature_limit_dialog_title)
            // The title string and the yellow color are turned into a spanned text by TextUtils
            // before it is set on the title view.
            val spanBuilderTitle = TextUtils.createHighlightedText(title, title, color)

            rootView.findViewById<TextView>(R.id.title).text = spanBuilderTitle
        }
        //endregion

        rootView.findViewById<TextView>(R.id.centerTitle).apply {
            // When centerTitle or centerDesc is null, the text defined in the layout stays in
            // place.
            centerTitle?.let {
                text = it
            }
        }

        rootView.findViewById<TextView>(R.id.centerDesc).apply {
            centerDesc?.let {
                text = it
            }
        }

        return Dialog(requireActivity(), R.style.RenlaTecDialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            rootView.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            setContentView(rootView)
            // The window is sized to match the parent as well, so the dialog covers the whole
            // screen and not just the size of its content.
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
