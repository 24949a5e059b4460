package com.renlatec.myvault.viewModels;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.analytics.preferences.AnalyticsPrefs;
import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.logic.EmailReminderPopupLogic;
import com.renlatec.myvault.managers.NotesManager;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.managers.MigrationManager;
import com.renlatec.myvault.models.Loader;
import com.renlatec.myvault.models.NoteItem;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;
import com.renlatec.myvault.roomDB.Repository.NotesRepository;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunningTaskManager;
import com.renlatec.myvault.tasks.notes.DeleteNotesTask;
import com.renlatec.myvault.threading.VaultExecutorHandler;
import com.renlatec.myvault.threading.VaultInterruptedTask;
import com.renlatec.myvault.threading.VaultInterruptedTaskExecutorHandler;
import com.renlatec.myvault.utils.NoteUtils;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.utils.VaultUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NotesViewModel extends ViewModel {

    private ViewModelExtensions mExtensions;
    private NotesRepository mNotesRepository;

    public NotesViewModel() {
        // Each ViewModel instance has its own extensions and repository.
        mExtensions = new ViewModelExtensions();
        mNotesRepository = new NotesRepository();
    }

    /**
     * This function will get all notes from notes entity table
     *
     * @return LiveData contains decrypted note Entities
     */
    private LiveData<List<NoteEntity>> getNotes() {
        MPRLog.i("MyVault", "NotesViewModel: getNotes(): get all notes from Room DB");

        final MediatorLiveData<List<NoteEntity>> notesMainLiveData = new MediatorLiveData<>();

        // get all notes from DB
        LiveData<List<NoteEntity>> notesLiveData = mNotesRepository.getNotes();

        // we want to decrypt each note if necessary in a worker thread
        notesMainLiveData.addSource(notesLiveData, (Observer<List<NoteEntity>>) (list) -> VaultExecutorHandler.getInstance().execute(() -> {

            if (list != null && !list.isEmpty()) {
                NotesManager instance = NotesManager.getInstance();

                for (int i = 0; i < list.size(); i++) {
                    try {
                        // Notes are decrypted in place. A note that fails to decrypt is logged and
                        // kept in the list as it is, and the loop goes on with the rest.
                        instance.decryptNote(list.get(i));
                    } catch (Exception e) {
                        MPRLog.e("MyVault", "NotesViewModel: getNotes(): failed to decrypt file ", e);
                    }
                }

                // Sorting happens only after every note has gone through decryption.
                instance.sortNotes(list);
            } else {
                MPRLog.i("MyVault", "NotesViewModel: getNotes(): no records found in note's table");
            }

            // A null or empty list is posted unchanged, so observers must handle both.
            notesMainLiveData.postValue(list);
        }));

        return notesMainLiveData;
    }

    public MediatorLiveData<List<NoteEntity>> getNotesMainScreen(AppCompatActivity activity) {
        MediatorLiveData<List<NoteEntity>> mainLiveData = new MediatorLiveData<>();

        // The notes source is attached only when the migration code is NONE; any other code shows
        // the loader for that code instead.
        mainLiveData.addSource(MigrationManager.getInstance().observeNotesMigration(), (Observer<MigrationUtils.MigrationFixCode>) (code) -> {
            if (code != MigrationUtils.MigrationFixCode.NONE) {
                VaultViewHelper.getInstance().displayLoader(activity, code);
            } else {
                // Each NONE emission attaches a new getNotes() source, and each one starts its own
                // Room query.
                mainLiveData.addSource(getNotes(), (notes) -> mainLiveData.postValue(notes));
            }
        });


        return mainLiveData;
    }

    /**
     * This function will get note from notes entity table
     *
     * @return LiveData contains decrypted note Entity
     */
    public LiveData<NoteEntity> getNote(long id) {
        MPRLog.i("MyVault", "NotesViewModel: getNote(): get note");

        // Transformations.map runs this on the main thread each time the note changes. A null note
        // passes through, and a note that fails to decrypt is returned as it is.
        return Transformations.map(mNotesRepository.getNote(id), (note) -> {
            if (note != null) {
                try {
                    NotesManager.getInstance().decryptNote(note);
                } catch (Exception e) {
                    MPRLog.e("MyVault", "NotesViewModel: getNote(): failed to decrypt note", e);
                }
            }

            return note;
        });
    }

    /**
     * This function will add new note to notes entity table
     *
     * @return MutableLiveData that will indicate if the insert action succeed or not.
     */
    public MutableLiveData<Long> insertNote(NoteEntity note) {
        MPRLog.i("MyVault", "NotesViewModel: insertNote(): insert new note to Room DB");

        final MutableLiveData<Long> insertLiveData = new MutableLiveData<>();

        VaultExecutorHandler.getInstance().execute(() -> {
            try {
                NoteEntity encryptedNote = NotesManager.getInstance().encryptNote(note);
                long results = mNotesRepository.insertNote(encryptedNote);

                // Zero or less counts as failure. The catch below posts 0L, so observers can treat
                // every value <= 0 as a failed insert.
                if (results <= 0) {
                    MPRLog.e("MyVault", "NotesViewModel: insertNote(): failed to insert note " + note.getTitle());
                } else {
                    // The email reminder logic is told only about inserts that succeeded.
                    EmailReminderPopupLogic.INSTANCE.onVaultItemsAdded();
                }

                insertLiveData.postValue(results);
            } catch (Exception e) {
                MPRLog.e("MyVault", "NotesViewModel: insertNote(): Failed to encrypt note ", e);
                insertLiveData.postValue(0L);
            }
        });

        return insertLiveData;
    }

    /**
     * This function will receive list of notes and delete them in a background task
     *
     * @param notes list of NoteEntity to delete
     * @return MutableLiveData that will be posted after the delete task finishes
     */
    public MutableLiveData<Boolean> deleteNotes(List<NoteEntity> notes) {
        MPRLog.i("MyVault", "NotesViewModel: deleteNotes(): delete note from Room DB");

        MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();

        // show loader
        requestLoader(AppContext.get().getString(R.string.myvault_deleting, AppContext.get().getString(R.string.myvault_notes)));

        DeleteNotesTask deleteNotesTask = new DeleteNotesTask(notes, new RunnableCallback() {
            @Override
            public void onSuccess() {
                MPRLog.i("MyVault", "NotesViewModel: onSuccess(): successfully delete notes");
                requestHideLoader();
                mutableLiveData.postValue(true);
            }

            @Override
            public void onError(String errorDesc) {
                MPRLog.e("MyVault", "NotesViewModel: onError(): failed to delete notes");
                requestHideLoader();
                mutableLiveData.postValue(false);
            }
        });

        // This goes through the interrupted-task executor rather than VaultExecutorHandler, unlike
        // the other writes here.
        VaultInterruptedTask task = new VaultInterruptedTask(deleteNotesTask);
        VaultInterruptedTaskExecutorHandler.getInstance().executeTask(task);

        return mutableLiveData;
    }

    /**
     * This function will receive a note and delete it from the notes table
     *
     * @param note note to delete
     * @return MutableLiveData that will be posted after the note is deleted from DB
     */
    public MutableLiveData<Boolean> deleteNote(NoteEntity note) {
        MPRLog.i("MyVault", "NotesViewModel: deleteNote(): delete note from Room DB");

        MutableLiveData<Boolean> deleteLiveData = new MutableLiveData<>();

        VaultExecutorHandler.getInstance().execute(() -> {
            int rowsAffected = mNotesRepository.deleteNote(note);

            // Zero affected rows means nothing was deleted. There is no catch here, so an
            // exception from the repository never posts a value.
            if (rowsAffected == 0) {
                MPRLog.e("MyVault", "NotesViewModel: deleteNote(): failed to delete note " + note.getTitle());
                deleteLiveData.postValue(false);
            } else {
                deleteLiveData.postValue(true);
            }
        });

        return deleteLiveData;
    }

    /**
     * This function will update note
     *
     * @return MutableLiveData mutableLiveData that will indicate if the update action succeed or not.
     */
    public MutableLiveData<Boolean> updateNote(NoteEntity note) {
        MPRLog.i("MyVault", "NotesViewModel: updateNote(): update note in Room DB " + note.getTitle());

        MutableLiveData<Boolean> updateLiveData = new MutableLiveData<>();

        VaultExecutorHandler.getInstance().execute(() -> {
            try {
                // The note is encrypted before it is written, so the table only gets the result of
                // encryptNote. Any failure to encrypt posts false.
                NoteEntity encryptedNote = NotesManager.getInstance().encryptNote(note);

                int noteUpdated = mNotesRepository.updateNote(encryptedNote);

                if (noteUpdated == 0) {
                    MPRLog.e("MyVault", "NotesViewModel: updateNote(): failed to update note " + note.getTitle());
                    updateLiveData.postValue(false);
                } else {
                    updateLiveData.postValue(true);
                }

            } catch (Exception e) {
                MPRLog.e("MyVault", "NotesViewModel: updateNote(): failed to encrypt note ", e);
                updateLiveData.postValue(false);
            }
        });

        return updateLiveData;
    }

    /**
     * This function will create a text file, the file will be shared by the user
     *
     * @param note that will be in the text file
     * @return File created
     */
    public File createTempTextFile(NoteEntity note) throws IOException {
        MPRLog.i("MyVault", "NotesViewModel: createTempTextFile(): create temporary text file for share");
        return NoteUtils.createTextFile(AppContext.get(), note);
    }

    /**
     * This function will create text files, the file will be shared by the user
     *
     * @param noteList list of notes to share
     * @return List of files containing the notes.
     */
    public MutableLiveData<ArrayList<File>> createTempTextFiles(List<NoteEntity> noteList) {
        MPRLog.i("MyVault", "NotesViewModel: createTempTextFiles(): create temporary text files for share");

        MutableLiveData<ArrayList<File>> filesLiveData = new MutableLiveData<>();

        // The loader is shown with an empty message and hidden on both the success and the
        // IOException paths.
        requestLoader("");

        VaultExecutorHandler.getInstance().execute(() -> {
            ArrayList<File> files = null;

            try {
                files = NotesManager.getInstance().createTempTextFiles(AppContext.get(), noteList);
            } catch (IOException e) {
                // On IOException the user gets a modal message and null is posted, so observers
                // must handle a null list. Only IOException is caught here.
                requestModalMessage(AppContext.get().getString(R.string.myvault_notes_failed_to_share_notes));
                MPRLog.e("MyVault", "NotesViewModel: shareNotes(): failed to share notes ", e);
            }

            requestHideLoader();

            filesLiveData.postValue(files);
        });

        return filesLiveData;
    }

    /**
     * This function will delete temporary text file that was shared previously by user
     *
     * @param file that will be deleted
     */
    public void deleteFileAfterShare(File file) {
        MPRLog.i("MyVault", "NotesViewModel: deleteFileAfterShare(): delete temporary text file after share");
        // The delete runs on a worker thread. A SecurityException is logged and not passed on.
        VaultExecutorHandler.getInstance().execute(() -> {
            try {
                VaultManager.getInstance().deleteFileAfterShare(file);
            } catch (SecurityException e) {
                MPRLog.e("MyVault", "NotesViewModel: deleteFileAfterShare(): failed to delete temporary file ", e);
            }
        });
    }

    /**
     * This function will delete temporary text files that was shared previously by user
     *
     * @param files that will be deleted
     */
    public void deleteFilesAfterShare(ArrayList<File> files) {
        MPRLog.i("MyVault", "NotesViewModel: deleteFilesAfterShare(): delete temporary text files after share");
        VaultExecutorHandler.getInstance().execute(() -> {
            if (files != null) {
                for (File file : files) {
                    // Each file has its own try, so one failed delete does not stop the rest.
                    try {
                        VaultManager.getInstance().deleteFileAfterShare(file);
                    } catch (SecurityException e) {
                        MPRLog.e("MyVault", "NotesViewModel: deleteFilesAfterShare(): failed to delete temporary files ", e);
                    }
                }
            } else {
                MPRLog.e("MyVault", "NotesViewModel: deleteFilesAfterShare(): failed to delete files, null list");
            }
        });
    }

    /**
     * This function will compare original note with the note after user edit
     *
     * @return true - if user changed the note, false - otherwise
     */
    public boolean userChangedOriginalNote(NoteEntity originalNote, NoteEntity noteAfterEdit) {
        return NotesManager.getInstance().userChangedOriginalNote(originalNote, noteAfterEdit);
    }

    private void requestModalMessage(String message) {
        mExtensions.requestModalMessage(new StringModel(message));
    }

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    public MutableLiveData<Loader> observeLoader() {
        return VaultManager.getInstance().observeLoader(VaultUIManager.Component.Notes);
    }

    public boolean checkRunningTaskAndDisplayDialog(AppCompatActivity activity) {
        // Checks running tasks for the NOTES module only.
        return VaultRunningTaskManager.getInstance().checkRunningTaskAndDisplayDialog(VaultUtils.Module.NOTES, activity);
    }

    public void resumeTask() {
        VaultRunningTaskManager.getInstance().resumeTask(VaultUtils.Module.NOTES);
    }

    public void stopRunningTask() {
        VaultRunningTaskManager.getInstance().stopRunningTask(VaultUtils.Module.NOTES);
        // The loader is hidden right after the task is stopped.
        requestHideLoader();
    }

    public void requestLoader(String message) {
        VaultManager.getInstance().requestLoader(VaultUIManager.Component.Notes, message);
    }

    public void requestHideLoader() {
        VaultManager.getInstance().requestHideLoader(VaultUIManager.Component.Notes);
    }

    // check if enough time has passed since the last visit in the notes screen
    public boolean checkIfLastVisitTimeHasPassed() {
        // Compares against the time that reportAmountOfNotes() stores.
        return VaultManager.getInstance().checkIfLastVisitTimeHasPassed(AnalyticsPrefs.getInstance().LAST_HIDE_NOTES_VISIT_TIME.get().longValue());
    }

    public void reportAmountOfNotes() {
        VaultExecutorHandler.getInstance().execute(() -> {
            // The count is read on a worker thread, and the same count is reported under two
            // analytics keys.
            int notesCount = mNotesRepository.getRowCount();

            VaultManager.getInstance().reportAmountOfItems(VaultAnalyticsUtils.AMOUNT_NOTES_IN_VAULT, notesCount);
            VaultManager.getInstance().reportAmountOfItems(VaultAnalyticsUtils.PROPERTY_NOTES_QUANTITY, notesCount);

            // update the last visit time in notes module
            long currentTime = System.currentTimeMillis();
            AnalyticsPrefs.getInstance().LAST_HIDE_NOTES_VISIT_TIME.set(currentTime);
        });
    }

    /**
     * Builds one NoteItem per note, in the same order. An empty list gives an empty result, and
     * notes must not be null.
     */
    public ArrayList<NoteItem> buildNoteItems(List<NoteEntity> notes) {
        ArrayList<NoteItem> noteItems = new ArrayList<>();

        for (NoteEntity note : notes) {
            // insert note entity to list of note items
            NoteItem noteItem = new NoteItem();
            noteItem.setNoteEntity(note);
            noteItems.add(noteItem);
        }

        return noteItems;
    }
}
