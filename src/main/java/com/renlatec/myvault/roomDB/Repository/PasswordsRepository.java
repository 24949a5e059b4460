/*
 * Passes password-entry operations straight to the passwords DAO obtained from VaultDB when the
 * repository is built. Besides the usual lookups, lists, counts and writes, it exposes an
 * observable recently-used list. Which rows qualify for that list, and their order, is decided
 * entirely by the DAO query, not here.
 */
package com.renlatec.myvault.roomDB.Repository;

import androidx.lifecycle.LiveData;

import com.renlatec.myvault.roomDB.Dao.PasswordsDao;
import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.roomDB.VaultDB;

import java.util.List;

public class PasswordsRepository {
    private final PasswordsDao mPasswordsDao;

    public PasswordsRepository() {
        mPasswordsDao = VaultDB.getDatabase().getPasswordsDao();
    }

    public LiveData<PasswordEntity> getPassword(long id) {
        return mPasswordsDao.getPassword(id);
    }

    /**
     * Blocking lookup by the legacy database id (old_db_id); the LiveData overload takes an id.
     */
    public PasswordEntity getPassword(String filePath) {
        return mPasswordsDao.getPassword(filePath);
    }

    public LiveData<List<PasswordEntity>> getPasswords() {
        return mPasswordsDao.getPasswords();
    }

    public List<PasswordEntity> getPasswordsSynchronized() {
        return mPasswordsDao.getPasswordsSynchronized();
    }

    /**
     * Returns LiveData, so observers are notified again as the underlying rows change, rather than
     * receiving a one-off snapshot.
     */
    public LiveData<List<PasswordEntity>> getRecentlyUsedPasswords() {
        return mPasswordsDao.getRecentlyUsedPasswords();
    }

    public long insertPassword(PasswordEntity file) {
        return mPasswordsDao.insert(file);
    }

    public int deletePassword(PasswordEntity file) {
        return mPasswordsDao.deletePassword(file);
    }

    public int updatePassword(PasswordEntity _contact) {
        return mPasswordsDao.updatePassword(_contact);
    }

    /**
     * Returns one value now; use getRowCountObservable when the count must track later inserts and
     * deletes.
     */
    public int getRowCount() {
        return mPasswordsDao.rowCount();
    }

    public LiveData<Integer> getRowCountObservable() {
        return mPasswordsDao.rowCountObservable();
    }

}
