/*
 * Runs the notes database migration and reports its start and end through a MigrationObservable,
 * whose LiveData shows the notes fix code or NONE. No follow-up fixes are queued after it.
 */
package com.renlatec.myvault.migration.managers;

import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.migration.MigrationFutureTask;
import com.renlatec.myvault.migration.MigrationObservable;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.RunnableCallback;
import com.renlatec.myvault.migration.migrationTasks.NotesDBMigrationTask;
import com.renlatec.myvault.threading.VaultExecutorHandler;

class NotesMigrationManager implements RunnableCallback {

    private static NotesMigrationManager mInstance;

    private MigrationObservable mNotesMigrationObservable;

    public NotesMigrationManager() {
        this.mNotesMigrationObservable = new MigrationObservable();
    }

    public static NotesMigrationManager getInstance() {
        if (mInstance == null) {
            synchronized (NotesMigrationManager.class) {
                if (mInstance == null) {
                    mInstance = new NotesMigrationManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The task uses this manager as its callback, so MigrationFutureTask drives the onTaskStarted
     * and onTaskCompleted methods below.
     */
    void startProcess() {
        MigrationFutureTask migrationFutureTask = new MigrationFutureTask(new NotesDBMigrationTask(AppContext.get()), this);
        // A true preference value skips the migration. onTaskCompleted is then called without a
        // start, so the LiveData is set to NONE when no other notes task is queued.
        if (!(boolean) migrationFutureTask.getFixVersionPreference().get()) {
            VaultExecutorHandler.getInstance().execute(migrationFutureTask);
        } else {
            onTaskCompleted(migrationFutureTask.getFixCode());
            MPRLog.i("MyVault", "MigrationManager: startProcess(): Notes migration is ended");
        }
    }

    MutableLiveData<MigrationUtils.MigrationFixCode> getNotesMigrationObservable() {
        return mNotesMigrationObservable.getMigrationObservable();
    }

    /**
     * Both callbacks run on the thread that executes the task, and MigrationObservable hands the
     * LiveData change to the main thread.
     */
    @Override
    public void onTaskStarted(MigrationUtils.MigrationFixCode code) {
        mNotesMigrationObservable.onTaskStarted(code);
    }

    @Override
    public void onTaskCompleted(MigrationUtils.MigrationFixCode code) {
        mNotesMigrationObservable.onTaskCompleted(code);
    }
}
