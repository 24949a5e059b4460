/*
 * Runs a one-shot export of contacts, notes, passwords, files and photos and reports progress
 * through a Loader held in LiveData. export counts rows on a background executor. If the whole
 * encrypted folder fits in available memory, every non-empty category starts; otherwise nested
 * tasks check files and then photos, dropping any that do not fit and setting its failure flag.
 * execute queues one interruptible task per non-empty category on a single shared executor
 * handler. Each task callback advances a shared counter, and reaching the total sets the final
 * loader state. stopExporting cancels the queued tasks and resets the counters.
 */
package com.renlatec.myvault.managers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.models.Loader;
import com.renlatec.myvault.roomDB.Repository.ContactsRepository;
import com.renlatec.myvault.roomDB.Repository.FilesRepository;
import com.renlatec.myvault.roomDB.Repository.NotesRepository;
import com.renlatec.myvault.roomDB.Repository.PasswordsRepository;
import com.renlatec.myvault.roomDB.Repository.PhotosRepository;
import com.renlatec.myvault.tasks.contacts.ExportContactsTask;
import com.renlatec.myvault.tasks.files.CheckFilesMemorySize;
import com.renlatec.myvault.tasks.files.ExportFilesTask;
import com.renlatec.myvault.tasks.notes.ExportNotesTask;
import com.renlatec.myvault.tasks.passwords.ExportPasswordsTask;
import com.renlatec.myvault.tasks.photos.CheckPhotosMemorySize;
import com.renlatec.myvault.tasks.photos.ExportPhotosTask;
import com.renlatec.myvault.threading.VaultExecutorHandler;
import com.renlatec.myvault.threading.VaultInterruptedTask;
import com.renlatec.myvault.threading.VaultInterruptedTaskSingleExecutorHandler;
import com.renlatec.myvault.utils.FileUtils;

/**
 * Singleton whose progress state lasts across exports until resetState sets it back to initial
 * values.
 */
public class VaultExportAllDataManager {
    private static VaultExportAllDataManager sInstance;

    /**
     * Always carries the same mLoader object; observers read its current state whenever a value is
     * posted.
     */
    private MutableLiveData<Loader> mProcessDetailsLiveData;
    private Loader mLoader;
    /**
     * Counts progress callbacks across all categories together; only resetState sets it back to 0.
     */
    private static int mCurrentItem;
    /**
     * Expected number of callbacks: the sum of the row counts, minus any category dropped for lack
     * of space.
     */
    private int mTotalItems;

    /**
     * Row counts from export; files and photos are set to 0 when dropped, which makes execute skip
     * them.
     */
    private int contactsQuantity;
    private int notesQuantity;
    private int passwordsQuantity;
    private int filesQuantity;
    private int photosQuantity;

    /**
     * Set by the per-category space checks and read when the last callback arrives to choose the
     * error end state.
     */
    private boolean mFailedToExportPhotosNotEnoughSpaceInMemory;
    private boolean mFailedToExportFilesNotEnoughSpaceInMemory;

    private VaultExportAllDataManager() {
        mProcessDetailsLiveData = new MutableLiveData<>();
        mLoader = new Loader();
        // Seeds the LiveData so an observer sees a Loader before any export starts.
        mProcessDetailsLiveData.setValue(mLoader);
    }

    public static VaultExportAllDataManager getInstance() {
        if (sInstance == null) {
            synchronized (VaultExportAllDataManager.class) {
                if (sInstance == null) {
                    sInstance = new VaultExportAllDataManager();
                }
            }
        }
        return sInstance;
    }

    /***** EXPORT *****/
    public void export() {
        MPRLog.i("MyVault", "VaultExportAllDataManager: export(): start exporting all data");

        // Database counts run off the calling thread; any exception is only logged and leaves the
        // loader state unchanged.
        VaultExecutorHandler.getInstance().execute(() -> {
            try {
                contactsQuantity = new ContactsRepository().getRowCount();
                notesQuantity = new NotesRepository().getRowCount();
                passwordsQuantity = new PasswordsRepository().getRowCount();
                filesQuantity = new FilesRepository().getRowCount();
                photosQuantity = new PhotosRepository().getRowCount();

                mTotalItems = contactsQuantity + notesQuantity + passwordsQuantity + filesQuantity + photosQuantity;

                // With nothing to export, the loader goes straight to DONE_PROCESS and no tasks
                // are queued.
                if (mTotalItems > 0) {
                    // When the whole encrypted folder fits, the per-category checks are skipped
                    // and the failure flags keep their earlier values.
                    if (checkEncryptedFolderAvailableSpace()) {
                        execute();
                    } else {
                        // check available space for files
                        VaultExecutorHandler.getInstance().execute(new CheckFilesMemorySize(sizeOfFiles -> {
                            // check before they are exported that there is enough space
                            if (!FileUtils.checkAvailableMemorySize(sizeOfFiles)) {
                                MPRLog.w("MyVault", "VaultExportAllDataManager: export(): there is not enough space for files");
                                // Example: 3 contacts, 2 notes, 1 password, 4 files and 5 photos
                                // give 15; if files do not fit, the total drops to 11 and files
                                // are not exported.
                                mTotalItems -= filesQuantity;
                                filesQuantity = 0;

                                mFailedToExportFilesNotEnoughSpaceInMemory = true;
                            } else
                                mFailedToExportFilesNotEnoughSpaceInMemory = false;

                            // check available space for photos
                            VaultExecutorHandler.getInstance().execute(new CheckPhotosMemorySize(sizeOfPhotos -> {
                                // check before they are exported that there is enough space
                                if (!FileUtils.checkAvailableMemorySize(sizeOfPhotos + (mFailedToExportFilesNotEnoughSpaceInMemory ? 0 : sizeOfFiles))) {
                                    MPRLog.w("MyVault", "VaultExportAllDataManager: export(): there is not enough space for photos");
                                    mTotalItems -= photosQuantity;
                                    photosQuantity = 0;

                                    mFailedToExportPhotosNotEnoughSpaceInMemory = true;
                                } else
                                    mFailedToExportPhotosNotEnoughSpaceInMemory = false;

                                // If both file categories were dropped and nothing else remains,
                                // execute is not called and the error state is posted directly.
                                if (mTotalItems > 0) {
                                    execute();
                                } else {
                                    mLoader.setState(Loader.LoaderState.DONE_PROCESS_WITH_ERROR);
                                    // postValue is used because this runs on a background thread,
                                    // where setValue is not allowed.
                                    mProcessDetailsLiveData.postValue(mLoader);
                                }
                            }));
                        }));
                    }
                } else {
                    MPRLog.i("MyVault", "VaultExportAllDataManager: export(): no data found to export");
                    mLoader.setState(Loader.LoaderState.DONE_PROCESS);
                    mProcessDetailsLiveData.postValue(mLoader);
                }
            } catch (Exception e) {
                MPRLog.e("MyVault", "VaultExportAllDataManager: export(): ", e);
            }
        });
    }

    /**
     * State and total are set before any task is queued so the first progress callback compares
     * against the right total. Tasks go to the single-executor handler in the fixed order
     * contacts, notes, passwords, files, photos, and the loader is posted once after queueing.
     */
    private void execute() {
        mLoader.setState(Loader.LoaderState.IN_PROCESS);
        mLoader.setTotalItems(mTotalItems);

        if (contactsQuantity > 0) { // check for contacts
            exportContacts();
        }
        if (notesQuantity > 0) { // check for notes
            exportNotes();
        }
        if (passwordsQuantity > 0) { // check for passwords
            exportPasswords();
        }
        if (filesQuantity > 0) { // check for files
            exportFiles();
        }
        if (photosQuantity > 0) { // check for photos
            exportPhotos();
        }

        mProcessDetailsLiveData.postValue(mLoader);
    }

    private void exportContacts() {
        MPRLog.i("MyVault", "VaultExportAllDataManager: exportContacts(): export all contacts");

        // updateTotalProgress is the per-item callback; the VaultInterruptedTask wrapper is what
        // cancelAllTasks in stopExporting acts on.
        ExportContactsTask task = new ExportContactsTask(this::updateTotalProgress);
        VaultInterruptedTask vaultInterruptedTask = new VaultInterruptedTask(task);

        VaultInterruptedTaskSingleExecutorHandler.getInstance().executeTask(vaultInterruptedTask);
    }

    private void exportNotes() {
        MPRLog.i("MyVault", "VaultExportAllDataManager: exportContacts(): export all notes");

        ExportNotesTask task = new ExportNotesTask(this::updateTotalProgress);
        VaultInterruptedTask vaultInterruptedTask = new VaultInterruptedTask(task);

        VaultInterruptedTaskSingleExecutorHandler.getInstance().executeTask(vaultInterruptedTask);
    }

    private void exportPasswords() {
        MPRLog.i("MyVault", "VaultExportAllDataManager: exportContacts(): export all passwords");

        ExportPasswordsTask task = new ExportPasswordsTask(this::updateTotalProgress);
        VaultInterruptedTask vaultInterruptedTask = new VaultInterruptedTask(task);

        VaultInterruptedTaskSingleExecutorHandler.getInstance().executeTask(vaultInterruptedTask);
    }

    private void exportFiles() {
        MPRLog.i("MyVault", "VaultExportAllDataManager: exportContacts(): export all files");

        ExportFilesTask task = new ExportFilesTask(this::updateTotalProgress);
        VaultInterruptedTask vaultInterruptedTask = new VaultInterruptedTask(task);

        VaultInterruptedTaskSingleExecutorHandler.getInstance().executeTask(vaultInterruptedTask);
    }

    private void exportPhotos() {
        MPRLog.i("MyVault", "VaultExportAllDataManager: exportContacts(): export all photos");

        ExportPhotosTask task = new ExportPhotosTask(this::updateTotalProgress);
        VaultInterruptedTask vaultInterruptedTask = new VaultInterruptedTask(task);

        VaultInterruptedTaskSingleExecutorHandler.getInstance().executeTask(vaultInterruptedTask);
    }

    public MutableLiveData<Loader> getProcessDetailsLiveData() {
        return mProcessDetailsLiveData;
    }

    public void stopExporting() {
        // Tasks are cancelled first so no callback can move the counter after it is reset;
        // resetState changes the Loader but posts nothing.
        VaultInterruptedTaskSingleExecutorHandler.getInstance().cancelAllTasks();
        resetState();
    }

    /**
     * Row counts are left alone because export recomputes them before the next run.
     */
    public void resetState() {
        mLoader.setState(Loader.LoaderState.HIDE);
        mTotalItems = 0;
        mCurrentItem = 0;
        mFailedToExportPhotosNotEnoughSpaceInMemory = false;
        mFailedToExportFilesNotEnoughSpaceInMemory = false;
        mLoader.setTotalItems(mTotalItems);
        mLoader.setCurrentItem(mCurrentItem);
    }

    public boolean isTaskRunning(int taskIdentifier) {
        return VaultInterruptedTaskSingleExecutorHandler.getInstance().isTaskRunning(taskIdentifier);
    }

    /**
     * Tracks the current item count on its own LiveData, apart from the state changes posted
     * through mProcessDetailsLiveData.
     */
    public LiveData<Integer> getProgressLiveData() {
        return mLoader.getCurrentItemLiveData();
    }

    private void updateTotalProgress() {
        // The pre-increment makes the first callback report 1; with a total of 15, the 15th
        // callback is the one that sets the end state.
        mLoader.setCurrentItem(++mCurrentItem);
        if (mCurrentItem == mTotalItems) {
            MPRLog.i("MyVault", "VaultExportAllDataManager: updateTotalProgress(): export process is done");

            // Either space failure ends the run with DONE_PROCESS_WITH_ERROR even though the
            // remaining categories finished.
            if (mFailedToExportPhotosNotEnoughSpaceInMemory || mFailedToExportFilesNotEnoughSpaceInMemory) {
                mLoader.setState(Loader.LoaderState.DONE_PROCESS_WITH_ERROR);
            } else {
                mLoader.setState(Loader.LoaderState.DONE_PROCESS);
            }

            mProcessDetailsLiveData.postValue(mLoader);
        }
    }

    private boolean checkEncryptedFolderAvailableSpace() {
        MPRLog.i("MyVault", "VaultExportAllDataManager: checkEncryptedFolderAvailableSpace(): ");

        // Measures the whole external encrypted folder, not each category, against the available
        // memory.
        return FileUtils.checkAvailableMemorySize(FileUtils.getTotalMemorySize(FileUtils.getExternalEncryptedFolder()));
    }

    /**
     * Set only when the per-category space check runs; resetState clears it before each export.
     */
    public boolean failedToExportPhotos() {
        return mFailedToExportPhotosNotEnoughSpaceInMemory;
    }

    /**
     * True when the files' size did not fit and files were left out of the export.
     */
    public boolean failedToExportFiles() {
        return mFailedToExportFilesNotEnoughSpaceInMemory;
    }
}
