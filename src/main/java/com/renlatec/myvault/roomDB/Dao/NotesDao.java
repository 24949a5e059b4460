package com.renlatec.myvault.roomDB.Dao;

import androidx.lifecycle.LiveData;

import com.renlatec.myvault.roomDB.Entity.NoteEntity;

import java.util.List;

public interface NotesDao {

    long insert(NoteEntity note);

    Long[] insert(List<NoteEntity> notes);

    int deleteNote(NoteEntity note);

    LiveData<List<NoteEntity>> getNotes();

    List<NoteEntity> getNotesSynchronized();

    /**
     * The id lookup is observable; the title lookup below returns once, on the calling thread.
     */
    LiveData<NoteEntity> getNote(long id);

    NoteEntity getNote(String title);

    int updateNote(NoteEntity note);

    LiveData<Integer> rowCountObservable();

    int rowCount();


}
