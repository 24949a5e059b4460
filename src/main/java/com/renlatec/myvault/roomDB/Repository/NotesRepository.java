/*
 * Forwards note reads, writes and counts to the notes DAO held from VaultDB, without altering
 * arguments or results. Observers use the LiveData forms: by id, the full list and the count. The
 * synchronous list, the string-keyed lookup, insert, update, delete and rowCount run and return on
 * the caller's own thread, because nothing here switches threads.
 */
package com.renlatec.myvault.roomDB.Repository;

import androidx.lifecycle.LiveData;

import com.renlatec.myvault.roomDB.Dao.NotesDao;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;
import com.renlatec.myvault.roomDB.VaultDB;

import java.util.List;

public class NotesRepository {
    private final NotesDao mNotesDao;

    public NotesRepository() {
        mNotesDao = VaultDB.getDatabase().getNotesDao();
    }

    /**
     * The overloads differ in more than key type: the id form is observed asynchronously, and the
     * legacy-id (old_db_id) form blocks the caller.
     */
    public LiveData<NoteEntity> getNote(long id) {
        return mNotesDao.getNote(id);
    }

    public NoteEntity getNote(String filePath) {
        return mNotesDao.getNote(filePath);
    }

    public LiveData<List<NoteEntity>> getNotes() {
        return mNotesDao.getNotes();
    }

    public List<NoteEntity> getNotesSynchronized() {
        return mNotesDao.getNotesSynchronized();
    }

    /**
     * Insert, update and delete pass the entity exactly as given; nothing here validates it first.
     */
    public long insertNote(NoteEntity file) {
        return mNotesDao.insert(file);
    }

    public int deleteNote(NoteEntity file) {
        return mNotesDao.deleteNote(file);
    }

    public int updateNote(NoteEntity _contact) {
        return mNotesDao.updateNote(_contact);
    }

    public int getRowCount() {
        return mNotesDao.rowCount();
    }

    public LiveData<Integer> getRowCountObservable() {
        return mNotesDao.rowCountObservable();
    }

}
