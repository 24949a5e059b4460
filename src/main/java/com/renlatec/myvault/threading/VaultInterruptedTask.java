/*
 * Wraps a VaultRunnable in a FutureTask so it can be cancelled through the Future API, looked up
 * by the runnable's task ID, and paused or resumed through the runnable. On completion, done
 * reports the ID to an optional callback.
 */
package com.renlatec.myvault.threading;

import com.renlatec.myvault.tasks.TaskCallback;
import com.renlatec.myvault.tasks.VaultRunnable;

import java.util.concurrent.FutureTask;

public class VaultInterruptedTask extends FutureTask {
    private VaultRunnable runnable;
    private TaskCallback callback;

    public VaultInterruptedTask(VaultRunnable runnable) {
        super(runnable, null);
        this.runnable = runnable;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public int getTaskID() {
        return runnable.getTaskID();
    }

    @Override
    protected void done() {
        super.done();
        if (callback != null) {
            callback.onTaskCompleted(runnable.getTaskID());
        }
    }

    public void pause() {
        if (runnable != null) {
            runnable.pause();
        }
    }

    public void resume() {
        if (runnable != null) {
            runnable.resume();
        }
    }
}
