/*
 * Imports photos into the vault on a background task. Each photo is encrypted into storage by
 * PhotosManager, the encrypted entity is inserted through PhotosRepository, and the original can
 * then be removed from the phone. Progress is reported to VaultManager for each item. A single
 * result flag collects failures across the loop and decides whether the callback gets onSuccess or
 * onError once the loop ends.
 */
package com.renlatec.myvault.tasks.photos;

import android.content.Context;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.managers.PhotosManager;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.roomDB.Repository.PhotosRepository;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;

import java.util.List;

public class InsertPhotosTask extends VaultRunnable {
    private List<PhotoEntity> photos;
    private boolean deleteOriginal;
    private RunnableCallback mCallback = null;
    private PhotosRepository mPhotosRepository;
    /**
     * The list is kept as passed, not copied, and each task creates its own repository.
     */
    public InsertPhotosTask(boolean deleteOriginal, List<PhotoEntity> photos, RunnableCallback callback) {
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.IMPORT_PHOTOS));
        this.deleteOriginal = deleteOriginal;
        this.photos = photos;
        this.mCallback = callback;
        this.mPhotosRepository = new PhotosRepository();
    }

    @Override
    public void run() {
        MPRLog.i("MyVault", "InsertPhotosTask: run(): ");
        boolean result = true;
        if (photos != null) {
            PhotosManager manager = PhotosManager.getInstance();
            Context context = AppContext.get();
            // for each photo, create encrypted files in storage and insert the entity into the db
            for (int i = 0; i < photos.size(); i++) {
                // Breaking here still falls through to the callback, so an interrupted import
                // reports success if no earlier photo failed.
                if (isInterrupted()) {
                    break;
                }
                VaultManager.getInstance().updateCurrentItem(VaultUIManager.Component.Photos, i, photos.size());
                PhotoEntity currentPhoto = photos.get(i);
                try {
                    PhotoEntity encryptPhoto = manager.createEncryptedFilesInStorageAndEncryptEntityFields(AppContext.get(), currentPhoto);
                    long insertResult = mPhotosRepository.insertPhoto(encryptPhoto);
                    // A positive value counts as a successful insert, and the original is deleted
                    // only after that, so this task does not remove a photo from the phone unless
                    // its vault row was inserted.
                    if (insertResult > 0) {
                        if (deleteOriginal) {
                            int deleteResult = manager.deleteOriginalPhotoFromPhone(context, currentPhoto);
                            // A failed gallery delete is only logged and does not change the
                            // result.
                            if (deleteResult == 0) {
                                MPRLog.e("MyVault", "InsertPhotosTask: run(): failed to delete original photo " + currentPhoto.getOriginalPath() + " from phone gallery");
                            }
                        }
                    } else {
                        MPRLog.e("MyVault", "InsertPhotosTask: run(): failed to insert photo " + currentPhoto.getOriginalPath());
                        // For example, with three photos where the second insert returns 0, that
                        // photo is recorded as a DB failure and result becomes false. The third
                        // photo is still processed, and the callback gets onError.
                        manager.addDBFailure(currentPhoto);
                        result = false;
                    }
                } catch (Exception e) {
                    MPRLog.e("MyVault", "InsertPhotosTask: run(): failed to encrypt file ", e);
                    result = false;
                }
            }
        } else {
            MPRLog.e("MyVault", "InsertPhotosTask: run(): failed to insert photos, null list");
            result = false;
        }
        if (mCallback != null) {
            if (result) {
                mCallback.onSuccess();
            } else {
                mCallback.onError(AppContext.get().getString(R.string.myvault_failed_to_delete_import_file));
            }
        }
    }
}
