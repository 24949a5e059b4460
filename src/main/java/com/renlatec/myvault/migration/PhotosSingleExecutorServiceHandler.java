/*
 * Holds one process-wide SingleExecutorService for the photo fix tasks, so the fixes queued by
 * PhotoMigrationManager run one after another on one thread.
 */
package com.renlatec.myvault.migration;

public class PhotosSingleExecutorServiceHandler extends SingleExecutorService {

    private static PhotosSingleExecutorServiceHandler sInstance;

    public static synchronized PhotosSingleExecutorServiceHandler getInstance() {
        if (sInstance == null) {
            synchronized (PhotosSingleExecutorServiceHandler.class) {
                if (sInstance == null) {
                    sInstance = new PhotosSingleExecutorServiceHandler();
                }
            }
        }
        return sInstance;
    }

}
