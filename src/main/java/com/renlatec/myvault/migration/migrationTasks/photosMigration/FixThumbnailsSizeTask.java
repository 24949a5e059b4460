package com.renlatec.myvault.migration.migrationTasks.photosMigration;

import android.content.Context;
import android.graphics.Bitmap;

import com.f2prateek.rx.preferences2.Preference;
import com.renlatec.common.util.PhotosUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.managers.PhotosManager;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.migrationTasks.RunnableTask;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.roomDB.Repository.PhotosRepository;
import com.renlatec.myvault.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 *  This task is task number 2.
 * - The purpose of this task is to fix thumbnail file size
 *  -  so the purpose of this fix is to generate again a thumbnail file with the gallery thumbnail dimensions
 *  - the time the fix first ran is saved in preferences, and thumbnails last modified before that time are re-generated
 * */

// todo -add stop mechanism -
// todo add threads safe for all fixes
public class FixThumbnailsSizeTask extends RunnableTask implements Runnable {

    public static String THUMBNAILS_SIZE_FIX_DATE = "9.1.2020";

    VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();
    private PhotosRepository photosRepository = new PhotosRepository();
    //old cipher transformation algorithm - used to decrypt the old thumbnails and encrypt the new ones
    private String oldECBTransformation = "OLD_ECB_TRANSFORMATION";

    public FixThumbnailsSizeTask(Context context) {

        super(context, MigrationUtils.MigrationFixCode.FC2, THUMBNAILS_SIZE_FIX_DATE, true, true,
                VaultPrefs.getInstance().PHOTOS_THUMBNAIL_SIZE_FIX_DATE);

        Preference<Long> currentThumbnailDate = VaultPrefs.getInstance().PHOTOS_THUMBNAIL_SIZE_ACTUAL_FIX_DATE;
        if (!currentThumbnailDate.isSet()) {
            //setting current date
            currentThumbnailDate.set(System.currentTimeMillis());
        }

    }

    @Override
    public void run() {
        // get gallery thumbnails size
        int mImageThumbSize = (int) mContext.getResources().getDimension(R.dimen.image_gallery_thumbnail_bitmap_size);
        ArrayList<PhotoEntity> photoEntityArrayList = (ArrayList<PhotoEntity>) photosRepository.getPhotoSynchronized();
        if (photoEntityArrayList != null && !photoEntityArrayList.isEmpty()) {
            PhotosManager photosManager = PhotosManager.getInstance();
            for (PhotoEntity photoEntity : photoEntityArrayList) {
                try {
                    //need to decrypt before using entity data
                    photosManager.decryptPhotoEntityFields(photoEntity);
                    String currentThumbnailPath = photoEntity.getThumbnailPath();
                    //check if thumbnail exists and was created before the fix date
                    if (FileUtils.isFileExistInStorage(currentThumbnailPath) && isThumbnailNotFixed(currentThumbnailPath)) {
                        // getting decrypted thumbnail and create bitmap from it
                        Bitmap thumbnailBitmap = PhotosUtils.createImageThumbnailOptimized(
                                vaultCipherManager.decryptFileCreateByteArray(currentThumbnailPath,oldECBTransformation), mImageThumbSize);
                        // compress new thumbnail
                        byte[] thumbnailInByteArray = PhotosUtils.compressThumbnailToJPEG(thumbnailBitmap);

                        //create new encrypt file with new size of image
                        File newThumbnailFile = FileUtils.createNewEncryptFile();
                        //cipher it to storage
                        vaultCipherManager.encryptByteArray(thumbnailInByteArray, newThumbnailFile,oldECBTransformation);

                        //set thumbnail new path
                        photoEntity.setThumbnailPath(newThumbnailFile.getAbsolutePath());

                        // encrypt new thumbnail entity field, and update it in db
                        PhotoEntity newEncryptedPhotoEntity = PhotosManager.getInstance().encryptPhotoEntityFields(photoEntity);
                        photosRepository.updatePhoto(newEncryptedPhotoEntity);

                        //delete old thumbnail file
                        FileUtils.deleteFileFromStorage(currentThumbnailPath);
                    }
                } catch (Exception e) {
                    MPRLog.w("MyVault", mFixCode + ": ", e);
                }
            }
        } else {
            MPRLog.i("MyVault", mFixCode + ": nothing to fix, empty folder");
        }
        MPRLog.i("MyVault", mFixCode + ": fixing process is ended, successfully fixed files");

        //save fix version
        VaultPrefs.getInstance().PHOTOS_THUMBNAIL_SIZE_FIX_DATE.set(THUMBNAILS_SIZE_FIX_DATE);

    }

    private boolean isThumbnailNotFixed(String thumbnailPath){
        File thumbnailFile = new File(thumbnailPath);
        Date currentThumbnailFileDate = new Date(thumbnailFile.lastModified());

        Date currentThumbnailVersionFix = new Date(VaultPrefs.getInstance().PHOTOS_THUMBNAIL_SIZE_ACTUAL_FIX_DATE.get());
        return currentThumbnailVersionFix.after(currentThumbnailFileDate);
    }

}
