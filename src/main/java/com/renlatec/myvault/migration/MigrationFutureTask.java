/*
 * Wraps a RunnableTask so an executor can run it while a RunnableCallback receives its fix code at
 * the start and at the end. The getters pass the task's key, permission and version needs to
 * SingleExecutorService, which uses them to decide whether to queue the task and in which queue.
 */
package com.renlatec.myvault.migration;

import com.f2prateek.rx.preferences2.Preference;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.migration.migrationTasks.RunnableTask;

import java.util.concurrent.FutureTask;

public class MigrationFutureTask extends FutureTask {

    private RunnableTask mRunnableTask;
    private RunnableCallback mCallback;

    public MigrationFutureTask(RunnableTask runnable, RunnableCallback migrationObservable) {
        // The future's result is null, so only the task's side effects and the callbacks matter.
        super(runnable, null);
        this.mRunnableTask = runnable;
        this.mCallback = migrationObservable;
    }

    public void run() {
        if (mCallback != null){
            MPRLog.i("MyVault", "MigrationFutureTask: run(): onTaskStarted: " + mRunnableTask.getFixCode());
            mCallback.onTaskStarted(mRunnableTask.getFixCode());
        }
        super.run();
    }

    /**
     * FutureTask calls done after success, failure or cancellation, so onTaskCompleted fires in
     * each case, even for a task that was cancelled before run reported a start.
     */
    @Override
    protected void done() {
        super.done();
        if (mCallback != null){
            MPRLog.i("MyVault", "MigrationFutureTask: run(): onTaskCompleted: " + mRunnableTask.getFixCode());
            mCallback.onTaskCompleted(mRunnableTask.getFixCode());
        }
    }

    public boolean isNeedCipherKey() {
        return mRunnableTask.isNeedCipherKey();
    }

    public boolean isNeedStoragePermissions() {
        return mRunnableTask.isNeedStoragePermissions();
    }

    public MigrationUtils.MigrationFixCode getFixCode() {
        return mRunnableTask.getFixCode();
    }

    public Preference getFixVersionPreference() {
        return mRunnableTask.getFixVersionPreference();
    }

    public String getFixVersion() {
        return mRunnableTask.getFixVersion();
    }
}
