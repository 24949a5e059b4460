/*
 * Deletes a caller-supplied list of photos. For each one it removes the database row through
 * PhotosRepository and, only when that reports at least one deleted row, removes the photo file
 * and its thumbnail from storage. Progress goes to VaultManager for the Photos component before
 * each item, and the loop stops once isInterrupted returns true. One onSuccess or onError call is
 * made at the end.
 */
package com.renlatec.myvault.tasks.photos;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.roomDB.Repository.PhotosRepository;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.FileUtils;

import java.util.List;

public class DeletePhotosTask extends VaultRunnable {

    private List<PhotoEntity>   photos;
    private RunnableCallback    mCallback;
    private PhotosRepository    mPhotosRepository;

    public DeletePhotosTask(List<PhotoEntity> mPhotos, RunnableCallback callback) {
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.DELETE_PHOTOS));
        photos = mPhotos;
        mCallback = callback;
        mPhotosRepository = new PhotosRepository();
    }


    @Override
    public void run() {
        MPRLog.i("MyVault", "DeletePhotosTask: run(): ");

        // Unlike the notes task, this starts false and is set true only once a list exists, so a
        // null list ends in onError.
        boolean success = false;

        // Handle selected photos
        int index = 0;
        if ( photos != null ){

            success = true;
            for (; index < photos.size() && !isInterrupted(); index++){
                addingWaitBlock();

                VaultManager.getInstance().updateCurrentItem(VaultUIManager.Component.Photos, index, photos.size());

                PhotoEntity photo = photos.get(index);
                long deletedPhotos = mPhotosRepository.deletePhoto(photo);

                // Files are touched only after the row is gone. A zero count leaves both files on
                // disk and fails the run, but the remaining photos are still processed.
                if ( deletedPhotos > 0 ){

                    // The two deletions are wrapped separately, so a SecurityException on the main
                    // file still lets the thumbnail be attempted. Neither file failure changes
                    // success.
                    try {
                        FileUtils.deleteFileFromStorage(photo.getPath());

                    } catch (SecurityException exception){
                        MPRLog.e("MyVault", "DeletePhotosTask: run(): failed to delete file "
                                + photo.getPath(), exception);
                    }

                    try {
                        FileUtils.deleteFileFromStorage(photo.getThumbnailPath());

                    } catch (SecurityException exception){
                        MPRLog.e("MyVault", "DeletePhotosTask: run(): failed to delete thumbnail file "
                                + photo.getThumbnailPath(), exception);
                    }

                } else {

                    MPRLog.e("MyVault", "DeletePhotosTask: run(): failed to delete photo " + photo.getPath());
                    success = false;

                }
            }

        } else {
            MPRLog.e("MyVault", "DeletePhotosTask: run(): failed to delete photos, null list");
        }

        if ( mCallback != null ){

            if ( success  ){

                // Success
                mCallback.onSuccess();

            } else {

                // Fail
                mCallback.onError("");
            }

        }
    }
}
