/*
 * Provides a cached pool that starts or reuses a thread for each execute call, plus a one-thread
 * scheduler for delayed runs. getInstance lazily creates one shared instance under a class lock.
 * The constructor is public, so separate instances with their own pools can also exist.
 */
package com.renlatec.myvault.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VaultExecutorHandler {
    private ExecutorService executorService;
    private ScheduledExecutorService scheduledExecutorService;
    private static VaultExecutorHandler mInstance = null;
    public VaultExecutorHandler() {
        executorService = Executors.newCachedThreadPool();
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
    }
    public static synchronized VaultExecutorHandler getInstance() {
        if (mInstance == null) {
            mInstance = new VaultExecutorHandler();
        }
        return mInstance;
    }
    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
    /**
     * The delay is in milliseconds, and with one scheduler thread, delayed tasks run one at a
     * time.
     */
    public void scheduledTask(Runnable runnable, long delayMiliSes) {
        scheduledExecutorService.schedule(runnable, delayMiliSes, TimeUnit.MILLISECONDS);
    }
}
