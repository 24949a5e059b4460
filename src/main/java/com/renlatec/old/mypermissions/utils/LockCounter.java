package com.renlatec.old.mypermissions.utils;

public class LockCounter {

    private volatile int running;
    private final int max;

    private final Object mainLock = new Object();
    private int increment;
    private int decrement;

    public LockCounter(int max) {
        super();
        this.max = max;
    }

    /**
     * block the thread until running == 0
     */
    public final void block() {
        synchronized(mainLock) {
            if (running == 0) {
                return;
            }
            try {
                while (running != 0) {
                    mainLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final synchronized void countDown() {
        decrement();
        if (running < max) {
            notify();
        }
        if (running == 0) {
            synchronized(mainLock) {
                mainLock.notifyAll();
            }
        }
    }

    public synchronized void countUp() {
        boolean interrupted = false;
        while (running >= max) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                interrupted = true;
            }
        }

        increment();
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    private synchronized void decrement() {
        running--;
        decrement++;
    }

    private synchronized void increment() {
        running++;
        increment++;
    }
}
