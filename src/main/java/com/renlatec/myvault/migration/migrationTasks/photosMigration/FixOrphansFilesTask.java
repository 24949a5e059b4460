package com.renlatec.myvault.migration.migrationTasks.photosMigration;

import android.content.Context;

import com.renlatec.common.util.log.MPRLog;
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

/**
 *  This task is task number 6.
 * - The purpose of this task is to fix orphans files in external storage,
 *      (scenario: some media files exist in external storage but weren't inserted to Room DB )
 *  -  so the purpose of this fix is to find such orphan media files and insert them to DB
 *
 * */


public class FixOrphansFilesTask extends RunnableTask implements Runnable {

    private static String ORPHANS_FILES_FIX_VERSION = "10170";

    VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();
    private PhotosRepository photosRepository = new PhotosRepository();

    //old cipher transformation algorithm -  1.use it for  encrypt original path in DB to check if is this path related to exist entity, 2.during decrypt and save to storage
    private String oldECBTransformation = "OLD_ECB_TRANSFORMATION";
    public FixOrphansFilesTask(Context context) {
        super(context, MigrationUtils.MigrationFixCode.FC6, ORPHANS_FILES_FIX_VERSION, true, true,
                VaultPrefs.getInstance().PHOTOS_ORPHANS_FILES_FIX_VERSION);
    }

    @Override
    public void run() {
        File photoAndVideosDirectory = FileUtils.getExternalMwcPhotosAndVideosFolder();
        MPRLog.d("MyVault", mFixCode + ": photos & videos path " + photoAndVideosDirectory.getPath());
        //scan orphans files in directory
        scanOrphansFiles(photoAndVideosDirectory);

        File cardsAndIdsDirectory = FileUtils.getExternalMwcCardsAndIdsFolder();
        MPRLog.d("MyVault", mFixCode + ": cards & ids path " + cardsAndIdsDirectory.getPath());
        scanOrphansFiles(cardsAndIdsDirectory);

    }

    private void scanOrphansFiles(File directory){
        ArrayList<File> encryptedFilesList = FileUtils.getExternalStorageFiles(directory);
        if (encryptedFilesList != null) {
            MPRLog.d("MyVault", mFixCode + ": " + encryptedFilesList.size() + " encrypted files found in directory");

            for (File file : encryptedFilesList) {
                //original path on directory
                String originalFilePath = file.getPath();
                MPRLog.d("MyVault", mFixCode + ": original file path " + originalFilePath);

                // encrypt original path with old cipher transformation algorithm
                String encryptedOriginalPath = vaultCipherManager.encryptField(originalFilePath, oldECBTransformation);

                boolean isFileMapInDB = photosRepository.isPhotoExistInDB(encryptedOriginalPath);
                //in case photo is not mapped in DB, check if is media file and decide what to do
                if (!isFileMapInDB) {

                    File hiddenDecryptedFile = null;
                    try {
                        //creating "hidden" temp file for the decrypted content
                        hiddenDecryptedFile = FileUtils.createNewTempHiddenFile(mContext);
                        //decrypt file
                        vaultCipherManager.decryptFile(file.getPath(), hiddenDecryptedFile.getPath(), oldECBTransformation);

                        // what is the orphan file type , photo or video
                        FileUtils.FileType fileType = FileUtils.getFileTypeFromContentInfo(hiddenDecryptedFile);
                        MPRLog.d("MyVault", mFixCode + ": file mime type = " + fileType.name());

                        //getting media type of file
                        PhotoEntity.MediaType mediaType = null;
                        switch (fileType) {
                            case IMAGE:
                                mediaType = PhotoEntity.MediaType.IMAGE;
                                break;
                            case VIDEO:
                                mediaType = PhotoEntity.MediaType.VIDEO;
                                break;
                            default:
                                //no such thing , this file not a photo or video
                                //todo consider how to delete and what to with this orphan file
                                break;
                        }
                        if (mediaType != null) {
                            MPRLog.i("MyVault", mFixCode + ": found orphan file " + originalFilePath);
                            //fill photo entity, with transformation ecb
                            PhotoEntity orphanPhotoEntity = new PhotoEntity();
                            orphanPhotoEntity.setCipherTransformation(oldECBTransformation);
                            orphanPhotoEntity.setPath(originalFilePath);
                            orphanPhotoEntity.setMediaType(mediaType);
                            orphanPhotoEntity.setTimestamp(file.lastModified());
                            // set original name temporary
                            orphanPhotoEntity.setOriginalPath(hiddenDecryptedFile.getPath());

                            //should create file and generate thumbnail
                            orphanPhotoEntity = PhotosManager.getInstance().createEncryptedFilesInStorageAndEncryptEntityFields(mContext, orphanPhotoEntity, false);

                            //getting original file name for setting up a orphan file name
                            String orphanFileName = FileUtils.buildFileNameWithExtension(hiddenDecryptedFile, file.getName());
                            //restoring file real extension.
                            MPRLog.d("MyVault", mFixCode + ": orphan file name " + orphanFileName);

                            //set orphan file name as original path and encrypt it
                            orphanPhotoEntity.setOriginalPath(vaultCipherManager.encryptField(orphanFileName, "AES/ECB/PKCS5Padding"));

                            //insert to DB
                            long id = photosRepository.insertPhoto(orphanPhotoEntity);

                            if (id > 0) {
                                MPRLog.i("MyVault", mFixCode + ": successfully insert orphan photo to room DB");
                            }

                        }
                        //delete hidden file
                        FileUtils.deleteFileFromStorage(hiddenDecryptedFile.getPath());

                    } catch (Exception e) {
                        MPRLog.w("MyVault", mFixCode + ": ", e);
                        if (hiddenDecryptedFile != null) {
                            FileUtils.deleteFileFromStorage(hiddenDecryptedFile.getPath());
                        }
                    }
                }
            }
        }

        VaultPrefs.getInstance().PHOTOS_ORPHANS_FILES_FIX_VERSION.set(ORPHANS_FILES_FIX_VERSION);

    }
}
