/*
 * Moves hidden photos out of the vault. Each photo is decrypted into the app pictures directory,
 * its database row is deleted, and then its encrypted file and thumbnail are removed from storage.
 * Decrypted paths are collected in order and handed to PhotosManager in one batch for export to
 * the phone gallery after the loop. A shared result flag picks onSuccess or onError for the
 * callback.
 */
package com.renlatec.myvault.tasks.photos;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.managers.PhotosManager;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.roomDB.Repository.PhotosRepository;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UnHidePhotosTask extends VaultRunnable {
    private List<PhotoEntity> photos;
    private PhotosRepository mPhotosRepository;
    private RunnableCallback mCallback;
    public UnHidePhotosTask(List<PhotoEntity> photos, RunnableCallback callback) {
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.UNHIDE_PHOTOS));
        this.photos = photos;
        this.mPhotosRepository = new PhotosRepository();
        this.mCallback = callback;
    }

    @Override
    public void run() {
        MPRLog.i("MyVault", "UnHidePhotosTask: run(): ");
        boolean result = true;
        // create decrypt files for all photos
        // delete encrypted files (db and storage) for all photos
        if (photos != null) {
            PhotosManager manager = PhotosManager.getInstance();
            File destinationDirectory = FileUtils.getAppPicturesDirectory();
            ArrayList<String> decryptUnHiddenFilePaths = new ArrayList<>();
            // The interruption check is part of the loop condition, so a stopped task skips the
            // remaining photos but still exports those already decrypted and still calls back.
            for (int i = 0; i < photos.size() && !isInterrupted(); i++) {
                VaultManager.getInstance().updateCurrentItem(VaultUIManager.Component.Photos, i, photos.size());
                PhotoEntity photo = photos.get(i);
                try {
                    MPRLog.i("MyVault", "UnHidePhotosTask: run(): create decrypt unhidden file");
                    // Decryption comes before the database delete, so an exception here leaves the
                    // row and the encrypted files in place and marks the run failed.
                    File decryptFile = manager.createDecryptUnHiddenFile(photo.getPath(),
                            FileUtils.getUnHideFileName(photo.getOriginalPath(), destinationDirectory.getPath()),
                            VaultCipherManager.getInstance().getMigrationTransformation(photo.getCipherTransformation(), 2));
                    // The path is recorded as soon as decryption succeeds, so the file is exported
                    // even if the database delete below fails.
                    decryptUnHiddenFilePaths.add(decryptFile.getPath());
                    MPRLog.i("MyVault", "UnHidePhotosTask: run(): delete photo from db");
                    int deleteResult = mPhotosRepository.deletePhoto(photo);
                    // Encrypted files are removed only after the row is gone. If no row was
                    // deleted, both files stay and the run is marked failed.
                    if (deleteResult > 0) {
                        MPRLog.i("MyVault", "UnHidePhotosTask: run(): delete file from storage");
                        // Each delete has its own SecurityException handler, so a failure on the
                        // main file still lets the thumbnail delete run. Neither failure affects
                        // the result.
                        try {
                            FileUtils.deleteFileFromStorage(photo.getPath());
                        } catch (SecurityException e) {
                            MPRLog.e("MyVault", "UnHidePhotosTask: run(): failed to delete file " + photo.getPath(), e);
                        }
                        MPRLog.i("MyVault", "UnHidePhotosTask: run(): delete thumbnail file from storage");
                        try {
                            FileUtils.deleteFileFromStorage(photo.getThumbnailPath());
                        } catch (SecurityException e) {
                            MPRLog.e("MyVault", "UnHidePhotosTask: run(): failed to delete thumbnail file " + photo.getThumbnailPath(), e);
                        }
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                    MPRLog.e("MyVault", "UnHidePhotosTask: run(): failed to decrypt photo", e);
                    result = false;
                }
            }
            // export files to gallery
            manager.exportPhotosToPhoneGallery(AppContext.get(), decryptUnHiddenFilePaths);
        } else {
            MPRLog.e("MyVault", "UnHidePhotosTask: run(): empty list");
        }
        if (mCallback != null) {
            if (result) {
                mCallback.onSuccess();
            } else {
                mCallback.onError("");
            }
        }
    }
}
