/*
 * Runs the contacts database migration and then the contacts phone and email type fix, and reports
 * both to one MigrationObservable whose LiveData the UI reads. The database migration goes to
 * VaultExecutorHandler unless its preference shows it already ran. The fix goes through the shared
 * contacts SingleExecutorService. Callers reach this class through getInstance, because
 * startProcess's callback forwards to the static instance.
 */
package com.renlatec.myvault.migration.managers;

import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.migration.ContactsSingleExecutorServiceHandler;
import com.renlatec.myvault.migration.MigrationFutureTask;
import com.renlatec.myvault.migration.MigrationObservable;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.RunnableCallback;
import com.renlatec.myvault.migration.migrationTasks.contactsMigration.ContactsDBMigrationTask;
import com.renlatec.myvault.migration.migrationTasks.contactsMigration.FixContactsPhoneEmailTypeTask;
import com.renlatec.myvault.threading.VaultExecutorHandler;

class ContactsMigrationManager implements RunnableCallback {

    private static ContactsMigrationManager mInstance;

    private MigrationObservable mContactsMigrationObservable;

    public ContactsMigrationManager() {
        this.mContactsMigrationObservable = new MigrationObservable();
    }

    public static ContactsMigrationManager getInstance() {
        if (mInstance == null) {
            synchronized (ContactsMigrationManager.class) {
                if (mInstance == null) {
                    mInstance = new ContactsMigrationManager();
                }
            }
        }
        return mInstance;
    }

    void startProcess() {
        // The anonymous callback forwards to mInstance and queues the fix task from
        // onTaskCompleted, which FutureTask calls on the thread that finishes the migration. The
        // fix is therefore queued only after the migration succeeds, fails or is cancelled.
        MigrationFutureTask migrationFutureTask = new MigrationFutureTask(new ContactsDBMigrationTask(AppContext.get()), new RunnableCallback() {
            @Override
            public void onTaskStarted(MigrationUtils.MigrationFixCode code) {
                ContactsMigrationManager.mInstance.onTaskStarted(code);
            }

            @Override
            public void onTaskCompleted(MigrationUtils.MigrationFixCode code) {
                ContactsMigrationManager.mInstance.onTaskCompleted(code);
                fixingContactsAfterMigrationCompleted();
            }
        });
        // When the preference holds true, the migration is skipped. onTaskCompleted is then called
        // with no matching start, which posts NONE if no other contacts task is queued, and the
        // fix task is queued directly.
        if (!(boolean) migrationFutureTask.getFixVersionPreference().get()) {
            VaultExecutorHandler.getInstance().execute(migrationFutureTask);
        } else {
            onTaskCompleted(migrationFutureTask.getFixCode());
            MPRLog.i("MyVault", "MigrationManager: startProcess(): Contacts migration is ended");
            fixingContactsAfterMigrationCompleted();
        }
    }

    private void fixingContactsAfterMigrationCompleted() {
        // Uses this manager as the callback, so the fix reports to the same observable but queues
        // no further work. addTask drops the fix if its fix version is already stored.
        MigrationFutureTask migrationFutureTask = new MigrationFutureTask(new FixContactsPhoneEmailTypeTask(AppContext.get()), this);
        ContactsSingleExecutorServiceHandler.getInstance().addTask(migrationFutureTask);
        ContactsSingleExecutorServiceHandler.getInstance().executeAllTasks();
    }

    MutableLiveData<MigrationUtils.MigrationFixCode> getContactsMigrationObservable() {
        return mContactsMigrationObservable.getMigrationObservable();
    }

    @Override
    public void onTaskStarted(MigrationUtils.MigrationFixCode code) {
        mContactsMigrationObservable.onTaskStarted(code);
    }

    @Override
    public void onTaskCompleted(MigrationUtils.MigrationFixCode code) {
        mContactsMigrationObservable.onTaskCompleted(code);
    }
}
