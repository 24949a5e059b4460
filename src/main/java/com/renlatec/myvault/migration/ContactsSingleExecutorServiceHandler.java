/*
 * Holds one process-wide SingleExecutorService for the contacts fix tasks, so every caller queues
 * into the same single-thread executor and the same pair of task queues.
 */
package com.renlatec.myvault.migration;

public class ContactsSingleExecutorServiceHandler extends SingleExecutorService {

    private static ContactsSingleExecutorServiceHandler sInstance;

    private ContactsSingleExecutorServiceHandler() {
    }

    public static synchronized ContactsSingleExecutorServiceHandler getInstance() {
        if (sInstance == null) {
            synchronized (ContactsSingleExecutorServiceHandler.class) {
                if (sInstance == null) {
                    sInstance = new ContactsSingleExecutorServiceHandler();
                }
            }
        }
        return sInstance;
    }

}
