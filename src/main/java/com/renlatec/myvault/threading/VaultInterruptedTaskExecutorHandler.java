/*
 * Runs interruptible vault tasks in parallel on a cached thread pool and keeps them in a map by
 * task ID so callers can cancel, pause, resume or query them. executeTask installs a completion
 * callback that removes the entry. Because IDs come from the task type, a new task of the same
 * type replaces the older entry.
 */
package com.renlatec.myvault.threading;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VaultInterruptedTaskExecutorHandler {
    private ExecutorService executorService;
    private Map<Integer, VaultInterruptedTask> runningTasks;
    private static VaultInterruptedTaskExecutorHandler mInstance = null;
    private VaultInterruptedTaskExecutorHandler() {
        executorService = Executors.newCachedThreadPool();
        runningTasks = new ConcurrentHashMap<>();
    }

    public static VaultInterruptedTaskExecutorHandler getInstance() {
        if (mInstance == null) {
            synchronized (VaultInterruptedTaskExecutorHandler.class) {
                if (mInstance == null) {
                    mInstance = new VaultInterruptedTaskExecutorHandler();
                }
            }
        }
        return mInstance;
    }

    public void executeTask(VaultInterruptedTask task) {
        task.setCallback(taskID -> {
            // The two-argument remove deletes the entry only while it still maps to this task, so
            // an older task finishing late does not evict a newer one with the same ID.
            runningTasks.remove(taskID, task);
        });
        executorService.submit(task);
        runningTasks.put(task.getTaskID(), task);
    }

    public void cancelTask(int taskID) {
        VaultInterruptedTask task = runningTasks.get(taskID);
        if (task != null) {
            // cancel(true) interrupts the worker thread if the task is running, and done then
            // fires the removal callback. The entry is also removed here directly.
            task.cancel(true);
            runningTasks.remove(taskID);
        }
    }

    public void pauseTask(int taskID) {
        VaultInterruptedTask task = runningTasks.get(taskID);
        if (task != null) {
            task.pause();
        }
    }

    public void resumeTask(int taskID) {
        VaultInterruptedTask task = runningTasks.get(taskID);
        if (task != null) {
            task.resume();
        }
    }

    /**
     * Returns false for unknown IDs and for tasks whose future is done, including cancelled ones.
     */
    public boolean isTaskRunning(int taskID) {
        VaultInterruptedTask task = runningTasks.get(taskID);
        if (task != null) {
            return !task.isDone();
        }
        return false;
    }
}
