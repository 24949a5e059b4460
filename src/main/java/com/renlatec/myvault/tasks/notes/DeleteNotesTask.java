/*
 * Deletes a caller-supplied list of notes one at a time through NotesRepository, then reports one
 * outcome to the RunnableCallback. Before each deletion it calls addingWaitBlock and passes the
 * item index and list size to VaultManager for the Notes component. The loop stops early once
 * isInterrupted returns true.
 */
package com.renlatec.myvault.tasks.notes;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;
import com.renlatec.myvault.roomDB.Repository.NotesRepository;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;

import java.util.List;

public class DeleteNotesTask extends VaultRunnable {

    private List<NoteEntity>    notes;
    private RunnableCallback    mCallback;
    private NotesRepository     mNotesRepository;

    public DeleteNotesTask(List<NoteEntity> mNotes, RunnableCallback callback) {
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.DELETE_NOTES));
        notes = mNotes;
        mCallback = callback;
        mNotesRepository = new NotesRepository();
    }


    @Override
    public void run() {
        MPRLog.i("MyVault", "DeleteNotesTask: run(): ");

        // Starts true, so a null list or an interrupt before the first item still ends in
        // onSuccess. Only a zero row count from deleteNote flips it.
        boolean success = true;

        // Handle selected notes
        int index = 0;
        if ( notes != null ){

            for (; index < notes.size() && !isInterrupted(); index++){
                addingWaitBlock();

                VaultManager.getInstance().updateCurrentItem(VaultUIManager.Component.Notes, index, notes.size());

                NoteEntity note = notes.get(index);
                long deletedNotes = mNotesRepository.deleteNote(note);

                // A zero result marks the whole run as failed, but the loop keeps going. With
                // three notes where only the second returns 0, the other two are still deleted and
                // onError follows.
                if ( deletedNotes == 0 ){
                    MPRLog.e("MyVault", "DeleteNotesTask: run(): failed to delete note " + note.getTitle());

                    success = false;

                }
            }

        }

        if ( mCallback != null ){

            if ( success  ){

                // Success
                mCallback.onSuccess();

            } else {

                // Fail
                mCallback.onError("");
            }

        }
    }
}
