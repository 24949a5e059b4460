/*
 * Backs the hidden-files screen. Reads go through FilesRepository and have their entity fields
 * decrypted by FilesManager on a VaultExecutorHandler worker thread before being posted to
 * LiveData; writes are encrypted before they reach the repository. Import, delete and unhide run
 * as tasks wrapped in VaultInterruptedTask and submitted to VaultInterruptedTaskExecutorHandler.
 * Each of these shows the Files loader first and hides it in both the success and error callbacks.
 * Most query methods build a new LiveData per call, so callers must observe the object returned
 * rather than a shared field. Analytics helpers report item counts and keep the last-visit
 * timestamp in AnalyticsPrefs.
 */
package com.renlatec.myvault.viewModels;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.analytics.preferences.AnalyticsPrefs;
import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.logic.EmailReminderPopupLogic;
import com.renlatec.myvault.managers.FilesManager;
import com.renlatec.myvault.managers.VaultExportAllDataManager;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.models.Loader;
import com.renlatec.myvault.roomDB.Entity.FileEntity;
import com.renlatec.myvault.roomDB.Repository.FilesRepository;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunningTaskManager;
import com.renlatec.myvault.tasks.files.DeleteFilesTask;
import com.renlatec.myvault.tasks.files.ImportFilesTask;
import com.renlatec.myvault.tasks.files.UnHideFilesTask;
import com.renlatec.myvault.threading.VaultExecutorHandler;
import com.renlatec.myvault.threading.VaultInterruptedTask;
import com.renlatec.myvault.threading.VaultInterruptedTaskExecutorHandler;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.FileUtils;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.utils.VaultUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesViewModel extends ViewModel {

    /**
     * Supplies the streams returned by getCommonStreams; requestModalMessage pushes through it, so
     * modal requests reach whoever observes those streams.
     */
    private ViewModelExtensions mExtensions = new ViewModelExtensions();
    /**
     * One repository per view-model, created in the constructor.
     */
    private FilesRepository mFilesRepository;

    public FilesViewModel() {
        mFilesRepository = new FilesRepository();
    }

    public LiveData<List<FileEntity>> getFiles() {
        MPRLog.i("MyVault", "FilesViewModel: getFiles(): get all files from Room DB");
        // The mediator re-runs decryption on every emission of the repository source, so later
        // database changes also arrive decrypted.
        final MediatorLiveData<List<FileEntity>> data = new MediatorLiveData<>();
        data.addSource(mFilesRepository.getFiles(), files -> {
            // decrypt all files
            VaultExecutorHandler.getInstance().execute(() -> {
                // An empty or null result skips decryption but is still posted, letting observers
                // clear their list.
                if (files != null && !files.isEmpty()) {
                    for (FileEntity file : files) {
                        try {
                            // Decryption mutates each entity in place; if one file fails, it is
                            // logged and stays in the list as the decrypt call left it.
                            FilesManager.getInstance().decryptFileEntityFields(file);
                        } catch (Exception e) {
                            MPRLog.e("MyVault", "FilesViewModel: getFiles(): failed to decrypt file ", e);
                        }
                    }
                } else {
                    MPRLog.i("MyVault","FilesViewModel: getFiles(): no records found in file's table");
                }
                // postValue is required because this runs on a worker thread; rapid successive
                // posts can be coalesced so observers see only the latest list.
                data.postValue(files);
            });
        });
        return data;
    }

    /**
     * One-shot read: the returned LiveData is posted once and does not follow later database
     * changes.
     */
    public MutableLiveData<List<FileEntity>> getPinnedFiles() {
        MPRLog.i("MyVault", "FilesViewModel: getPinnedFiles(): get all pinned files from DB");
        MutableLiveData<List<FileEntity>> data = new MutableLiveData<>();
        VaultExecutorHandler.getInstance().execute(() -> {
            List<FileEntity> pinnedFilesList = mFilesRepository.getPinnedFiles();
            for (FileEntity fileEntity : pinnedFilesList) {
                try {
                    FilesManager.getInstance().decryptFileEntityFields(fileEntity);
                } catch (Exception e) {
                    MPRLog.e("MyVault", "FilesViewModel: getPinnedFiles(): failed to decrypt file ", e);
                }
            }
            data.postValue(pinnedFilesList);
        });
        return data;
    }

    // update file
    public void updateFile(FileEntity file) {
        MPRLog.i("MyVault", "FilesViewModel: updateFile(): update file in Room DB " + file.getPath());
        VaultExecutorHandler.getInstance().execute(() -> {
            try {
                FileEntity encryptedFile = FilesManager.getInstance().encryptFileEntityFields(file);
                mFilesRepository.updateFile(encryptedFile);
            } catch (Exception e) {
                MPRLog.e("MyVault", "FilesViewModel: updateFile(): failed to encrypt file ", e);
            }
        });
    }

    public void insertFiles(final List<FileEntity> entities, final boolean moveFiles) {
        MPRLog.i("MyVault", "FilesViewModel: insertFiles(): insert selected files to Room DB");
        requestLoader(AppContext.get().getString(R.string.myvault_importing, AppContext.get().getString(R.string.myvault_files)));
        // The moveFiles flag is passed straight to the import task; the email reminder logic is
        // notified only on success.
        ImportFilesTask task = new ImportFilesTask(moveFiles, entities, new RunnableCallback() {
            @Override
            public void onSuccess() {
                requestHideLoader();
                EmailReminderPopupLogic.INSTANCE.onVaultItemsAdded();
            }

            @Override
            public void onError(String error) {
                requestHideLoader();
            }
        });
        // Long tasks go through the interrupted-task executor, not the plain VaultExecutorHandler
        // used by the reads here.
        VaultInterruptedTask interruptedTask = new VaultInterruptedTask(task);
        VaultInterruptedTaskExecutorHandler.getInstance().executeTask(interruptedTask);
    }

    /**
     * The returned LiveData receives true on success or false on error, posted after the loader is
     * hidden.
     */
    public MutableLiveData<Boolean> deleteFiles(final List<FileEntity> entities) {
        MPRLog.i("MyVault", "FilesViewModel: deleteFile(): delete file from Room DB");
        requestLoader(AppContext.get().getString(R.string.myvault_deleting, AppContext.get().getString(R.string.myvault_files)));
        MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();
        DeleteFilesTask task = new DeleteFilesTask(entities, new RunnableCallback() {
            @Override
            public void onSuccess() {
                MPRLog.i("MyVault", "FilesViewModel: onSuccess(): successfully delete files");
                requestHideLoader();
                mutableLiveData.postValue(true);

            }

            @Override
            public void onError(String error) {
                MPRLog.i("MyVault", "FilesViewModel: onError(): failed to delete files");
                requestHideLoader();
                mutableLiveData.postValue(false);
            }
        });
        VaultInterruptedTask interruptedTask = new VaultInterruptedTask(task);
        VaultInterruptedTaskExecutorHandler.getInstance().executeTask(interruptedTask);
        return mutableLiveData;
    }

    /**
     * Deletion runs on the UI handler 500 ms after the call, so the files still exist when this
     * method returns. A null list is logged and nothing is deleted.
     */
    public void deleteDecryptedFiles(ArrayList<File> files) {
        UiHandler.get().postDelayed(() -> {
            if (files != null) {
                for (File file : files) {
                    FileUtils.deleteFileFromStorage(file.getPath());
                }
            } else {
                MPRLog.e("MyVault", "FilesViewModel: run(): failed to delete files, null list");
            }
        }, 500);
    }

    /**
     * Any failure posts null, so observers must treat null differently from an empty list.
     */
    public MutableLiveData<ArrayList<FileEntity>> importExternalStorageFiles(final String filesFolderPath){
        MutableLiveData<ArrayList<FileEntity>> filesLiveData = new MutableLiveData<>();
        VaultExecutorHandler.getInstance().execute(() -> {
            try {
                // Files found under the folder path are turned into entities by the same builder
                // exposed as buildFileEntityFromFiles.
                ArrayList<FileEntity> filesList = buildFileEntityFromFiles(FilesManager.getInstance().importExternalStorageFiles(filesFolderPath));
                filesLiveData.postValue(filesList);
            } catch (Exception e) {
                MPRLog.e("MyVault", "FilesViewModel: importExternalStorageFiles(): ",e);
                filesLiveData.postValue(null);
            }
        });
        return filesLiveData;
    }

    // export files to device storage and delete entity from DB
    public void exportFilesToDeviceStorageAndDeleteEncryptedFiles(List<FileEntity> entities) {
        MPRLog.i("MyVault", "FilesViewModel: exportFilesToDeviceStorageAndDeleteEncryptedFiles(): export files to device storage and delete encrypted files from storage and DB");
        requestLoader(AppContext.get().getString(R.string.myvault_exporting, AppContext.get().getString(R.string.myvault_files)));
        UnHideFilesTask task = new UnHideFilesTask(entities, new RunnableCallback() {
            @Override
            public void onSuccess() {
                MPRLog.i("MyVault", "FilesViewModel: onSuccess(): successfully unhide files");
                requestHideLoader();
            }

            @Override
            public void onError(String error) {
                MPRLog.e("MyVault", "FilesViewModel: onError(): failed to unhide files");
                requestHideLoader();
            }
        });
        VaultInterruptedTask interruptedTask = new VaultInterruptedTask(task);
        VaultInterruptedTaskExecutorHandler.getInstance().executeTask(interruptedTask);
    }

    public MutableLiveData<ArrayList<File>> decryptFilesForShare(List<FileEntity> selectedFiles) {
        MPRLog.i("MyVault", "FilesViewModel: decryptFilesForShare(): ");
        final MutableLiveData<ArrayList<File>> data = new MutableLiveData<>();
        // An empty loader text is shown while files are decrypted for sharing.
        requestLoader("");
        VaultExecutorHandler.getInstance().execute(() -> { // run on separate thread
            ArrayList<File> shareFiles = new ArrayList<>();
            // The name list is read by the same index as selectedFiles, so the third entity is
            // written under the third name; the two lists must line up.
            ArrayList<String> fileNamesList = FilesManager.getInstance().getFilesNamesForShare(selectedFiles);
            for (int i = 0; i < selectedFiles.size(); i++) {
                FileEntity file = selectedFiles.get(i);
                String encryptedFile = file.getPath();
                String cipherTransformation = file.getCipherTransformation();
                File internalDecryptedFolder;
                try {
                    // The folder is resolved inside the try for every file, so a failure there
                    // skips only that entry.
                    internalDecryptedFolder = FileUtils.getInternalDecryptedFolder(AppContext.get());
                    File fileUri = VaultManager.getInstance().createDecryptUnHiddenFile(encryptedFile, internalDecryptedFolder.getPath(),
                            fileNamesList.get(i), cipherTransformation); // do not delete decrypted file
                    shareFiles.add(fileUri);
                } catch (Exception e) {
                    MPRLog.e("MyVault", "FilesViewModel: decryptFilesForShare(): failed to decrypt file" ,e);
                }
            }
            // The loader is hidden once after the whole loop, whether or not any file failed, and
            // before the list is posted.
            requestHideLoader();
            data.postValue(shareFiles);
        });
        return data;
    }

    public ArrayList<FileEntity> buildFileEntityFromFiles(ArrayList<File> files) {
        return FilesManager.getInstance().buildFileEntityFromFiles(files);
    }

    /**
     * Wraps raw text in a StringModel and sends it through mExtensions, the same object
     * getCommonStreams returns.
     */
    private void requestModalMessage(String message) {
        StringModel stringModel = new StringModel(message);
        mExtensions.requestModalMessage(stringModel);
    }

    /**
     * Keyed by the same Files component that requestLoader and requestHideLoader use, so it
     * reflects their calls.
     */
    public MutableLiveData<Loader> observeLoader() {
        return VaultManager.getInstance().observeLoader(VaultUIManager.Component.Files);
    }

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    public boolean checkRunningTaskAndDisplayDialog(AppCompatActivity activity) {
        return VaultRunningTaskManager.getInstance().checkRunningTaskAndDisplayDialog(VaultUtils.Module.FILES, activity);
    }

    public boolean isExportFilesTaskRunning() {
        // The task ID is derived from the EXPORT_FILES entry, so this asks the export-all manager
        // specifically about the files export.
        return VaultExportAllDataManager.getInstance().isTaskRunning(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.EXPORT_FILES));
    }

    public void resumeTask() {
        VaultRunningTaskManager.getInstance().resumeTask(VaultUtils.Module.FILES);
    }

    public void stopRunningTask() {
        VaultRunningTaskManager.getInstance().stopRunningTask(VaultUtils.Module.FILES);
        // The loader is hidden right after the stop request, without waiting for any task
        // callback.
        requestHideLoader();
    }

    public void requestLoader(String text) {
        VaultManager.getInstance().requestLoader(VaultUIManager.Component.Files, text);
    }

    public void requestHideLoader() {
        VaultManager.getInstance().requestHideLoader(VaultUIManager.Component.Files);
    }

    public boolean checkIfLastVisitTimeHasPassed() {
        // Compares against the stored timestamp that reportAmountOfFiles overwrites, so calling
        // reportAmountOfFiles first would reset what this method checks.
        return VaultManager.getInstance().checkIfLastVisitTimeHasPassed(AnalyticsPrefs.getInstance().LAST_HIDE_FILES_VISIT_TIME.get());
    }

    public void reportAmountOfFiles() {
        // The row count is read on a worker thread and reported under two analytics keys; the
        // visit timestamp is stored only after both reports.
        VaultExecutorHandler.getInstance().execute(() -> {
            int numOfFiles = mFilesRepository.getRowCount();
            VaultManager.getInstance().reportAmountOfItems(VaultAnalyticsUtils.AMOUNT_FILES_IN_VAULT, numOfFiles);
            VaultManager.getInstance().reportAmountOfItems(VaultAnalyticsUtils.PROPERTY_FILES_QUANTITY, numOfFiles);
            long timeNow = System.currentTimeMillis();
            AnalyticsPrefs.getInstance().LAST_HIDE_FILES_VISIT_TIME.set(timeNow);
        });
    }

    /**
     * Runs on the calling thread, unlike reportAmountOfFiles.
     */
    public void reportImportFiles(int numOfFiles) {
        VaultManager.getInstance().reportAmountOfItems(VaultAnalyticsUtils.IMPORT_FILES, numOfFiles);
    }
}
