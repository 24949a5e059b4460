/*
 * Adds a debug-menu header and a boolean toggle bound to the VaultPrefs
 * DEBUG_OPTION_TREAT_EVERY_ITEM_AS_FIRST preference, so every newly added item counts as the first
 * one for the email reminder.
 */
package com.renlatec.securitycenter.debug

import com.renlatec.common.debug.DebugOption
import com.renlatec.common.debug.DebugOptionsManager
import com.renlatec.common.resource.StringModel
import com.renlatec.myvault.preferences.VaultPrefs

object VaultDebugOptions {

    fun setup() {
        DebugOptionsManager.addDebugOption(DebugOption.createHeader(StringModel("Vault")))
        DebugOptionsManager.addDebugOption(DebugOption.createBoolean(VaultPrefs.getInstance().DEBUG_OPTION_TREAT_EVERY_ITEM_AS_FIRST, StringModel("Treat every added item as the first one for email reminder")))
    }

}
