/*
 * Deletes a given list of file records from the vault database, then their stored files, and
 * reports one success or error to a callback at the end. `run` walks the list until it ends or the
 * task is interrupted. For each item it calls the base class wait block and publishes the index
 * for the Files component to the vault manager. A stored file is removed only when the database
 * delete returns a positive count. A failed database delete or storage delete makes the overall
 * result an error, but the loop keeps going.
 */
package com.renlatec.myvault.tasks.files;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.roomDB.Entity.FileEntity;
import com.renlatec.myvault.roomDB.Repository.FilesRepository;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.FileUtils;

import java.util.List;

public class DeleteFilesTask extends VaultRunnable {
    private RunnableCallback mCallback;
    private List<FileEntity> files;
    private FilesRepository mFilesRepository;

    public DeleteFilesTask(List<FileEntity> files, RunnableCallback callback) {
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.DELETE_FILES));
        this.files = files;
        this.mCallback = callback;
        this.mFilesRepository = new FilesRepository();
    }

    @Override
    public void run() {
        MPRLog.i("MyVault", "DeleteFilesTask: run(): ");
        boolean success = false;

        if (files != null) {
            // `success` only becomes true for a non-null list, so an empty list reports success
            // and a null list reports an error.
            success = true;
            for (int i = 0; i < files.size() && !isInterrupted(); i++) {
                // `addingWaitBlock` from `VaultRunnable` runs before each item, ahead of the
                // progress update and the deletes.
                addingWaitBlock();
                VaultManager.getInstance().updateCurrentItem(VaultUIManager.Component.Files, i, files.size());
                FileEntity file = files.get(i);

                // The database row goes first; when the returned count is zero or less, the stored
                // file is left untouched and the item counts as a failure.
                long from = mFilesRepository.deleteFile(file);
                if (from > 0) {
                    try {
                        // The `&=` keeps `success` false once any item has failed: results of
                        // true, false, true end as false.
                        success &= FileUtils.deleteFileFromStorage(file.getPath());
                    } catch (SecurityException ex) {
                        // A `SecurityException` is only logged and leaves `success` as it was for
                        // this item.
                        MPRLog.e("MyVault", "DeleteFilesTask: run(): failed to delete file" + file.getPath(), ex);
                    }
                } else {
                    MPRLog.e("MyVault", "DeleteFilesTask: run(): failed to delete file" + file.getPath());
                    success = false;
                }
            }
        } else {
            MPRLog.e("MyVault", "DeleteFilesTask: run(): failed to delete files, null list");
        }

        // An interrupted run still reports success if every item handled before the interruption
        // succeeded.
        if (mCallback != null) {
            if (success) {
                mCallback.onSuccess();
            } else {
                mCallback.onError("");
            }
        }
    }
}
