/*
 * Tracks tasks like the parallel handler but runs them on a single worker thread, so they run one
 * after another in submission order. Cancellation is offered only for the whole queue.
 */
package com.renlatec.myvault.threading;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VaultInterruptedTaskSingleExecutorHandler {
    private ExecutorService executorService;
    private Map<Integer, VaultInterruptedTask> runningTasks;
    private static VaultInterruptedTaskSingleExecutorHandler mInstance = null;
    private VaultInterruptedTaskSingleExecutorHandler() {
        executorService = Executors.newSingleThreadExecutor();
        runningTasks = new ConcurrentHashMap<>();
    }

    public static VaultInterruptedTaskSingleExecutorHandler getInstance() {
        if (mInstance == null) {
            synchronized (VaultInterruptedTaskSingleExecutorHandler.class) {
                if (mInstance == null) {
                    mInstance = new VaultInterruptedTaskSingleExecutorHandler();
                }
            }
        }
        return mInstance;
    }

    public void executeTask(VaultInterruptedTask task) {
        task.setCallback(taskID -> {
            runningTasks.remove(taskID, task);
        });
        executorService.execute(task);
        runningTasks.put(task.getTaskID(), task);
    }


    public void cancelAllTasks() {
        // shutdownNow interrupts the running task and drops queued ones without running or
        // cancelling them, so their done callbacks never fire. Clearing the map stops
        // isTaskRunning from reporting them, and a fresh executor is needed because a shut-down
        // one rejects new work.
        executorService.shutdownNow();
        runningTasks.clear();
        executorService = Executors.newSingleThreadExecutor();
    }

    public boolean isTaskRunning(int taskID) {
        VaultInterruptedTask task = runningTasks.get(taskID);
        if (task != null) {
            return !task.isDone();
        }
        return false;
    }
}
