/*
 * Declares the file-table operations: single-row insert, delete and update, newest-first listings
 * by timestamp as observable or blocking lists, row counts, and a pinned-only listing.
 */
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
    /**
     * On a conflict, the existing row is replaced. Returns the inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(FileEntity mFile);

    @Delete
    int deleteFile(FileEntity mFile);

    @Update
    int updateFile(FileEntity mFile);

    /**
     * Newest first by timestamp. The observable form recomputes when the files table changes.
     */
    @Query("SELECT * from files ORDER BY timestamp DESC")
    LiveData<List<FileEntity>> getFiles();

    @Query("SELECT * from files ORDER BY timestamp DESC")
    List<FileEntity> getFilesSynchronized();

    @Query("SELECT COUNT(*) FROM files")
    int rowCount();

    @Query("SELECT COUNT(*) FROM files")
    LiveData<Integer> rowCountObservable();

    /**
     * Only rows with a nonzero pin timestamp are returned, most recently pinned first.
     */
    @Query("SELECT * from files WHERE pinned_timestamp != 0 ORDER BY pinned_timestamp DESC")
    List<FileEntity> getPinnedFiles();
}
