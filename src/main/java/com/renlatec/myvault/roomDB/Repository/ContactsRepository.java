/*
 * Wraps the contacts DAO taken from the VaultDB singleton and forwards each call straight to it,
 * with no caching, threading or checks added. The LiveData methods give observable results that
 * update as the table changes. The plain-return methods hand the DAO result directly to the
 * calling thread: single lookups, the full list, counts, writes and the cursor.
 */
package com.renlatec.myvault.roomDB.Repository;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.renlatec.myvault.roomDB.Dao.ContactsDao;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.VaultDB;

import java.util.List;

public class ContactsRepository {
    private final ContactsDao mContactDao;

    /**
     * The DAO is fetched once here and reused by every method, so VaultDB.getDatabase() must
     * already be usable when a repository is built.
     */
    public ContactsRepository() {
        mContactDao = VaultDB.getDatabase().getContactDao();
    }

    public LiveData<ContactEntity> getContact(long id) {
        return mContactDao.getContact(id);
    }

    public ContactEntity getContact(String filePath) {
        return mContactDao.getContact(filePath);
    }

    public ContactEntity getContactByOldDBID(String oldDBID) {
        return mContactDao.getContactByOldDBID(oldDBID);
    }

    public LiveData<List<ContactEntity>> getContactList() {
        return mContactDao.getContacts();
    }

    public List<ContactEntity> getContactSynchronized() {
        return mContactDao.getContactsSynchronized();
    }

    public long insertContact(ContactEntity file) {
        return mContactDao.insert(file);
    }

    public int deleteContact(ContactEntity file) {
        return mContactDao.deleteContact(file);
    }

    public int updateContact(ContactEntity _contact) {
        return mContactDao.updateContact(_contact);
    }

    public int getRowCount() {
        return mContactDao.rowCount();
    }

    public LiveData<Integer> getRowCountObservable() {
        return mContactDao.rowCountObservable();
    }

    /**
     * The caller owns the returned Cursor and must close it when finished.
     */
    public Cursor getContactsCursor() {
        return mContactDao.getContactsCursor();
    }

}
