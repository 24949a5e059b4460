/*
 * Loads every stored note synchronously, then for each one calls notifyCurrentItem, decrypts it
 * through NotesManager and writes a text file into the notes storage directory. Progress is
 * notified before the item is processed, so the count advances even for a note that then fails.
 * The loop ends early once isInterrupted returns true.
 */
package com.renlatec.myvault.tasks.notes;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.managers.NotesManager;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;
import com.renlatec.myvault.roomDB.Repository.NotesRepository;
import com.renlatec.myvault.tasks.ProgressCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.FileUtils;
import com.renlatec.myvault.utils.NoteUtils;

import java.io.File;
import java.util.List;

public class ExportNotesTask extends VaultRunnable {

    /**
     * Assigned only inside run, so it stays null until the task has run.
     */
    private List<NoteEntity> mNotes;
    private ProgressCallback mCallback;
    private NotesRepository mNotesRepository;

    public ExportNotesTask(ProgressCallback progressCallback){
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.EXPORT_NOTES));
        mCallback = progressCallback;
        mNotesRepository = new NotesRepository();
    }

    @Override
    public void run() {
        MPRLog.i("MyVault","ExportNotesTask: run(): ");

        mNotes = mNotesRepository.getNotesSynchronized();
        if ( mNotes != null && !mNotes.isEmpty() ){

            NotesManager manager = NotesManager.getInstance();

            int index = 0;
            File notesStoragePath = FileUtils.getNotesStorageDirectory();
            for (; index < mNotes.size() && !isInterrupted(); index++){

                if ( mCallback != null ){
                    mCallback.notifyCurrentItem();
                }

                // Each note has its own try, so a decrypt or write exception is logged and the
                // next note is still exported.
                try {

                    NoteEntity note = mNotes.get(index);
                    manager.decryptNote(note);

                    NoteUtils.createTextFile(AppContext.get(), note, notesStoragePath.getAbsolutePath());

                } catch (Exception e){
                    MPRLog.e("MyVault","ExportNotesTask: run(): ", e);
                }
            }

        } else {
            MPRLog.i("MyVault","ExportNotesTask: run(): empty list");
        }
    }

    /**
     * Reads the list cached by run. Called before run has loaded it, or when the store is empty,
     * it returns 0.
     */
    public int totalNotesInDB() {
        return (mNotes == null || mNotes.isEmpty())? 0 : mNotes.size();
    }
}
