/*
 * Copies every row of the legacy notes table into the Room notes store, one NoteEntity per row,
 * then marks the notes restore preference as done. run reads the rows through a cursor on the
 * legacy readable database, skips any row whose legacy id already has a note, and builds and
 * inserts the rest. Any failed insert sets failedToInsertToRoomDB. The preference is written only
 * when no insert failed or when there are no rows, so a failed pass leaves it unset and a later
 * pass can retry.
 */
package com.renlatec.myvault.migration.migrationTasks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.legacyDb.LegacyDatabaseManager;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;
import com.renlatec.myvault.roomDB.Repository.NotesRepository;

/*
 * The purpose of this task to restore all the notes that are stored in the previous database
 *
 */
public class NotesDBMigrationTask extends RunnableTask implements Runnable
{
    /**
     * Room-side store, created in the constructor; run uses it both to find notes already copied
     * and to insert new ones.
     */
    private NotesRepository notesRepository;

    /**
     * Becomes true when any insert returns a non-positive id and is never cleared; after the loop
     * it decides whether the done flag is written.
     */
    private boolean failedToInsertToRoomDB = false;

    public NotesDBMigrationTask(Context context)
    {
        // Arguments in order: context, fix code FC9, an empty fix version, no cipher key needed,
        // no storage permissions needed, and the preference this task sets to true once it is
        // finished.
        super(context, MigrationUtils.MigrationFixCode.FC9, "", false, false, VaultPrefs.getInstance().NOTES_MIGRATION_RESTORE_OLD_NOTES);
        notesRepository = new NotesRepository();
    }

    @Override
    public void run()
    {
        //Getting instance of our old database in order to extract all the notes
        String[] allColumns = {"_id", "title", "description", "timestamp"};
        SQLiteDatabase database = LegacyDatabaseManager.getDatabaseManager(mContext).getReadableDatabase();
        // No selection, grouping or ordering, so every legacy note comes back in whatever order
        // SQLite returns it.
        Cursor cursor = database.query("notes", allColumns, null,
                null, null, null, null);
        if (cursor != null)
        {
            // moveToFirst is false for an empty result; that case goes to emptyTable, so an empty
            // legacy table still counts as finished.
            if (cursor.moveToFirst())
            {
                // Position is 0 right after moveToFirst, so this equals the row count: with 12
                // rows it logs 12.
                int remaining = cursor.getCount() - cursor.getPosition() ;

                MPRLog.i("MyVault", mFixCode + ": trying to restore " + remaining + " items");

                do {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                    long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                    // Duplicate check against the legacy _id, which lets a retried pass skip rows
                    // copied before; continue inside a do-while jumps to moveToNext, so the loop
                    // still advances.
                    NoteEntity noteEntity = notesRepository.getNote(id);
                    if (noteEntity != null)
                    {
                        MPRLog.i("MyVault",
                                mFixCode + ": already restored this item " + cursor.getPosition());
                        continue;
                    }

                    noteEntity = new NoteEntity();
                    // TextUtils.isEmpty is true for both null and "", so null or blank columns
                    // leave the entity's default value.
                    if (!TextUtils.isEmpty(id))
                    {
                        noteEntity.setOldDBID(id);
                    }
                    if (!TextUtils.isEmpty(title))
                    {
                        noteEntity.setTitle(title);
                    }
                    if (!TextUtils.isEmpty(description))
                    {
                        noteEntity.setDescription(description);
                    }
                    // The legacy row has a single timestamp, so it is used as both the creation
                    // and the update time.
                    noteEntity.setTimestamp(timestamp);
                    noteEntity.setUpdateTimestamp(timestamp);
                    long resultId = notesRepository.insertNote(noteEntity);
                    // Only a positive id counts as success; 0 or a negative value sets the failure
                    // flag, but the loop goes on with the remaining rows.
                    if (resultId > 0)
                    {
                        MPRLog.i("MyVault",
                                mFixCode + ": successfully restore " + cursor.getPosition() + " item");
                    } else
                    {
                        //We had an issue inserting the new items
                        failedToInsertToRoomDB = true;
                        MPRLog.e("MyVault",
                                mFixCode + ": failed to restore " + cursor.getPosition() + " item");
                    }
                } while (cursor.moveToNext());

                //All items inserted without a problem
                if (!failedToInsertToRoomDB)
                {
                    //Save the flag so that we won't enter this methods again
                    VaultPrefs.getInstance().NOTES_MIGRATION_RESTORE_OLD_NOTES.set(true);

                    // getCount is the full row count, which includes rows skipped as already
                    // restored.
                    MPRLog.i("MyVault",
                            mFixCode
                                    + ": the migration process has been successfully completed, " +
                                    cursor.getCount()
                                    + " items have been restored");
                } else
                {
                    MPRLog.w("MyVault", mFixCode
                            + ": the migration process did'nt end successfully, some items failed to enter database");
                }
            } else
            {
                emptyTable();
            }
            cursor.close();
        } else
        {
            emptyTable();
        }
    }

    /**
     * Reached for a null cursor or a table with no rows; with nothing to copy, the restore is
     * marked done.
     */
    private void emptyTable()
    {
        MPRLog.i("MyVault", mFixCode + ": no items found to restore");
        //Save the flag so that we won't enter this methods again
        VaultPrefs.getInstance().NOTES_MIGRATION_RESTORE_OLD_NOTES.set(true);
    }
}
