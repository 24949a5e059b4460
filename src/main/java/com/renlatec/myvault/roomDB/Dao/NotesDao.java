/*
 * Declares the reads and writes on the `notes` table. Room builds the implementation. The LiveData
 * methods emit again when the table changes, and the other methods run once on the caller's
 * thread.
 */
package com.renlatec.myvault.roomDB.Dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.renlatec.myvault.roomDB.Entity.NoteEntity;

import java.util.List;

@Dao
public interface NotesDao {

    /**
     * REPLACE overwrites a conflicting row instead of failing, and the written row's id is
     * returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(NoteEntity note);

    /**
     * Returns one row id per note, in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long[] insert(List<NoteEntity> notes);

    @Delete
    int deleteNote(NoteEntity note);

    @Query("SELECT * FROM notes")
    LiveData<List<NoteEntity>> getNotes();

    @Query("SELECT * FROM notes")
    List<NoteEntity> getNotesSynchronized();

    /**
     * The id lookup is observable; the legacy-id (old_db_id) lookup below returns once, on the calling thread.
     */
    @Query("SELECT * FROM notes WHERE _id= :id")
    LiveData<NoteEntity> getNote(long id);

    @Query("SELECT * FROM notes WHERE old_db_id= :oldDBID")
    NoteEntity getNote(String oldDBID);

    @Update
    int updateNote(NoteEntity note);

    @Query("SELECT COUNT(*) FROM notes")
    LiveData<Integer> rowCountObservable();

    @Query("SELECT COUNT(*) FROM notes")
    int rowCount();


}
