/*
 * Queues migration fix tasks and runs them one at a time on a single-thread executor. addTask
 * drops tasks that were already applied or that lack storage permission, and it splits the rest by
 * whether they need the cipher key. executeAllTasks then submits the keyless tasks at once and
 * polls for the key before it submits the others. Tasks must be added before executeAllTasks is
 * called, because only the tasks queued at that moment are submitted.
 */
package com.renlatec.myvault.migration;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.managers.VaultPermissionsManager;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class SingleExecutorService {

    /**
     * Tasks that need no cipher key; executeAllTasks drains this queue each time it is called.
     */
    private Queue<MigrationFutureTask> mTasks;
    /**
     * Tasks held back until VaultCipherManager reports that a key is available.
     */
    private Queue<MigrationFutureTask> mTasksThatNeedsAKey;
    protected ExecutorService mSingleExecutorService;

    public SingleExecutorService() {
        mTasks = new LinkedList<>();
        mTasksThatNeedsAKey = new LinkedList<>();
        mSingleExecutorService = Executors.newSingleThreadExecutor();
    }

    private boolean canRunTask(MigrationFutureTask migrationFutureTask) {
        // When the stored preference value equals the task's fix version, the fix has already been
        // applied, so the task is dropped.
        if (migrationFutureTask.getFixVersionPreference().get().equals(migrationFutureTask.getFixVersion())) {
            return false;
        }

        if (migrationFutureTask.isNeedStoragePermissions() && !VaultPermissionsManager.getInstance().checkStoragePermission(AppContext.get())) {
            MPRLog.w("MyVault", migrationFutureTask.getFixCode() + ":  cannot run task, storage permission not granted");
            return false;
        }

        return true;
    }

    /**
     * Tasks refused by canRunTask are discarded and are not kept for a later call.
     */
    public void addTask(MigrationFutureTask migrationFutureTask) {
        if (canRunTask(migrationFutureTask)) {
            if (migrationFutureTask.isNeedCipherKey()) {
                mTasksThatNeedsAKey.add(migrationFutureTask);
            } else {
                mTasks.add(migrationFutureTask);
            }
        }
    }

    public void executeAllTasks() {
        execute(mTasks);
        if (!mTasksThatNeedsAKey.isEmpty()) {
            MPRLog.i("MyVault", "SingleExecutorServiceHandler: executeAllTasks(): waiting for available cipher key to run tasks that require that key");
            // Each call that finds keyed tasks pending creates its own scheduler thread, which
            // ends after its first submission.
            ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
            // Checks for the key every 1000 ms on its own thread. The lambda reschedules itself
            // through a local holder, and the scheduler stops once the tasks are submitted.
            final Runnable[] keyCheck = new Runnable[1];
            keyCheck[0] = () -> {
                if (VaultCipherManager.getInstance().isKeyAvailable()) {
                    execute(mTasksThatNeedsAKey);
                    scheduledExecutor.shutdown();
                } else {
                    scheduledExecutor.schedule(keyCheck[0], 1000, TimeUnit.MILLISECONDS);
                }
            };
            scheduledExecutor.schedule(keyCheck[0], 0, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void execute(Queue<MigrationFutureTask> tasksQueue) {
        // The dashboard shuts the service down when it is destroyed; later tasks get a new thread.
        if (mSingleExecutorService.isShutdown()) {
            mSingleExecutorService = Executors.newSingleThreadExecutor();
        }
        while (!tasksQueue.isEmpty()) {
            // Each task is removed from the queue as it is submitted, so the queue is empty on
            // return. The single-thread executor runs the tasks in the order they were submitted.
            Runnable future = tasksQueue.poll();
            mSingleExecutorService.execute(future);
        }
    }

    /**
     * Tasks already submitted still run. A later submission starts a new executor.
     */
    public synchronized void shutDownService() {
        mSingleExecutorService.shutdown();
    }
}
