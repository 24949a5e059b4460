package com.renlatec.myvault.tasks;

import com.renlatec.common.util.log.MPRLog;

/**
 *  Parent class for all vault task, contains common methods for handling pause/resume tasks.
 */
public class VaultRunnable implements Runnable {
    
    private int mTaskID;

    private volatile boolean mPaused;

    //a lock just for our wait / notify mechanism
    private Object mPauseLock = new Object();

    public VaultRunnable(int taskId) {
        mTaskID = taskId;
    }

    /**
     * Marks the task as paused; it waits at the next addingWaitBlock() call.
     */
    public void pause() {
        // Takes effect only when the worker next reaches addingWaitBlock(). The item already in
        // progress finishes first.
        mPaused = true;
    }

    /**
     * Resumes the task and wakes up the waiting thread.
     */
    public void resume() {
        synchronized (mPauseLock) {
            // The flag is cleared before notify, so the woken loop reads false and leaves.
            mPaused = false;
            mPauseLock.notify();
        }
    }

    /**
     * Check in the task loop whether the current thread was interrupted and exit the loop.
     */
    public boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }

    /**
     * Use this method to set in the BG loop (for example in the loop on the files to import/delete etc)
     * that will check if the thread is paused and if so send it to the wait state until another user
     * will resume the thread.
     */
    public void addingWaitBlock() {
        synchronized (mPauseLock) {
            // A loop rather than an if, so the flag is re-checked after every wake-up and a
            // spurious wake keeps waiting.
            while (mPaused) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    // The interrupt is logged and restored, and the wait ends so the task loop
                    // can see it through isInterrupted().
                    MPRLog.e("MyVault", "VaultRunnable: addingWaitBlock(): ", e);
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public int getTaskID() {
        return mTaskID;
    }


    @Override
    public void run() {
        // does nothing in the base class
    }
}
