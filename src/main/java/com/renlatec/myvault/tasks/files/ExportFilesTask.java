/*
 * Decrypts every file in the vault database out to the app storage directory, each under a name
 * built from its original path. `run` loads all records synchronously into `mFiles`, processes
 * each record's fields, then writes a decrypted copy of the stored file, with a progress
 * notification before every item. A failure on one file is logged and that file is skipped. No
 * completion callback is made, and database records and stored files are left in place.
 * `totalFilesInDB` reads `mFiles`, so it returns a real count only after `run` has loaded the
 * list.
 */
package com.renlatec.myvault.tasks.files;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.managers.FilesManager;
import com.renlatec.myvault.roomDB.Entity.FileEntity;
import com.renlatec.myvault.roomDB.Repository.FilesRepository;
import com.renlatec.myvault.tasks.ProgressCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.FileUtils;

import java.io.File;
import java.util.List;

public class ExportFilesTask extends VaultRunnable {
    private ProgressCallback mCallback;

    private List<FileEntity> mFiles;

    private FilesRepository mFilesRepository;


    public ExportFilesTask(ProgressCallback callback) {
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.EXPORT_FILES));

        this.mCallback = callback;
        this.mFilesRepository = new FilesRepository();
    }

    @Override
    public void run() {
        MPRLog.i("MyVault", "ExportFilesTask: run(): ");

        // The list is kept in a field rather than a local so `totalFilesInDB` can report its size.
        mFiles = mFilesRepository.getFilesSynchronized();

        if (mFiles != null && !mFiles.isEmpty()) {
            FilesManager filesManager = FilesManager.getInstance();
            File localStorage = FileUtils.getAppStorageDirectory();
            for (int i = 0; i < mFiles.size() && !isInterrupted(); i++) {

                // Report progress for the current item
                if (mCallback != null) {
                    // `notifyCurrentItem` passes no index or total; keeping track of position is
                    // left to the callback.
                    mCallback.notifyCurrentItem();
                }

                FileEntity fileEntity = mFiles.get(i);
                // The entity's fields are processed before the original path, stored path and
                // cipher transformation are read below.
                filesManager.decryptFileEntityFields(fileEntity);

                try {
                    // The destination is built from the original path but placed under the app
                    // storage directory, not the original location.
                    String destination = FileUtils.getUnHideFileName(fileEntity.getOriginalPath(), localStorage.getPath());
                    filesManager.createDecryptUnHiddenFile(fileEntity.getPath(), destination, fileEntity.getCipherTransformation());
                } catch (Exception ex) {
                    MPRLog.e("MyVault", "ExportFilesTask: run(): failed to export file to device storage ", ex);
                }
            }
        } else {
            MPRLog.i("MyVault", "ExportFilesTask: run(): empty list");
        }
    }

    public int totalFilesInDB() {
        int total = 0;
        // Returns 0 before `run` has loaded the list, when the database has no files, or when
        // loading returned null.
        if (mFiles != null && !mFiles.isEmpty()) {
            total = mFiles.size();
        }
        return total;
    }
}
