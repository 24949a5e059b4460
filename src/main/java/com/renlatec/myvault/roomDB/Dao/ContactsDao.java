/*
 * Declares the contact-table operations: single-row insert, delete and update, whole-table reads
 * returned as observable, blocking or raw-cursor results, lookups by row id or legacy id, and row
 * counts.
 */
package com.renlatec.myvault.roomDB.Dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.renlatec.myvault.roomDB.Entity.ContactEntity;

import java.util.List;

@Dao
public interface ContactsDao {
    /**
     * Uses the replace strategy, so an existing row that conflicts is removed before the new one
     * is written. Returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ContactEntity mContact);

    @Delete
    int deleteContact(ContactEntity mContact);

    @Update
    int updateContact(ContactEntity mContact);

    @Query("SELECT * FROM contacts")
    LiveData<List<ContactEntity>> getContacts();

    @Query("SELECT * FROM contacts")
    List<ContactEntity> getContactsSynchronized();

    @Query("SELECT * FROM contacts")
    Cursor getContactsCursor();

    /**
     * The observable form takes a numeric id. The blocking overload below takes the same id as a
     * string.
     */
    @Query("SELECT * FROM contacts WHERE _id= :contactId")
    LiveData<ContactEntity> getContact(long contactId);

    @Query("SELECT * FROM contacts WHERE _id= :contactId")
    ContactEntity getContact(String contactId);

    /**
     * Looks a contact up by the id it had in the legacy database (old_db_id).
     */
    @Query("SELECT * FROM contacts WHERE old_db_id= :oldDBID")
    ContactEntity getContactByOldDBID(String oldDBID);

    @Query("SELECT COUNT(*) FROM contacts")
    int rowCount();

    @Query("SELECT COUNT(*) FROM contacts")
    LiveData<Integer> rowCountObservable();
}
