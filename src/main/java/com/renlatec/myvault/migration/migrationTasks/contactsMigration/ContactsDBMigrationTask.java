/*
 * Copies each legacy contacts row into the Room contacts store, then marks the contacts restore
 * preference as done. run reads first and last name, one phone number and one email per row, and
 * skips rows whose legacy id is already present. The single number and email are each wrapped in a
 * one-element PhoneEmailField list with the default type and label from PhoneTableWrapper or
 * EmailTableWrapper. A failed insert sets failedToInsertToRoomDB and keeps the preference unset.
 * An empty table or a null cursor goes to emptyTable, which sets the preference at once.
 */
package com.renlatec.myvault.migration.migrationTasks.contactsMigration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.legacyDb.LegacyDatabaseManager;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.migrationTasks.RunnableTask;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.EmailTableWrapper;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.PhoneTableWrapper;
import com.renlatec.myvault.roomDB.Repository.ContactsRepository;
import com.renlatec.myvault.roomDB.TypeConverters.PhoneEmailField;

import java.util.ArrayList;

/*
 * The purpose of this task to restore all the contacts that are stored in the previous database
 *
 */
public class ContactsDBMigrationTask extends RunnableTask implements Runnable
{
    /**
     * Provides the lookup by legacy id and the insert; created once in the constructor.
     */
    private ContactsRepository contactsRepository;

    /**
     * Set by any non-positive insert result and never reset; read once after the loop to decide
     * whether the task is recorded as complete.
     */
    private boolean failedToInsertToRoomDB = false;

    public ContactsDBMigrationTask(Context context)
    {
        // Fix code FC8 with an empty fix version, no cipher key and no storage permissions; the
        // boolean preference passed last is the one this task sets on completion.
        super(context, MigrationUtils.MigrationFixCode.FC8, "", false, false, VaultPrefs.getInstance().CONTACTS_MIGRATION_RESTORE_OLD_CONTACTS);
        contactsRepository = new ContactsRepository();
    }

    public void run()
    {
        //Getting instance of our old database in order to extract all the contacts
        String[] allColumns = {"_id", "f_name", "l_name",
                "number", "email"};

        SQLiteDatabase database = LegacyDatabaseManager.getDatabaseManager(mContext).getReadableDatabase();
        // Unfiltered and unordered query, so every legacy contact is read in SQLite's own order.
        Cursor cursor = database.query("contacts", allColumns, null,
                null, null, null, null);
        if (cursor != null)
        {
            // No rows means moveToFirst fails, and the else branch marks the task done without
            // entering the loop.
            if (cursor.moveToFirst())
            {
                // Position is 0 after moveToFirst, so remaining is simply the row count, for
                // example 30 for 30 contacts.
                int remaining = cursor.getCount() - cursor.getPosition();

                MPRLog.i("MyVault", mFixCode + ": " + " trying to restore " + remaining + " items");

                do {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    String fName = cursor.getString(cursor.getColumnIndexOrThrow("f_name"));
                    String lName = cursor.getString(cursor.getColumnIndexOrThrow("l_name"));
                    String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                    String email = cursor.getString(cursor.getColumnIndexOrThrow("email"));

                    // The lookup is by legacy id, so rows copied on an earlier pass are skipped
                    // and not inserted twice; continue still leads to moveToNext through the while
                    // condition.
                    ContactEntity contactEntity = contactsRepository.getContactByOldDBID(id);
                    if (contactEntity != null)
                    {
                        MPRLog.i("MyVault",
                                mFixCode + ": already restored this item " + cursor.getPosition());
                        continue;
                    }

                    contactEntity = new ContactEntity();
                    // Each column is copied only when TextUtils.isEmpty is false, which means it
                    // is neither null nor "".
                    if (!TextUtils.isEmpty(id))
                    {
                        contactEntity.setOldDBID(id);
                    }
                    if (!TextUtils.isEmpty(fName))
                    {
                        contactEntity.setFirstName(fName);
                    }
                    if (!TextUtils.isEmpty(lName))
                    {
                        contactEntity.setLastName(lName);
                    }
                    // The legacy row holds at most one number, so the phone list gets exactly one
                    // entry, stored under the default phone type.
                    if (!TextUtils.isEmpty(number))
                    {
                        PhoneEmailField phoneField = new PhoneEmailField();
                        phoneField.setDbType(PhoneTableWrapper.getInstance().getDefaultType());
                        phoneField.setFieldValue(number);
                        // The old label is the default label read from the context, since the
                        // legacy row carries no label of its own.
                        phoneField.setOldLabel(PhoneTableWrapper.getInstance().getDefaultLabel(mContext));

                        ArrayList<PhoneEmailField> phones = new ArrayList<>();
                        phones.add(phoneField);

                        contactEntity.setPhoneList(phones);
                    }
                    // The email is handled the same way as the phone: a one-element list built
                    // from the default email type and label.
                    if (!TextUtils.isEmpty(email))
                    {
                        PhoneEmailField emailField = new PhoneEmailField();
                        emailField.setDbType(EmailTableWrapper.getInstance().getDefaultType());
                        emailField.setFieldValue(email);
                        emailField.setOldLabel(EmailTableWrapper.getInstance().getDefaultLabel(mContext));

                        // This list holds the email entry, even though the variable has the same
                        // name as the phone list above.
                        ArrayList<PhoneEmailField> phones = new ArrayList<>();
                        phones.add(emailField);

                        contactEntity.setEmailList(phones);
                    }

                    long resultId = contactsRepository.insertContact(contactEntity);
                    // A positive id is success; anything else flags a failure, and the loop keeps
                    // going so later rows are still tried.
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
                    VaultPrefs.getInstance().CONTACTS_MIGRATION_RESTORE_OLD_CONTACTS.set(true);

                    // This count is the cursor's total, which includes rows skipped as already
                    // present.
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
     * Covers both the null-cursor and the no-rows paths by marking the contacts restore as
     * finished.
     */
    private void emptyTable()
    {
        MPRLog.i("MyVault", mFixCode + ": no items found to restore");
        //Save the flag so that we won't enter this methods again
        VaultPrefs.getInstance().CONTACTS_MIGRATION_RESTORE_OLD_CONTACTS.set(true);
    }
}
