/*
 * Scheduled task that asks UserManager to send a ping, built with a delay of PING_INTERVAL, which
 * is 8 hours (28800000 ms).
 */
package com.renlatec.old.mypermissions.managers.user;

import com.renlatec.old.mypermissions.managers.taskManager.MP4BaseTask;

public class ActivePingTask extends MP4BaseTask {

    public static final int PING_INTERVAL = 8 * 3600000;

    public ActivePingTask() {
        super(PING_INTERVAL);
    }

    @Override
    protected void execute() {
        getManager(UserManager.class).ping();
    }
}
