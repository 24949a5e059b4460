/*
 * Runs the photos database migration and then five photo fix tasks, and reports each one to a
 * single MigrationObservable whose LiveData names the photo step in progress. The database
 * migration goes to VaultExecutorHandler unless its preference shows it already ran. The fixes are
 * queued on the shared photos SingleExecutorService and started together by executeAllTasks.
 * Callers use getInstance, because the anonymous callbacks forward to the static instance.
 */
package com.renlatec.myvault.migration.managers;

import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.migration.MigrationFutureTask;
import com.renlatec.myvault.migration.MigrationObservable;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.PhotosSingleExecutorServiceHandler;
import com.renlatec.myvault.migration.RunnableCallback;
import com.renlatec.myvault.migration.migrationTasks.photosMigration.FixIdenticalFilesExtensionTypeTask;
import com.renlatec.myvault.migration.migrationTasks.photosMigration.FixRenlaTecExportMimeTypeTask;
import com.renlatec.myvault.migration.migrationTasks.photosMigration.FixOriginalFileNameTask;
import com.renlatec.myvault.migration.migrationTasks.photosMigration.FixOrphansFilesTask;
import com.renlatec.myvault.migration.migrationTasks.photosMigration.FixThumbnailsSizeTask;
import com.renlatec.myvault.migration.migrationTasks.photosMigration.PhotosDBMigrationTask;
import com.renlatec.myvault.threading.VaultExecutorHandler;

class PhotoMigrationManager implements RunnableCallback {

    private static PhotoMigrationManager mInstance;

    private MigrationObservable photoMigrationObservable;

    public PhotoMigrationManager() {
        this.photoMigrationObservable = new MigrationObservable();
    }

    public static PhotoMigrationManager getInstance() {
        if (mInstance == null) {
            synchronized (PhotoMigrationManager.class) {
                if (mInstance == null) {
                    mInstance = new PhotoMigrationManager();
                }
            }
        }
        return mInstance;
    }

    void startProcess() {
        // When the database migration ends, whether by success, failure or cancellation,
        // FutureTask.done triggers the photo fixes on the thread that finished it.
        MigrationFutureTask migrationFutureTask = new MigrationFutureTask(new PhotosDBMigrationTask(AppContext.get()), new RunnableCallback() {
            @Override
            public void onTaskStarted(MigrationUtils.MigrationFixCode code) {
                PhotoMigrationManager.mInstance.onTaskStarted(code);
            }

            @Override
            public void onTaskCompleted(MigrationUtils.MigrationFixCode code) {
                PhotoMigrationManager.mInstance.onTaskCompleted(code);
                fixingPhotosAfterMigrationCompleted();
            }
        });
        // When the preference holds true, the fixes are queued at once. The observable keeps its
        // current value, because no start or completion is reported for the migration code.
        if (!(boolean) migrationFutureTask.getFixVersionPreference().get()) {
            VaultExecutorHandler.getInstance().execute(migrationFutureTask);
        } else {
            fixingPhotosAfterMigrationCompleted();
            MPRLog.i("MyVault", "MigrationManager: startProcess(): Photos migration is ended");
        }
    }

    private void fixingPhotosAfterMigrationCompleted() {
        // Fixes that need no key run in the order they are queued here. Fixes that need the cipher
        // key run later, once the key is available, in their own queued order. Each call queues
        // new task objects, and addTask drops any whose fix version is already stored.
        fixRenlaTecExportFolderMimeTypeExtension();
        fixIdenticalFilesExtension();
        fixFileName();
        fixThumbnailSize();
        fixOrphansFiles();
        // addTask only queues, so none of the fixes above run until this call submits them.
        PhotosSingleExecutorServiceHandler.getInstance().executeAllTasks();
    }

    private void fixRenlaTecExportFolderMimeTypeExtension() {
        // The anonymous callback forwards to mInstance, which is this same manager when it was
        // created by getInstance.
        MigrationFutureTask migrationFutureTask = new MigrationFutureTask(new FixRenlaTecExportMimeTypeTask(AppContext.get()), new RunnableCallback() {
            @Override
            public void onTaskStarted(MigrationUtils.MigrationFixCode code) {
                PhotoMigrationManager.mInstance.onTaskStarted(code);
            }

            @Override
            public void onTaskCompleted(MigrationUtils.MigrationFixCode code) {
                PhotoMigrationManager.mInstance.onTaskCompleted(code);
            }
        });
        PhotosSingleExecutorServiceHandler.getInstance().addTask(migrationFutureTask);
    }

    private void fixFileName() {
        MigrationFutureTask migrationFutureTask = new MigrationFutureTask(new FixOriginalFileNameTask(AppContext.get()), this);
        PhotosSingleExecutorServiceHandler.getInstance().addTask(migrationFutureTask);
    }

    private void fixIdenticalFilesExtension() {
        MigrationFutureTask migrationFutureTask = new MigrationFutureTask(new FixIdenticalFilesExtensionTypeTask(AppContext.get()), this);
        PhotosSingleExecutorServiceHandler.getInstance().addTask(migrationFutureTask);
    }

    private void fixThumbnailSize() {
        MigrationFutureTask migrationFutureTask = new MigrationFutureTask(new FixThumbnailsSizeTask(AppContext.get()), this);
        PhotosSingleExecutorServiceHandler.getInstance().addTask(migrationFutureTask);
    }

    private void fixOrphansFiles() {
        MigrationFutureTask migrationFutureTask = new MigrationFutureTask(new FixOrphansFilesTask(AppContext.get()), this);
        PhotosSingleExecutorServiceHandler.getInstance().addTask(migrationFutureTask);
    }

    /**
     * Example with two keyless fixes A and B on the single thread: A starts and posts A, A ends
     * and posts NONE, then B starts and posts B, so NONE may show briefly between the two fixes.
     */
    @Override
    public void onTaskStarted(MigrationUtils.MigrationFixCode code) {
        photoMigrationObservable.onTaskStarted(code);
    }

    @Override
    public void onTaskCompleted(MigrationUtils.MigrationFixCode code) {
        photoMigrationObservable.onTaskCompleted(code);
    }

    MutableLiveData<MigrationUtils.MigrationFixCode> getPhotosMigrationObservable() {
        return photoMigrationObservable.getMigrationObservable();
    }
}
