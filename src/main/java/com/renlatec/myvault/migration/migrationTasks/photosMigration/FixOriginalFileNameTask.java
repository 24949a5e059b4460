package com.renlatec.myvault.migration.migrationTasks.photosMigration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.legacyDb.LegacyDatabaseManager;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.migrationTasks.RunnableTask;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.roomDB.Repository.PhotosRepository;

import java.util.ArrayList;

/**
 * This task is task number 5.
 * - The purpose of this task is to fix original file name of migrated items
 *      (scenario: migrated vaulted files that didn't have the original file name)
 *
 *  -  so the purpose of this fix is to search old file name mapped with it by id
 *
 * */

public class FixOriginalFileNameTask extends RunnableTask implements Runnable {

    private static String ORIGINAL_FILE_NAME_FIX_DATE = "10170";
    private PhotosRepository photosRepository = new PhotosRepository();

    public FixOriginalFileNameTask(Context context) {

        super(context, MigrationUtils.MigrationFixCode.FC5, ORIGINAL_FILE_NAME_FIX_DATE, false, false,
                VaultPrefs.getInstance().PHOTOS_ORIGINAL_FILE_NAME_FIX_DATE);
    }

    @Override
    public void run() {
        ArrayList<PhotoEntity> migratedPhotoEntities = (ArrayList<PhotoEntity>) photosRepository.getMigratedPhotosEntities();
        if (migratedPhotoEntities != null && !migratedPhotoEntities.isEmpty()) {
            MPRLog.i("MyVault", mFixCode + ": fixing original file name in " + migratedPhotoEntities.size() + " migrated photos");
            int fixedFileNamePhotos = 0;
            for (PhotoEntity photoEntity : migratedPhotoEntities) {
                String pEEntityID = photoEntity.getOldDBID();
                //get from old DB
                String originalFileNameFromOldDb = getFileNameFromOldTable(mContext,pEEntityID);
                if (!TextUtils.isEmpty(originalFileNameFromOldDb)){
                    photoEntity.setOriginalPath(originalFileNameFromOldDb);
                    //update photo entity
                    photosRepository.updatePhoto(photoEntity);
                    fixedFileNamePhotos++;
                }
            }
            MPRLog.i("MyVault", mFixCode + ": fixing process is ended, successfully fixed " + fixedFileNamePhotos + " photos");

        } else {
            MPRLog.i("MyVault", mFixCode + ": nothing to fix, empty list");
        }
        //save fix version
        VaultPrefs.getInstance().PHOTOS_ORIGINAL_FILE_NAME_FIX_DATE.set(ORIGINAL_FILE_NAME_FIX_DATE);
    }

    /**
     * this method will get old media file name from legacy files table in DB by its id
     * @param context context used to open the legacy database
     * @param oldDBPhotoID id of the item in the legacy files table
     * @return old file name related to this oldDBID
     */
    public String getFileNameFromOldTable(Context context,String oldDBPhotoID) {
        String fileNameFromOldTable = null;
        LegacyDatabaseManager legacyDatabaseManager = LegacyDatabaseManager.getDatabaseManager(context);
        SQLiteDatabase db = legacyDatabaseManager.getReadableDatabase();

        String getPhotoWithId = "SELECT * FROM files WHERE " + "_id" +
                "=?";

        Cursor cursor = db.rawQuery(getPhotoWithId, new String[]{String.valueOf(oldDBPhotoID)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    fileNameFromOldTable = cursor.getString(cursor
                            .getColumnIndex("name"));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return fileNameFromOldTable;
    }

}
