/*
 * Restores vault files to the app storage directory and removes them from the vault. For each
 * item, until the list ends or the task is interrupted, `run` publishes the index to the vault
 * manager and decrypts the stored file to a name built from its original path. It then deletes the
 * database record and, only if that delete returns a positive count, the stored file. Any
 * exception for an item is logged and the loop moves on. A non-null callback always receives
 * `onSuccess`, even for a null list. Unlike the export task, the entities are used as given, with
 * no field step beforehand.
 */
package com.renlatec.myvault.tasks.files;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.managers.FilesManager;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.roomDB.Entity.FileEntity;
import com.renlatec.myvault.roomDB.Repository.FilesRepository;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.FileUtils;

import java.io.File;
import java.util.List;

public class UnHideFilesTask extends VaultRunnable {
    private RunnableCallback mCallback;
    private List<FileEntity> files;
    private FilesRepository mFilesRepository;


    public UnHideFilesTask(List<FileEntity> files, RunnableCallback callback) {
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.UNHIDE_FILES));

        this.files = files;
        this.mFilesRepository = new FilesRepository();
        this.mCallback = callback;
    }

    @Override
    public void run() {
        MPRLog.i("MyVault", "UnHideFilesTask: run(): ");

        if (files != null) {
            FilesManager filesManager = FilesManager.getInstance();
            // The storage directory is read once, and every destination is built under it.
            File localStorage = FileUtils.getAppStorageDirectory();
            for (int i = 0; i < files.size() && !isInterrupted(); i++) {
                VaultManager.getInstance().updateCurrentItem(VaultUIManager.Component.Files, i, files.size());

                FileEntity file = files.get(i);

                try {
                    String destination = FileUtils.getUnHideFileName(file.getOriginalPath(), localStorage.getPath());

                    // Decryption uses a transformation derived from the record's stored one with
                    // the argument 2, rather than the stored transformation itself.
                    String migrationTransformation = VaultCipherManager.getInstance().getMigrationTransformation(file.getCipherTransformation(), 2);
                    // Decryption comes first, so if it throws, the record and the stored file are
                    // both kept and the item is skipped.
                    filesManager.createDecryptUnHiddenFile(file.getPath(), destination, migrationTransformation);

                    // The record is deleted before the stored file. A non-positive count leaves
                    // the stored file in place, and a false result from the storage delete is
                    // ignored.
                    long deleted = mFilesRepository.deleteFile(file);
                    if (deleted > 0) {
                        try {
                            FileUtils.deleteFileFromStorage(file.getPath());
                        } catch (SecurityException ex) {
                            MPRLog.e("MyVault", "UnHideFilesTask: run(): failed to delete file " + file.getPath(), ex);
                        }
                    }
                } catch (Exception ex) {
                    MPRLog.e("MyVault", "UnHideFilesTask: run(): failed to export file to device storage ", ex);
                }
            }
        } else {
            MPRLog.i("MyVault", "UnHideFilesTask: run(): empty list");
        }

        // Failures are never reported, so the callback alone does not show whether any file was
        // restored.
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }
}
