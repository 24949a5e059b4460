package com.renlatec.myvault.logic

import com.f2prateek.rx.preferences2.Preference
import com.renlatec.common.preferences.RxPreferencesHelper
import com.renlatec.common.util.log.MPRLog
import com.renlatec.myvault.preferences.VaultPrefs
import com.renlatec.securitycenter.managers.RecoveryEmailVerificationManager

object EmailReminderPopupLogic {
    private const val TAG = "EmailReminderPopupLogic"

    /**
     * Set once a first vault item has triggered the popup; reset to false when the user must
     * re-verify, so the next added item triggers it again.
     */
    private val prefFirstItemAdded: Preference<Boolean> = VaultPrefs.getInstance().FIRST_ITEM_ADDED_FOR_EMAIL_REMINDER
    private val prefDebugOptionTreatItemsAsFirst: Preference<Boolean> = VaultPrefs.getInstance().DEBUG_OPTION_TREAT_EVERY_ITEM_AS_FIRST

    /**
     * Sets up the logic for engaging with
     * email reminder popup dialogs
     */
    fun init() {
        val manager = RecoveryEmailVerificationManager.instance()
        // Each init() call adds another subscription, so call it once.
        manager.getUserNeedsVerificationAgainObservable()
                .subscribe { needsVerificationAgain: Boolean ->
                    if (needsVerificationAgain) {
                        MPRLog.d(TAG, "EmailReminderPopupLogic: init: needs to re-verify")
                        prefFirstItemAdded.set(false)
                    }
                }
    }

    /**
     * Call this when items were added to the vault; shows the email reminder
     * popup for the first added item (or every item, if the debug option is on)
     */
    fun onVaultItemsAdded() {
        // Once the flag is set, later adds do nothing unless the debug option is on.
        if (prefFirstItemAdded.get() && !prefDebugOptionTreatItemsAsFirst.get()) return
        RecoveryEmailVerificationManager.instance().triggerEmailReminderPopupIfNeeded()
        // Set only after the trigger call, so the popup check runs before the flag blocks later
        // calls.
        RxPreferencesHelper.setBooleanSync("vault", prefFirstItemAdded, true)
    }
}
