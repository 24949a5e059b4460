/*
 * Gives the app one entry point to the four data migrations: it starts the contacts, notes,
 * passwords and photo managers and returns each manager's LiveData of the running fix code. The
 * managers are package-private, so code outside this package reaches them only through this class.
 */
package com.renlatec.myvault.migration.managers;

import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.migration.ContactsSingleExecutorServiceHandler;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.PhotosSingleExecutorServiceHandler;

public class MigrationManager {

    private static MigrationManager mInstance;

    public static MigrationManager getInstance() {
        if (mInstance == null) {
            synchronized (MigrationManager.class) {
                if (mInstance == null) {
                    mInstance = new MigrationManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each manager's startProcess either hands its migration to VaultExecutorHandler or, if the
     * migration is already done, goes straight to the follow-up fixes. The order here is the order
     * of the calls, not the order in which the migrations finish.
     */
    public void startMigrationProcess() {
        MPRLog.i("MyVault", "MigrationManager: startProcess(): ");

        // start data migration
        ContactsMigrationManager.getInstance().startProcess();
        NotesMigrationManager.getInstance().startProcess();
        PasswordsMigrationManager.getInstance().startProcess();
        PhotoMigrationManager.getInstance().startProcess();
    }

    /**
     * The four observe methods return the managers' own LiveData objects, which start at NONE and
     * change on the main thread through postValue.
     */
    public MutableLiveData<MigrationUtils.MigrationFixCode> observePhotosMigration() {
        return PhotoMigrationManager.getInstance().getPhotosMigrationObservable();
    }

    public MutableLiveData<MigrationUtils.MigrationFixCode> observeContactsMigration() {
        return ContactsMigrationManager.getInstance().getContactsMigrationObservable();
    }

    public MutableLiveData<MigrationUtils.MigrationFixCode> observeNotesMigration() {
        return NotesMigrationManager.getInstance().getNotesMigrationObservable();
    }

    public MutableLiveData<MigrationUtils.MigrationFixCode> observePasswordsMigration() {
        return PasswordsMigrationManager.getInstance().getPasswordsMigrationObservable();
    }

    /**
     * Only the photo and contacts fix executors are shut down. Tasks submitted to them afterwards
     * run on a new executor.
     */
    public void shutDownExecutorService() {
        PhotosSingleExecutorServiceHandler.getInstance().shutDownService();
        ContactsSingleExecutorServiceHandler.getInstance().shutDownService();
    }

}
