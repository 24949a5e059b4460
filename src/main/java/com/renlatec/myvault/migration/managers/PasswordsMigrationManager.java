/*
 * Runs the passwords database migration unless its preference marks it as done, and publishes the
 * passwords fix code, or NONE, through a MigrationObservable.
 */
package com.renlatec.myvault.migration.managers;

import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.migration.MigrationFutureTask;
import com.renlatec.myvault.migration.MigrationObservable;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.RunnableCallback;
import com.renlatec.myvault.migration.migrationTasks.PasswordsDBMigrationTask;
import com.renlatec.myvault.threading.VaultExecutorHandler;

class PasswordsMigrationManager implements RunnableCallback {

    private static PasswordsMigrationManager mInstance;

    private MigrationObservable mPasswordsMigrationObservable;

    public PasswordsMigrationManager() {
        this.mPasswordsMigrationObservable = new MigrationObservable();
    }

    public static PasswordsMigrationManager getInstance() {
        if (mInstance == null) {
            synchronized (PasswordsMigrationManager.class) {
                if (mInstance == null) {
                    mInstance = new PasswordsMigrationManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * A new task is built on every call, and it runs only if the preference check below sends it
     * to VaultExecutorHandler.
     */
    void startProcess() {
        MigrationFutureTask migrationFutureTask = new MigrationFutureTask(new PasswordsDBMigrationTask(AppContext.get()), this);
        // Example: with the preference true, no task runs, and onTaskCompleted finds an empty
        // queue and posts NONE, so observers of a finished migration still receive a final value.
        if (!(boolean) migrationFutureTask.getFixVersionPreference().get()) {
            VaultExecutorHandler.getInstance().execute(migrationFutureTask);
        } else {
            onTaskCompleted(migrationFutureTask.getFixCode());
            MPRLog.i("MyVault", "MigrationManager: startProcess(): Passwords migration is ended");
        }
    }

    /**
     * Returns the same LiveData instance on every call, so observers may attach before or after
     * startProcess.
     */
    MutableLiveData<MigrationUtils.MigrationFixCode> getPasswordsMigrationObservable() {
        return mPasswordsMigrationObservable.getMigrationObservable();
    }

    /**
     * Called from MigrationFutureTask.run before the migration body runs; onTaskCompleted is
     * called from FutureTask.done after it.
     */
    @Override
    public void onTaskStarted(MigrationUtils.MigrationFixCode code) {
        mPasswordsMigrationObservable.onTaskStarted(code);
    }

    @Override
    public void onTaskCompleted(MigrationUtils.MigrationFixCode code) {
        mPasswordsMigrationObservable.onTaskCompleted(code);
    }
}
