package com.renlatec.myvault.models

import com.renlatec.common.subscription.model.PaidFeatureParams
import kotlin.jvm.JvmStatic

object VaultPaidFeatureParams : PaidFeatureParams() {
    /**
     * Keys looked up in the current plan's features.
     */
    const val VAULT_MAX_PHOTOS = "vaultMaxPhotos"
    const val VAULT_MAX_NOTES = "vaultMaxNotes"
    const val VAULT_MAX_FILES = "vaultMaxFiles"
    const val VAULT_MAX_PASSWORDS = "vaultMaxPasswords"
    const val VAULT_MAX_CONTACTS = "vaultMaxContacts"

    /**
     * Returns the maximum number of photos to save, or -1 if the current plan doesn't set it
     */
    @JvmStatic
    fun getMaxPhotos(): Int { return currentPlan.getFeatureInt(VAULT_MAX_PHOTOS, -1) }

    /**
     * Returns the maximum number of notes to save, or -1 if the current plan doesn't set it
     */
    @JvmStatic
    fun getMaxNotes(): Int { return currentPlan.getFeatureInt(VAULT_MAX_NOTES, -1) }

    /**
     * Returns the maximum number of files to save, or -1 if the current plan doesn't set it
     */
    @JvmStatic
    fun getMaxFiles(): Int { return currentPlan.getFeatureInt(VAULT_MAX_FILES, -1) }

    /**
     * Returns the maximum number of passwords to save, or -1 if the current plan doesn't set it
     */
    @JvmStatic
    fun getMaxPasswords(): Int { return currentPlan.getFeatureInt(VAULT_MAX_PASSWORDS, -1) }

    /**
     * Returns the maximum number of contacts to save, or -1 if the current plan doesn't set it
     */
    @JvmStatic
    fun getMaxContacts(): Int { return currentPlan.getFeatureInt(VAULT_MAX_CONTACTS, -1) }

}
