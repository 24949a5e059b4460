/*
 * Adds up the on-disk byte size of every file record in the vault database and hands the total to
 * a listener. `run` loads all records synchronously and runs each record through the files
 * manager's decrypt step before reading its path. It then adds the length of each path that
 * exists. It reports no progress or errors, only the final sum, which is 0 for a null or empty
 * list.
 */
package com.renlatec.myvault.tasks.files;

import com.renlatec.myvault.listeners.FeatureMemorySizeListener;
import com.renlatec.myvault.managers.FilesManager;
import com.renlatec.myvault.roomDB.Entity.FileEntity;
import com.renlatec.myvault.roomDB.Repository.FilesRepository;

import java.io.File;
import java.util.List;

public class CheckFilesMemorySize implements Runnable {
    private FeatureMemorySizeListener mListener;

    private FilesRepository mFilesRepository;

    public CheckFilesMemorySize(FeatureMemorySizeListener listener) {
        this.mFilesRepository = new FilesRepository();
        this.mListener = listener;
    }

    @Override
    public void run() {
        List<FileEntity> fileEntities = mFilesRepository.getFilesSynchronized();
        long totalSizeFiles = 0;

        if (fileEntities != null && !fileEntities.isEmpty()) {
            FilesManager filesManager = FilesManager.getInstance();
            for (int i = 0; i < fileEntities.size(); i++) {
                FileEntity fileEntity = fileEntities.get(i);
                // The path is read only after this call has processed the entity's fields.
                filesManager.decryptFileEntityFields(fileEntity);
                File file = new File(fileEntity.getPath());
                // Missing files add nothing: records of 100 and 250 bytes, with the second one
                // missing, give a total of 100.
                if (file.exists()) {
                    totalSizeFiles += file.length();
                }
            }
        }

        if (mListener != null) {
            mListener.onFinished(totalSizeFiles);
        }
    }
}
