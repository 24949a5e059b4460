/*
 * Executor that runs each command by posting it to the shared main-thread handler.
 */
package com.renlatec.common.threading;

import java.util.concurrent.Executor;

public class UiThreadExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        UiHandler.get().post(command);
    }
}
