/*
 * Copies every row of the legacy passwords table into the Room passwords store, then marks the
 * passwords restore preference as done. run iterates a cursor over five legacy columns and skips
 * rows whose legacy id already has a password. For the remaining rows, buildPassword maps the
 * columns onto a PasswordEntity, which run then inserts. A failed insert sets
 * failedToInsertToRoomDB and leaves the preference unset. An empty table or a null cursor goes
 * through emptyTable, which sets the preference straight away.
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
import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.roomDB.Repository.PasswordsRepository;

/*
 * The purpose of this task to restore all the passwords that are stored in the previous database
 *
 */
public class PasswordsDBMigrationTask extends RunnableTask implements Runnable
{
    /**
     * Used for the already-restored lookup and for each insert; one instance lives for the life of
     * the task.
     */
    private PasswordsRepository passwordsRepository;

    /**
     * Stays true once any insert in this object has failed; only when it is false is the done flag
     * written.
     */
    private boolean failedToInsertToRoomDB = false;

    public PasswordsDBMigrationTask(Context context)
    {
        // Fix code FC7, an empty fix version, and neither cipher key nor storage permissions; the
        // last argument is the boolean preference set when the copy is complete.
        super(context, MigrationUtils.MigrationFixCode.FC7, "", false, false, VaultPrefs.getInstance().PASSWORDS_MIGRATION_RESTORE_OLD_PASSWORDS);
        passwordsRepository = new PasswordsRepository();
    }

    @Override
    public void run()
    {
        //Getting instance of our old database in order to extract all the passwords
        SQLiteDatabase database = LegacyDatabaseManager.getDatabaseManager(mContext).getReadableDatabase();
        // Each name here must exist in the legacy table: getColumnIndexOrThrow below throws
        // IllegalArgumentException for a missing column.
        String[] allColumns = {"_id", "title", "username",
                "password", "website"};
        Cursor cursor = database.query("passwords", allColumns, null,
                null, null, null, null);
        if (cursor != null)
        {
            // A false result means zero rows, so the loop is never entered and emptyTable marks
            // the task finished.
            if (cursor.moveToFirst())
            {
                // Right after moveToFirst the position is 0, so for 7 rows this logs 7.
                int remaining = cursor.getCount() - cursor.getPosition() ;

                MPRLog.i("MyVault", mFixCode + ": " + " trying to restore " + remaining + " items");

                do {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
                    String password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
                    String webUrl = cursor.getString(cursor.getColumnIndexOrThrow("website"));
                    // A hit means an earlier pass already copied this legacy id; continue goes to
                    // the while condition, so the cursor still moves on.
                    PasswordEntity passwordEntity = passwordsRepository.getPassword(id);
                    if (passwordEntity != null)
                    {
                        MPRLog.i("MyVault",
                                mFixCode + ": already restored this item " + cursor.getPosition());
                        continue;
                    }
                    // Columns that are null or empty are left unset on the entity rather than
                    // copied as empty values.
                    passwordEntity = buildPassword(id, title, username, password, webUrl);
                    long resultId = passwordsRepository.insertPassword(passwordEntity);
                    // Any result of 0 or below is treated as a failed insert; the row is logged
                    // and the loop carries on, so one bad row does not stop the others.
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
                    VaultPrefs.getInstance().PASSWORDS_MIGRATION_RESTORE_OLD_PASSWORDS.set(true);

                    // The count logged is every cursor row, including rows skipped because they
                    // were already present.
                    MPRLog.i("MyVault",
                            mFixCode
                                    + ": the migration process has been successfully completed, " +
                                    cursor.getCount()
                                    + " items have been restored");
                } else
                {
                    // Unlike the notes and contacts tasks, this outcome is logged at error level;
                    // the preference stays unset.
                    MPRLog.e("MyVault", mFixCode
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
     * Creates a fresh PasswordEntity and copies over only the non-empty strings, so a row whose
     * legacy values are null or blank yields an entity with those fields at their defaults; webUrl
     * is stored through setWebUrl.
     */
    private PasswordEntity buildPassword(String oldDBID, String title, String username, String password, String
            webUrl)
    {
        PasswordEntity passwordEntity = new PasswordEntity();
        // TextUtils.isEmpty covers null as well as "", so no null check is needed before each
        // setter.
        if (!TextUtils.isEmpty(oldDBID))
        {
            passwordEntity.setOldDBID(oldDBID);
        }
        if (!TextUtils.isEmpty(title))
        {
            passwordEntity.setTitle(title);
        }
        if (!TextUtils.isEmpty(username))
        {
            passwordEntity.setUserName(username);
        }
        if (!TextUtils.isEmpty(password))
        {
            passwordEntity.setPassword(password);
        }
        if (!TextUtils.isEmpty(webUrl))
        {
            passwordEntity.setWebUrl(webUrl);
        }

        return passwordEntity;
    }

    /**
     * Shared by the null-cursor and no-rows paths: nothing to restore, so the passwords restore is
     * flagged as finished.
     */
    private void emptyTable()
    {
        MPRLog.i("MyVault", mFixCode + ": no items found to restore");
        //Save the flag so that we won't enter this methods again
        VaultPrefs.getInstance().PASSWORDS_MIGRATION_RESTORE_OLD_PASSWORDS.set(true);
    }
}
