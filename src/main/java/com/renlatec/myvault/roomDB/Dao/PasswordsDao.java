package com.renlatec.myvault.roomDB.Dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.renlatec.myvault.roomDB.Entity.PasswordEntity;

import java.util.List;

/**
 * Work as Data Access Object For Passwords Table.
 */
@Dao
public interface PasswordsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(PasswordEntity password);

    @Delete
    int deletePassword(PasswordEntity password);

    @Update
    int updatePassword(PasswordEntity password);

    @Query("SELECT * FROM passwords")
    LiveData<List<PasswordEntity>> getPasswords();

    @Query("SELECT * FROM passwords")
    List<PasswordEntity> getPasswordsSynchronized();

    @Query("SELECT * FROM passwords WHERE _id= :id")
    LiveData<PasswordEntity> getPassword(long id);

    /**
     * Looks a password up by the id it had in the legacy database (old_db_id).
     */
    @Query("SELECT * FROM passwords WHERE old_db_id= :oldDBID")
    PasswordEntity getPassword(String oldDBID);

    @Query("SELECT * FROM passwords WHERE recently_used_timestamp != 0 ORDER BY recently_used_timestamp DESC")
    LiveData<List<PasswordEntity>> getRecentlyUsedPasswords();

    @Query("SELECT COUNT(*) FROM passwords")
    int rowCount();

    @Query("SELECT COUNT(*) FROM passwords")
    LiveData<Integer> rowCountObservable();
}
