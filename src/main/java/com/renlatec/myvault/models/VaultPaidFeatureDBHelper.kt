/*
 * Holds one repository per vault item type and exposes each one's row count as LiveData. Calling
 * setup attaches a no-op observer to every count so that each stays active without a lifecycle
 * owner.
 */
package com.renlatec.myvault.models

import android.util.Log
import androidx.lifecycle.LiveData
import com.renlatec.myvault.roomDB.Repository.ContactsRepository
import com.renlatec.myvault.roomDB.Repository.FilesRepository
import com.renlatec.myvault.roomDB.Repository.NotesRepository
import com.renlatec.myvault.roomDB.Repository.PasswordsRepository
import com.renlatec.myvault.roomDB.Repository.PhotosRepository
import kotlin.jvm.JvmStatic

object VaultPaidFeatureDBHelper {
    private const val TAG = "VaultPaidFeatureParams"

    private val photosRepository = PhotosRepository()
    private val contactsRepository = ContactsRepository()
    private val passwordsRepository = PasswordsRepository()
    private val notesRepository = NotesRepository()
    private val filesRepository = FilesRepository()

    /**
     * Each count is read once when the object initialises, so setup observes the same LiveData
     * instances that other callers read.
     */
    @JvmStatic
    val photosCount: LiveData<Int> = photosRepository.rowCountObservable
    @JvmStatic
    val contactsCount: LiveData<Int> = contactsRepository.rowCountObservable
    @JvmStatic
    val passwordsCount: LiveData<Int> = passwordsRepository.rowCountObservable
    @JvmStatic
    val filesCount: LiveData<Int> = filesRepository.rowCountObservable
    @JvmStatic
    val notesCount: LiveData<Int> = notesRepository.rowCountObservable

    /**
     * Sets up this helper; the empty observers keep the row counts active
     */
    @JvmStatic
    fun setup() {
        Log.d(TAG, "init() called")
        // observeForever must run on the main thread, so setup has to be called from there;
        // calling setup twice adds a second observer to each count.
        photosCount.observeForever {
            // do nothing
        }
        contactsCount.observeForever {
            // do nothing
        }
        passwordsCount.observeForever {
            // do nothing
        }
        notesCount.observeForever {
            // do nothing
        }
        filesCount.observeForever {
            // do nothing
        }
    }
}
