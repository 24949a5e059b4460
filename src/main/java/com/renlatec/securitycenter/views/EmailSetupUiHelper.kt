/*
 * Opens the recovery-email UI from a given FragmentActivity: a one-button notice that an email was
 * sent, the reminder popup, and the settings screen where the email is set. Both dialogs are shown
 * through RenlaTecUiUtils under fixed tags, and the reminder path also clears its preference.
 */
package com.renlatec.securitycenter.views

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment
import com.renlatec.common.util.RenlaTecUiUtils
import com.renlatec.common.util.log.MPRLog
import com.renlatec.old.views.activities.SecurityCenterSettingsActivity
import com.renlatec.securitycenter.R
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs

class EmailSetupUiHelper(val activity: FragmentActivity) {

    companion object {

        const val SENT_POPUP_TAG = "email_sent"
        const val REMINDER_POPUP_TAG = "email_reminder"

        private const val TAG = "EmailSetupUiHelper"

    }

    fun showEmailSentDialog() {
        val dialog = RenlaTecAlertDialogFragment()
        dialog.setShowXButton(false)
        dialog.setCancelOnBackgroundClick(true)
        dialog.setDialogAreaSolidBackground(false)
        dialog.setNumberOfButtons(1)
        dialog.setButtonLabels(arrayOf(activity.getString(R.string.renlatec_button_ok)))
        dialog.setButtonStyles(intArrayOf(R.attr.MPTheme_ButtonStyle1))
        // The body view comes from EmailSentCenterViewFactory, which is passed as a class rather
        // than as an instance.
        dialog.setCenterViewFactory(EmailSentCenterViewFactory::class.java)
        RenlaTecUiUtils.showDialogWithTransition(activity, dialog, SENT_POPUP_TAG)
    }
    fun showEmailReminderPopup() {
        MPRLog.d(TAG, "showEmailReminderPopup() called")
        val dialog = EmailReminderPopup.createInstance(activity)
        // The preference is cleared right after the show call, whether the user then sets an email
        // or closes the popup.
        RenlaTecUiUtils.showDialogWithTransition(activity, dialog, REMINDER_POPUP_TAG)
        // We show the popup only once
        SecurityCenterPrefs.instance().SHOW_EMAIL_REMINDER_POPUP.set(false)
    }

    fun showEmailSetupActivity() {
        val intent = Intent(activity, SecurityCenterSettingsActivity::class.java)
        // This string extra tells SecurityCenterSettingsActivity which section to open, so the key
        // and value must match what that activity reads.
        intent.putExtra("EXTRA_TARGET", "TARGET_EMAIL_SETUP")
        activity.startActivity(intent)
    }

}
