/*
 * Thin base over the scheduler's BaseTask that forwards the delay before execution and never
 * blocks a run, since shouldAllowTaskToRun always returns true.
 */
package com.renlatec.old.mypermissions.managers.taskManager;

import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;

public abstract class MP4BaseTask extends TaskSchedulerManager.BaseTask {
    public MP4BaseTask(int delayBeforeExecution) {
        super(delayBeforeExecution);
    }

    @Override
    public boolean shouldAllowTaskToRun() {
        return true;
    }

}
