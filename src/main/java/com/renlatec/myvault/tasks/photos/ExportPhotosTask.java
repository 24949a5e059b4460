/*
 * Loads every stored photo, writes a decrypted copy of each into the app pictures directory, then
 * passes the paths of all copies it made to PhotosManager in one exportPhotosToPhoneGallery call.
 * Copies are collected in a local list during the loop. The gallery step therefore runs after the
 * loop ends, whether it finished or was cut short by isInterrupted.
 */
package com.renlatec.myvault.tasks.photos;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.managers.PhotosManager;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.roomDB.Repository.PhotosRepository;
import com.renlatec.myvault.tasks.ProgressCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportPhotosTask extends VaultRunnable {

    private List<PhotoEntity> mPhotos;
    private ProgressCallback mCallback;
    private PhotosRepository mPhotosRepository;

    public ExportPhotosTask(ProgressCallback progressCallback){
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.EXPORT_PHOTOS));
        mCallback = progressCallback;
        mPhotosRepository = new PhotosRepository();
    }

    @Override
    public void run() {
        MPRLog.i("MyVault","ExportPhotosTask: run(): ");

        mPhotos = mPhotosRepository.getPhotoSynchronized();
        if ( mPhotos != null && !mPhotos.isEmpty() ){

            PhotosManager instance = PhotosManager.getInstance();
            int index = 0;
            File externalStoragePicturesPath = FileUtils.getAppPicturesDirectory();
            // Holds only copies created without an exception. With three photos where the second
            // throws, it ends with two paths.
            ArrayList<String> absolutePathFiles = new ArrayList<>();

            for (; index < mPhotos.size() && !isInterrupted(); index++){

                if ( mCallback != null ){
                    mCallback.notifyCurrentItem();
                }

                PhotoEntity photoEntity = mPhotos.get(index);
                // This call sits outside the try, so an exception here escapes run instead of
                // being skipped like a failed copy.
                instance.decryptPhotoEntityFields(photoEntity);

                try {
                    MPRLog.i("MyVault","ExportPhotosTask: run(): create decrypt photo");

                    // The destination is built by FileUtils from the photo's original path and the
                    // pictures directory. The stored file at getPath is the source of the
                    // decrypted copy.
                    String destinationPath = FileUtils.getUnHideFileName(photoEntity.getOriginalPath(), externalStoragePicturesPath.getPath());
                    File decrypt = instance.createDecryptUnHiddenFile(photoEntity.getPath(), destinationPath, photoEntity.getCipherTransformation());
                    absolutePathFiles.add(decrypt.getPath());

                } catch (Exception e){
                    MPRLog.e("MyVault","ExportPhotosTask: run(): failed to decrypt photo", e);
                }

            }

            instance.exportPhotosToPhoneGallery(AppContext.getApplication(), absolutePathFiles);

        } else {
            MPRLog.i("MyVault","ExportPhotosTask: run(): empty list");
        }
    }

    public int totalPhotosInDB() {
        return ( mPhotos == null || mPhotos.isEmpty() ) ? 0 : mPhotos.size();
    }
}
