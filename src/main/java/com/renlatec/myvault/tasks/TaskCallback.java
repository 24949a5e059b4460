package com.renlatec.myvault.tasks;

/**
 * Completion is reported by task ID, not by runnable instance.
 */
public interface TaskCallback {

    /**
     * Indicating that the task execution was finished, doesn't guarantee that the task
     * was completed without interruption.
     */
    void onTaskCompleted(int taskId);


}
