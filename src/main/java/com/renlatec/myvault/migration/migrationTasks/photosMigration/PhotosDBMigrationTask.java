/*
 * Copies every row of the legacy SQLite "files" table into the Room photos table, mapping each
 * column onto a PhotoEntity field and inserting it through PhotosRepository. Before inserting, the
 * row's legacy _id is looked up with getPhoto, and a hit is skipped so that a rerun after a crash
 * does not insert the row twice. The PHOTOS_MIGRATION_RESTORE_OLD_PHOTOS flag is set to true when
 * no insert failed, or when the table yields no rows. If any insert failed it stays unset.
 */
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

public class PhotosDBMigrationTask extends RunnableTask implements Runnable{

    private PhotosRepository photosRepository;
    //flag that Identifies that at lest one item failed to added to DB - so the migration (probably) was'nt succeeded
    private boolean failedToInsertToRoomDB;

    /**
     * Legacy "type" column codes. Any other value leaves the entity's media type unset, because
     * the switch below has no default case.
     */
    private static final int LEGACY_MEDIA_TYPE_PHOTO = 1;
    private static final int LEGACY_MEDIA_TYPE_VIDEOS = 2;

    public PhotosDBMigrationTask(Context context) {
        // No version string is given. Completion is tracked by the boolean restore flag instead.
        super(context, MigrationUtils.MigrationFixCode.FC1, "",  false, false,
                VaultPrefs.getInstance().PHOTOS_MIGRATION_RESTORE_OLD_PHOTOS);

        photosRepository = new PhotosRepository();
        // Only run() changes this, and it only ever sets it to true.
        failedToInsertToRoomDB = false;
    }

    @Override
    public void run() {
        LegacyDatabaseManager legacyDatabaseManager = LegacyDatabaseManager.getDatabaseManager(mContext);
        SQLiteDatabase db = legacyDatabaseManager.getReadableDatabase();

        // No selection, grouping or ordering is passed, so every row is read in the database's
        // default order.
        Cursor cursor = db.query("files",
                new String[] {
                        "_id",
                        "path",
                        "preview_path",
                        "type",
                        "timestamp",
                        "name"
                }, null, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // moveToFirst has just put the position at 0, so this equals the row count. For
                // example, 40 rows gives 40.
                int photosToRestore = cursor.getCount() - cursor.getPosition();
                MPRLog.i("MyVault", mFixCode + ": trying to restore " + photosToRestore + " items");
                do {
                    //get str id
                    String photoIdStr = cursor.getString(cursor
                            .getColumnIndexOrThrow("_id"));
                    String photoPathStr = cursor.getString(cursor
                            .getColumnIndexOrThrow("path"));
                    String photoThumbnailStr = cursor.getString(cursor
                            .getColumnIndexOrThrow("preview_path"));
                    int photoMediaType = cursor.getInt(cursor
                            .getColumnIndexOrThrow("type"));
                    long photoTimestamp = cursor.getLong(cursor
                            .getColumnIndexOrThrow("timestamp"));
                    String photoOriginalPathStr = cursor.getString(cursor
                            .getColumnIndexOrThrow("name"));

                    // check if already restore files
                    PhotoEntity photoEntity = photosRepository.getPhoto(photoIdStr);
                    // in case fix already  run and crashed - not suppose to insert the item in the 2nd time
                    if (photoEntity != null) {
                        MPRLog.i("MyVault", mFixCode  + ": already restored this item " + cursor.getPosition());
                        // In a do-while, continue jumps to the moveToNext condition, so a skipped
                        // row still advances the cursor and is not counted as a failure.
                        continue;
                    }
                    photoEntity = new PhotoEntity();

                    //set data to photo entity fields
                    if (!TextUtils.isEmpty(photoIdStr)) {
                        photoEntity.setOldDBID(photoIdStr);
                    }
                    if (!TextUtils.isEmpty(photoPathStr)) {
                        photoEntity.setPath(photoPathStr);
                    }
                    if (!TextUtils.isEmpty(photoOriginalPathStr)) {
                        photoEntity.setOriginalPath(photoOriginalPathStr);
                    }
                    if (!TextUtils.isEmpty(photoThumbnailStr)) {
                        photoEntity.setThumbnailPath(photoThumbnailStr);
                    }
                    switch (photoMediaType) {
                        case LEGACY_MEDIA_TYPE_PHOTO:
                            photoEntity.setMediaType(PhotoEntity.MediaType.IMAGE);
                            break;
                        case LEGACY_MEDIA_TYPE_VIDEOS:
                            photoEntity.setMediaType(PhotoEntity.MediaType.VIDEO);
                            break;
                    }
                    photoEntity.setTimestamp(photoTimestamp);

                    //add photo to DB
                    long photoId = photosRepository.insertPhoto(photoEntity);
                    // Any id above 0 counts as a successful insert. Otherwise the failure flag is
                    // set, and the loop still moves on to the remaining rows.
                    if (photoId > 0) {
                        MPRLog.i("MyVault", mFixCode  + ": successfully restore " + cursor.getPosition() + " item");
                    } else {
                        //if failed to insert mediaFile to RoomDB
                        failedToInsertToRoomDB = true;
                        MPRLog.e("MyVault", mFixCode  + ": failed to restore " + cursor.getPosition() + " item");
                    }
                } while (cursor.moveToNext());

                //in case all photos succeeded to insert to RoomDB set the photos migration flag to true,
                // and in case crashed in the first run , will run again
                if (!failedToInsertToRoomDB) {
                    // The reported count is getCount, which includes rows skipped because they
                    // were already restored.
                    VaultPrefs.getInstance().PHOTOS_MIGRATION_RESTORE_OLD_PHOTOS.set(true);
                    MPRLog.i("MyVault", mFixCode  + ": the migration process has been successfully completed, " + cursor.getCount() + " items have been restored");
                }
                else{
                    MPRLog.w("MyVault", mFixCode  + ": the migration process did'nt end successfully, some items failed to enter database");
                }

            } else {
                emptyTable();
            }
            // The cursor is closed only on this branch, after the row loop and the flag decision.
            cursor.close();
        } else {
            emptyTable();
        }
    }

    /**
     * Used when the cursor is null or has no rows. With nothing to copy, the migration is marked
     * as done.
     */
    private void emptyTable() {
        MPRLog.i("MyVault", mFixCode  + ": no items found to restore");
        VaultPrefs.getInstance().PHOTOS_MIGRATION_RESTORE_OLD_PHOTOS.set(true);
    }

}
