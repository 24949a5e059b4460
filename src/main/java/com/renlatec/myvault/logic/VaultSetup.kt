/*
 * Runs myvault startup steps in sequence: row-count observers, migration, debug options, then the
 * email reminder subscription.
 */
package com.renlatec.myvault.logic

import com.renlatec.common.util.log.MPRLog
import com.renlatec.myvault.migration.managers.MigrationManager
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper
import com.renlatec.securitycenter.debug.VaultDebugOptions
import kotlin.jvm.JvmStatic

object VaultSetup {
    private const val TAG = "VaultSetup"

    /**
     * Sets up everything needed for myvault
     */
    @JvmStatic
    fun setup() {
        MPRLog.d(TAG, "setup() called")
        VaultPaidFeatureDBHelper.setup()
        MigrationManager.getInstance().startMigrationProcess()
        VaultDebugOptions.setup()
        // Subscribes so that a re-verification request resets the first-item flag, which lets the
        // reminder popup show again.
        EmailReminderPopupLogic.init()
    }
}
