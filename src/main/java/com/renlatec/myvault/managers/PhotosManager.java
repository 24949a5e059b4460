/*
 * Turns a vault photo or video record into its encrypted form and back, and offers small helpers
 * around those records. createEncryptedFilesInStorageAndEncryptEntityFields encrypts the source
 * media into a new file and builds and encrypts a JPEG thumbnail. It writes the new paths and
 * cipher mode into the given entity, then passes it to encryptPhotoEntityFields, which returns a
 * separate copy with encrypted path fields. decryptPhotoEntityFields reverses that step in place.
 * Each of these first asks VaultCipherManager to map the entity's stored transformation, passing 1
 * for encryption and 2 for decryption.
 */
package com.renlatec.myvault.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.PhotosUtils;
import com.renlatec.myvault.R;
import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton whose only state is the list of entities recorded through addDBFailure.
 */
public class PhotosManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile PhotosManager instance;
    private ArrayList<PhotoEntity> dbFailure;

    private PhotosManager() {
        dbFailure = new ArrayList<>();
    }

    /**
     * Takes the lock only while no instance exists, then checks again inside it so two racing
     * threads cannot create two managers.
     */
    public static PhotosManager getInstance() {
        if (instance == null) {
            synchronized (PhotosManager.class) {
                if (instance == null) {
                    instance = new PhotosManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a new entity instead of changing the argument, so the caller keeps the plain paths.
     * Only the fields set below are carried over. The stored transformation is the mapped mode the
     * paths were encrypted with, and the id is copied so the copy maps to the same row.
     */
    public PhotoEntity encryptPhotoEntityFields(PhotoEntity photoEntity) {
        PhotoEntity encryptedPhotoEntity = new PhotoEntity();

        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();

        // 1 = encryption
        String cipherMode = vaultCipherManager.getMigrationTransformation(photoEntity.getCipherTransformation(), 1);

        encryptedPhotoEntity.setCipherTransformation(cipherMode);

        // encrypt strings
        encryptedPhotoEntity.setOriginalPath(vaultCipherManager.encryptField(photoEntity.getOriginalPath(), cipherMode));
        encryptedPhotoEntity.setTimestamp(photoEntity.getTimestamp());
        encryptedPhotoEntity.setPinnedTimestamp(photoEntity.getPinnedTimestamp());
        encryptedPhotoEntity.setMediaType(photoEntity.getMediaType());
        encryptedPhotoEntity.setPath(vaultCipherManager.encryptField(photoEntity.getPath(), cipherMode));
        encryptedPhotoEntity.setThumbnailPath(vaultCipherManager.encryptField(photoEntity.getThumbnailPath(), cipherMode));

        encryptedPhotoEntity.setId(photoEntity.getId());

        return encryptedPhotoEntity;
    }

    /**
     * The thumbnail is built from getOriginalPath, so the plain source must still be readable when
     * this runs. The passed entity is changed here (path, thumbnail path, transformation) before
     * its encrypted copy is returned. Exceptions from file creation or encryption propagate to the
     * caller.
     */
    public PhotoEntity createEncryptedFilesInStorageAndEncryptEntityFields(Context context, PhotoEntity photoEntity, boolean createEncryptedOriginalFile) throws Exception {
        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();

        // 1 = encryption
        String cipherMode = vaultCipherManager.getMigrationTransformation(photoEntity.getCipherTransformation(), 1);

        // encrypt original file in storage
        if (createEncryptedOriginalFile) {
            File encryptedFile = FileUtils.createNewEncryptFile();

            vaultCipherManager.encryptFile(photoEntity.getOriginalPath(), encryptedFile, cipherMode);
            // The path is still plain at this point; encryptPhotoEntityFields encrypts it along
            // with the other paths.
            photoEntity.setPath(encryptedFile.getPath());
        }

        // create encrypt thumbnail file
        File encryptedThumbnailFile = FileUtils.createNewEncryptFile();
        // The result is null when no bitmap could be made (see createThumbnailByteArray); it is
        // passed on as is.
        byte[] thumbnailByteArrayPath = createThumbnailByteArray(context, photoEntity.getOriginalPath(), photoEntity.getMediaType());

        vaultCipherManager.encryptByteArray(thumbnailByteArrayPath, encryptedThumbnailFile, cipherMode);
        photoEntity.setThumbnailPath(encryptedThumbnailFile.getPath());
        photoEntity.setCipherTransformation(cipherMode);

        // encrypt entity fields
        return encryptPhotoEntityFields(photoEntity);
    }

    /**
     * Same as the three-argument form with createEncryptedOriginalFile set to true, so the
     * original file is always encrypted too.
     */
    public PhotoEntity createEncryptedFilesInStorageAndEncryptEntityFields(Context context, PhotoEntity photoEntity) throws Exception {
        return createEncryptedFilesInStorageAndEncryptEntityFields(context, photoEntity, true);
    }

    /**
     * decrypts the entity fields in place
     */
    public void decryptPhotoEntityFields(PhotoEntity photoEntity) {
        final VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();
        // 2 = decryption
        final String cipherMode = vaultCipherManager.getMigrationTransformation(photoEntity.getCipherTransformation(), 2);

        // The mapped mode replaces the stored transformation before the fields are decrypted with
        // it, so the entity keeps the mode that was actually used.
        photoEntity.setCipherTransformation(cipherMode);

        photoEntity.setOriginalPath(vaultCipherManager.decryptField(photoEntity.getOriginalPath(), cipherMode));
        photoEntity.setPath(vaultCipherManager.decryptField(photoEntity.getPath(), cipherMode));
        photoEntity.setThumbnailPath(vaultCipherManager.decryptField(photoEntity.getThumbnailPath(), cipherMode));
    }

    /**
     * delete the original media (before import) from the phone's media store
     *
     * @return number of deleted rows
     */
    public int deleteOriginalPhotoFromPhone(Context context, PhotoEntity selectedPhotoEntity) {
        // The source ID is the MediaStore _id of the item the entry was imported from.
        long mediaEntityID = selectedPhotoEntity.getSourceID();
        PhotoEntity.MediaType type = selectedPhotoEntity.getMediaType();

        Uri collection = null;
        String selection = "_id = ?";

        // Only IMAGE and VIDEO choose a collection; any other value leaves it null, and a null
        // type throws NullPointerException at the switch.
        switch (type) {
            case IMAGE:
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case VIDEO:
                collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
        }

        String[] selectionArgs = {String.valueOf(mediaEntityID)};

        // Perform the actual removal.
        if(collection == null || selection == null) {
            // No matching collection means no ContentResolver call and 0 rows reported.
            return 0;
        }
        // The id is bound through selectionArgs to the "?" placeholder rather than concatenated
        // into the where clause.
        return context.getContentResolver().delete(collection, selection, selectionArgs);
    }

    /**
     * Passes the exported paths as an array to FileUtils.scanMediaFiles; a null or empty list does
     * nothing.
     */
    public void exportPhotosToPhoneGallery(Context context, ArrayList<String> exportedPhotos) {
        if (exportedPhotos != null && !exportedPhotos.isEmpty())
            FileUtils.scanMediaFiles(context, exportedPhotos.toArray(new String[exportedPhotos.size()]));
    }

    public File createDecryptUnHiddenFile(final String encryptFilesPath, final String fileName, final String cipherMode) throws Exception {
        /**
         * decrypt the encrypted file into the app pictures directory
         */
        File tempUnHiddenFile = FileUtils.getAppPicturesDirectory();


        // Uses the app pictures directory as the target folder, so the decrypted copy keeps the
        // given file name there.
        return VaultManager.getInstance().createDecryptUnHiddenFile(encryptFilesPath, tempUnHiddenFile.getPath(), fileName, cipherMode);
    }

    /**
     * Collects the original paths in list order and lets FileUtils turn them into share names.
     */
    public ArrayList<String> getFilesNamesForShare(List<PhotoEntity> attachmentList) {
        ArrayList<String> array_list = new ArrayList<>();

        for (PhotoEntity entry : attachmentList) {
            array_list.add(entry.getOriginalPath());
        }

        return FileUtils.getShareFileNames(array_list);
    }


    /**** TASK HELPER *****/

    public void addDBFailure(PhotoEntity photoEntity) {
        dbFailure.add(photoEntity);
    }


    /**
     * Images are scaled to the thumbnail dimension resource, truncated to int; videos use a frame
     * thumbnail. A null bitmap yields null instead of JPEG bytes.
     */
    public byte[] createThumbnailByteArray(Context context, String photoPath, PhotoEntity.MediaType type) {
        Bitmap thumbnailBitmap = null;
        switch (type) {
            case IMAGE:
                thumbnailBitmap = PhotosUtils.createImageThumbnailOptimized(photoPath, (int) context.getResources().getDimension(R.dimen.image_gallery_thumbnail_bitmap_size));
                break;
            case VIDEO:
                thumbnailBitmap = PhotosUtils.createVideoThumbnail(photoPath);
                break;
        }
        if (thumbnailBitmap != null) {
            return PhotosUtils.compressThumbnailToJPEG(thumbnailBitmap);
        }
        return null;
    }

    public int calculateNumbersOfThumbnailsInARow(AppCompatActivity activity, int thumbnailSize, int margin) {
        int screenWidth = RenlaTecUiUtils.getScreenWidth(activity);

        // Integer division floors, e.g. width 1080, size 100, margin 20 gives 1080 / 120 = 9, with
        // the leftover width unused; a zero divisor throws ArithmeticException.
        int numberOfThumbnails = screenWidth / (thumbnailSize + margin);
        return numberOfThumbnails;
    }

    public int calculateThumbnailSize(AppCompatActivity activity, int numberOfThumbnailsInARow, int marginSize) {
        int screenWidth = RenlaTecUiUtils.getScreenWidth(activity);
        // deduct the spacing between the thumbnails
        screenWidth -= (numberOfThumbnailsInARow - 1) * marginSize;
        int thumbnailSize = screenWidth / numberOfThumbnailsInARow;

        return thumbnailSize;
    }
}
