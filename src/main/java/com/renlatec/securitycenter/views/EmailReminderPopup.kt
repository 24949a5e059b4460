/*
 * Builds the two-button card dialog that reminds the user to set up a recovery email and, when
 * they press the first button, hands off to EmailSetupUiHelper to open the email setup screen.
 * createInstance configures the frame and buttons before the dialog is shown, createCenterView
 * supplies the body text with its hyperlink, and returnDialogResult reacts to the pressed button
 * index.
 */
package com.renlatec.securitycenter.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment
import com.renlatec.common.ui.dialogs.RenlaTecBaseDialogFragment
import com.renlatec.common.ui.util.TextUtils
import com.renlatec.securitycenter.R

class EmailReminderPopup :
    RenlaTecAlertDialogFragment() {

    companion object {
        fun createInstance(context: Context): EmailReminderPopup {
            val dialog: EmailReminderPopup =
                EmailReminderPopup()

            dialog.setBaseLayout(RenlaTecBaseDialogFragment.BaseLayout.CARD)
            dialog.setShowXButton(false)
            // With no X button and background taps ignored, the dialog is left through its two
            // buttons.
            dialog.setCancelOnBackgroundClick(false)
            dialog.setDialogAreaSolidBackground(false)

            dialog.setNumberOfButtons(2)
            dialog.setButtonLabels(
                arrayOf<String>(
                    context.getString(R.string.securitycenter_v2_recoveryemail_reminder_popup_btn_set),
                    context.getString(R.string.securitycenter_v2_recoveryemail_reminder_popup_btn_close)
                ))
            // The style array lines up with the label array by position, so the set button at
            // index 0 gets ButtonStyle7 and the close button at index 1 gets ButtonStyle4.
            dialog.setButtonStyles(intArrayOf(R.attr.MPTheme_ButtonStyle7, R.attr.MPTheme_ButtonStyle4))

            return dialog
        }
    }

    override fun returnDialogResult(index: Int, extraData: Bundle) {
        // Index 0 is the set button, following the label order in createInstance; any other index,
        // such as 1 for close, only reaches the superclass handler.
        when (index) {
            0 -> {
                val emailSetupUiHelper = EmailSetupUiHelper(requireActivity())
                emailSetupUiHelper.showEmailSetupActivity()
            }
        }
        super.returnDialogResult(index, extraData)
    }

    override fun createCenterView(inflater: LayoutInflater, container: FrameLayout): View {
        val context = requireContext()
        val rootView: View =
            LayoutInflater.from(context).inflate(R.layout.email_reminder_dialog_center, null)

        val extraContentTextView =
            rootView.findViewById<TextView>(R.id.extra_content)!!
        // The link address fills the placeholder in the localized string before setupHyperlinkText
        // makes it clickable.
        val localization = context.resources.getString(R.string.securitycenter_v2_recoveryemail_reminder_popup_under_text, "https://vendor.example/faq")
        TextUtils.setupHyperlinkText(extraContentTextView, localization)
        return rootView
    }

}
