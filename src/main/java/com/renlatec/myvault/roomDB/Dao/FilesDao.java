package com.renlatec.myvault.roomDB.Dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.renlatec.myvault.roomDB.Entity.FileEntity;

import java.util.List;

/**
 * Work as Data Access Object For Files Table.*/

@Dao
public interface FilesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(FileEntity mFile);

    @Delete
    int deleteFile(FileEntity mFile);

    @Update
    int updateFile(FileEntity mFile);

    @Query("SELECT * from files")
    LiveData<List<FileEntity>> getFiles();

    @Query("SELECT * from files")
    List<FileEntity> getFilesSynchronized();

    @Query("SELECT COUNT(*) FROM files")
    int rowCount();

    @Query("SELECT COUNT(*) FROM files")
    LiveData<Integer> rowCountObservable();

    /**
     * Only rows with is_pinned = 1 and a nonzero pin timestamp are returned, most recently pinned
     * first. A pinned row whose timestamp is 0 is left out.
     */
    @Query("SELECT * from files where is_pinned = 1 and is_pinned_timestamp <> 0 ORDER BY is_pinned_timestamp DESC")
    List<FileEntity> getPinnedFiles();
}
