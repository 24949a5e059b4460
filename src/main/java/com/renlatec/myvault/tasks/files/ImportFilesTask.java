/*
 * Moves a list of files into the vault: each one is encrypted, recorded in the database and, if
 * requested, removed from its original location. `run` processes items in order until the list
 * ends or the task is interrupted, publishes each index for the Files component to the vault
 * manager, and finishes with a single success or error callback. An item fails the run when an
 * exception is thrown or the database insert returns a non-positive id. Insert failures are also
 * handed to the files manager. A failed delete of an original file is only logged and does not
 * change the result.
 */
package com.renlatec.myvault.tasks.files;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.managers.FilesManager;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.roomDB.Entity.FileEntity;
import com.renlatec.myvault.roomDB.Repository.FilesRepository;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.FileUtils;

import java.util.List;

public class ImportFilesTask extends VaultRunnable {
    private RunnableCallback mCallback;
    /**
     * When true, the source file at the original path is deleted after a successful insert.
     */
    private boolean deleteOriginal;
    private List<FileEntity> files;
    private FilesRepository mFilesRepository;

    public ImportFilesTask(boolean deleteOriginal, List<FileEntity> files, RunnableCallback callback) {
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.IMPORT_FILES));
        this.deleteOriginal = deleteOriginal;
        this.files = files;
        this.mCallback = callback;
        this.mFilesRepository = new FilesRepository();
    }

    @Override
    public void run() {
        MPRLog.i("MyVault", "ImportFilesTask: run(): ");

        boolean success = false;

        if (files != null) {
            FilesManager filesManager = FilesManager.getInstance();
            // `success` only becomes true here, so an empty list reports success and a null list
            // reports an error.
            success = true;
            for (int i = 0; i < files.size() && !isInterrupted(); i++) {

                VaultManager.getInstance().updateCurrentItem(VaultUIManager.Component.Files, i, files.size());

                FileEntity file = files.get(i);
                try {
                    // The encrypted entity is what gets inserted; the input entity is still used
                    // below for its original path.
                    FileEntity encryptedFile = filesManager.encryptFile(file);
                    long from = mFilesRepository.insertFile(encryptedFile);
                    // The original is deleted only after the encrypted record is stored, so a
                    // failed insert keeps the source file.
                    if (from > 0) {
                        if (deleteOriginal) {
                            // `deleted` starts false so that a thrown `SecurityException` is
                            // handled the same way as a delete that returns false.
                            boolean deleted = false;
                            try {
                                deleted = FileUtils.deleteFileFromStorage(file.getOriginalPath());
                            } catch (SecurityException ex) {
                                MPRLog.e("MyVault", "ImportFilesTask: run(): failed to delete file  ", ex);
                            }

                            if (!deleted) {
                                MPRLog.e("MyVault", "ImportFilesTask: run(): failed to delete original file " + file.getOriginalPath() + " from storage");
                            }
                        }
                    } else {
                        MPRLog.e("MyVault", "ImportFilesTask: run(): failed to insert file " + file.getOriginalPath());
                        // The entity that could not be stored is passed to the files manager along
                        // with the failure.
                        filesManager.addDBFailure(file);
                        success = false;
                    }
                } catch (Exception ex) {
                    // Any exception from encrypting, from the insert, or a non-`SecurityException`
                    // from the delete ends up here and fails the run, while the loop continues
                    // with the next item.
                    MPRLog.e("MyVault", "ImportFilesTask: run(): failed to encrypt file ", ex);
                    success = false;
                }
            }
        } else {
            MPRLog.e("MyVault", "FImportFilesTask: run(): failed to insert files, null list");
        }

        // Only items handled before an interruption decide the result; unprocessed items are not
        // counted as failures.
        if (mCallback != null) {
            if (success) {
                mCallback.onSuccess();
            } else {
                mCallback.onError("");
            }
        }
    }
}
