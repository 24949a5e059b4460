/*
 * Runs a Runnable as a FutureTask with a null result and keeps a volatile running flag: run sets
 * it before the body, and a normal finish, done or cancelTask clear it.
 */
package com.aldefen.core.tasks;

import java.util.concurrent.FutureTask;

public class VpnFutureTask extends FutureTask {

    volatile boolean isTaskRunning;

    public VpnFutureTask(Runnable task) {
        super(task, null);
    }

    @Override
    public void run() {
        isTaskRunning = true;

        super.run();

        isTaskRunning = false;
    }

    @Override
    protected void done() {
        super.done();

        isTaskRunning = false;
    }

    public void cancelTask() {
        isTaskRunning = false;
        cancel(true);
    }

    public boolean isTaskRunning() {
        return isTaskRunning;
    }

}
