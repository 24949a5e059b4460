/*
 * Registers a header and two debug actions with DebugOptionsManager; each action builds an
 * EmailSetupUiHelper on the invoking activity and opens one of its email dialogs on demand, so
 * testers can see them without meeting the real trigger conditions.
 */
package com.renlatec.securitycenter.debug

import androidx.fragment.app.FragmentActivity
import com.renlatec.common.arch.ArgumentRunnable
import com.renlatec.common.debug.DebugActionArguments
import com.renlatec.common.debug.DebugOption
import com.renlatec.common.debug.DebugOptionsManager
import com.renlatec.common.resource.StringModel
import com.renlatec.securitycenter.views.EmailSetupUiHelper

object SecutiryCenterDebugOptions {

    fun setup() {
        DebugOptionsManager.addDebugOption(DebugOption.createHeader(StringModel("Security Center")))

        DebugOptionsManager.addDebugOption(DebugOption.createAction(ArgumentRunnable<DebugActionArguments> {
            // The cast requires the debug menu to be opened from a FragmentActivity, which
            // EmailSetupUiHelper needs to show dialogs; any other activity type makes the cast
            // throw.
            val activity = it.activity as FragmentActivity
            val emailSetupUiHelper = EmailSetupUiHelper(activity)
            emailSetupUiHelper.showEmailSentDialog()
        }, StringModel("show email sent dialog")))

        DebugOptionsManager.addDebugOption(DebugOption.createAction(ArgumentRunnable<DebugActionArguments> {
            val activity = it.activity as FragmentActivity
            val emailSetupUiHelper = EmailSetupUiHelper(activity)
            // Besides showing the popup, this also clears the SHOW_EMAIL_REMINDER_POPUP
            // preference, so using it changes the real reminder state.
            emailSetupUiHelper.showEmailReminderPopup()
        }, StringModel("show email reminder popup")))

    }

}
