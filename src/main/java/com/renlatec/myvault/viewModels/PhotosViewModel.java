/*
 * A view model for the vault's photo screen. It reads photo records from a Room repository,
 * decrypts each record's fields on a background executor, and republishes the lists through
 * LiveData. It turns those lists into adapter rows: date-headed sections with a pinned section on
 * top, plus a table of row positions by photo id. Inserts, bulk deletes and exports run as
 * interruptible tasks that show a shared loader before they start and hide it in their callbacks.
 * The one-off decrypt and thumbnail helpers return a new LiveData that gets one value posted from
 * the executor. The static observers are shared by every instance.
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
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.logic.EmailReminderPopupLogic;
import com.renlatec.myvault.managers.PhotosManager;
import com.renlatec.myvault.managers.VaultExportAllDataManager;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.managers.MigrationManager;
import com.renlatec.myvault.models.Album;
import com.renlatec.myvault.models.Loader;
import com.renlatec.myvault.models.PhotoHeaderItem;
import com.renlatec.myvault.models.PhotoItem;
import com.renlatec.myvault.models.PhotoLoadingState;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.roomDB.Repository.PhotosRepository;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunningTaskManager;
import com.renlatec.myvault.tasks.photos.DeletePhotosTask;
import com.renlatec.myvault.tasks.photos.ImportGalleryTask;
import com.renlatec.myvault.tasks.photos.ImportPhoneAlbumsTask;
import com.renlatec.myvault.tasks.photos.InsertPhotosTask;
import com.renlatec.myvault.tasks.photos.UnHidePhotosTask;
import com.renlatec.myvault.threading.VaultExecutorHandler;
import com.renlatec.myvault.threading.VaultInterruptedTask;
import com.renlatec.myvault.threading.VaultInterruptedTaskExecutorHandler;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;
import com.renlatec.myvault.utils.FileUtils;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.utils.VaultUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Each instance has its own repository, its own extensions object and its own two position maps.
 * The three static LiveData fields are shared by all instances.
 */
public class PhotosViewModel extends ViewModel {

    private static final String TAG = "PhotosViewModel";

    /**
     * Records stored through this repository have encrypted fields. Reads are decrypted with
     * PhotosManager after they arrive, and updatePhoto encrypts before it writes.
     */
    private PhotosRepository mPhotosRepository;
    /**
     * Emits the modal messages built by requestModalMessage. It is handed to callers as
     * ICommonStreams through getCommonStreams.
     */
    private ViewModelExtensions mExtensions;

    /**
     * Static and untyped. Only notifyImageFullScreenClicked posts to it, and it always posts 0, so
     * observers react to the emission and not to its value.
     */
    private static MutableLiveData imageFullScreenClickedObserver = new MutableLiveData();
    /**
     * Static, so a state set from one screen's view model is seen by observers of every other
     * instance.
     */
    private static MutableLiveData<Integer> bottomBarVisibilityState = new MutableLiveData<>();
    /**
     * Static stream of PhotoLoadingState. Because LiveData keeps its last value, a new observer
     * gets the most recent state as soon as it attaches.
     */
    private static MutableLiveData<PhotoLoadingState> loadingProblemObserver = new MutableLiveData<>();

    /**
     * Maps a photo id to its row index in the headed list, for items not flagged as pinned. This
     * includes the date-section copy of a pinned photo. buildPhotosPositionsTable only adds or
     * overwrites entries, so an id that left the list keeps its old index.
     */
    private HashMap<Long, Integer> originalPhotosPosition = new HashMap<>();
    /**
     * Maps a photo id to its row index inside the pinned section. A pinned photo therefore has an
     * entry in both maps, one for each row it appears in.
     */
    private HashMap<Long, Integer> pinnedPhotosPosition = new HashMap<>();

    public PhotosViewModel() {
        this.mExtensions = new ViewModelExtensions();
        this.mPhotosRepository = new PhotosRepository();
    }

    /**
     * Each call builds a new mediator. Every list the repository emits has its entities decrypted
     * in place on the executor and is then posted. If one entity fails to decrypt, the error is
     * logged and that entity stays in the list undecrypted. Null and empty lists are posted as
     * well.
     */
    public LiveData<List<PhotoEntity>> getPhotos() {
        MPRLog.i("MyVault", TAG + ": getPhotos(): get all photos from Room DB");
        MediatorLiveData<List<PhotoEntity>> mediatorLiveData = new MediatorLiveData<>();

        mediatorLiveData.addSource(
                mPhotosRepository.getPhotos(),
                photoEntities -> VaultExecutorHandler.getInstance().execute(() -> {
                    // A null or empty emission skips decryption but still reaches postValue below,
                    // so observers see the empty state.
                    if (photoEntities != null && !photoEntities.isEmpty()) {
                        for (PhotoEntity photoEntity : photoEntities) {

                            try {
                                PhotosManager.getInstance().decryptPhotoEntityFields(photoEntity);
                            } catch (Exception e) {
                                MPRLog.e("MyVault", TAG + ": getPhotos(): failed to decrypt file ", e);
                            }
                        }
                    } else {
                        MPRLog.i("MyVault", TAG + ": getPhotos(): no records found in photo's table");
                    }
                    // postValue is needed because this runs on an executor thread, not the main
                    // thread.
                    mediatorLiveData.postValue(photoEntities);
                }));

        return mediatorLiveData;
    }

    /**
     * Works the same way as getPhotos, but its source is the repository's pinned-photo query.
     */
    public LiveData<List<PhotoEntity>> getPinnedPhotos() {
        MPRLog.i("MyVault", TAG + ": getPinnedPhotos(): get all pinned photos from Room DB");
        MediatorLiveData<List<PhotoEntity>> mediatorLiveData = new MediatorLiveData<>();

        mediatorLiveData.addSource(
                mPhotosRepository.getPinnedPhotos(),
                photoEntities -> VaultExecutorHandler.getInstance().execute(() -> {
                    if (photoEntities != null && !photoEntities.isEmpty()) {
                        for (PhotoEntity photoEntity : photoEntities) {

                            try {
                                PhotosManager.getInstance().decryptPhotoEntityFields(photoEntity);
                            } catch (Exception e) {
                                MPRLog.e("MyVault", TAG + ": getPinnedPhotos(): failed to decrypt file ", e);
                            }
                        }
                    } else {
                        MPRLog.i("MyVault", TAG + ": getPinnedPhotos(): no records found in photo's table");
                    }
                    mediatorLiveData.postValue(photoEntities);
                }));

        return mediatorLiveData;
    }

    /**
     * Holds back the photo list until the photos migration reports NONE. Every NONE emission
     * attaches a freshly built getPhotos() mediator as a further source, and each of its lists is
     * forwarded unchanged.
     */
    public MediatorLiveData<List<PhotoEntity>> getPhotosMainScreen(AppCompatActivity activity) {
        final MediatorLiveData<List<PhotoEntity>> mediatorLiveData = new MediatorLiveData<>();
        LiveData<MigrationUtils.MigrationFixCode> migrationLiveData = MigrationManager.getInstance().observePhotosMigration();

        mediatorLiveData.addSource(migrationLiveData, migrationFixCode -> {

            // Any fix code other than NONE only shows the migration loader. Nothing is posted to
            // the returned mediator until a NONE arrives.
            if (migrationFixCode != MigrationUtils.MigrationFixCode.NONE) {
                VaultViewHelper.getInstance().displayLoader(activity, migrationFixCode);
            } else {
                mediatorLiveData.addSource(getPhotos(), photos -> mediatorLiveData.postValue(photos));
            }
        });

        return mediatorLiveData;
    }

    /**
     * Returns rows with headers and, as a side effect, appends the matching photo rows to the
     * caller's photoItemsWithoutHeaders. A new header starts whenever the formatted date differs
     * from the previous row's, so the input must already be ordered by date or one day's header
     * repeats. Example: photos p1 and p2 on day A and p3 on day B, with p2 pinned, give [pinned
     * header, p2(pinned), header A, p1, p2, header B, p3]. The flat list gets [p2(pinned), p1, p2,
     * p3].
     */
    public ArrayList<VaultListItem> buildPhotoItemsWithHeaders(List<PhotoEntity> photos, List<PhotoItem> photoItemsWithoutHeaders) {
        ArrayList<VaultListItem> photoItemsWithHeaders = new ArrayList<>();
        ArrayList<PhotoItem> pinnedPhotos = new ArrayList<>();
        String previousHeaderTitle = null;

        for (int i = 0; i < photos.size(); i++) {
            PhotoEntity photoEntity = photos.get(i);
            // A pinned timestamp of 0 means the photo is not pinned. Any other value is the pin
            // time used for sorting.
            long pinnedTimestamp = photoEntity.getPinnedTimestamp();

            // The pinned copy is a separate PhotoItem. The same entity still gets its ordinary row
            // in its date section below.
            if (pinnedTimestamp != 0) {
                PhotoItem pinnedPhotoItem = new PhotoItem();
                pinnedPhotoItem.setPhotoEntity(photoEntity);
                pinnedPhotoItem.setPinned(true);
                pinnedPhotos.add(pinnedPhotoItem);
            }

            long timestamp = photoEntity.getTimestamp();
            // DateFormat.format accepts a Number as epoch milliseconds. It uses the default locale
            // and time zone, so two photos taken on the same local day produce equal titles and
            // share one header.
            String currentHeaderTitle = DateFormat.getDateInstance(DateFormat.LONG).format(timestamp);

            if (!currentHeaderTitle.equals(previousHeaderTitle)) {
                PhotoHeaderItem headerItem = new PhotoHeaderItem();
                headerItem.setTitle(currentHeaderTitle);
                //Add the current Header to the list
                photoItemsWithHeaders.add(headerItem);
                previousHeaderTitle = currentHeaderTitle;
            }

            PhotoItem photoItem = new PhotoItem();
            photoItem.setPhotoEntity(photoEntity);

            photoItemsWithHeaders.add(photoItem);
            photoItemsWithoutHeaders.add(photoItem);
        }

        // Pinned rows are sorted by pin time, newest first, and inserted at index 0. The header is
        // then added at index 0 as well, which puts it above them. Reversing these two steps would
        // put the header below the pinned rows.
        if (!pinnedPhotos.isEmpty()) {
            Collections.sort(pinnedPhotos, (o1, o2) -> Long.compare(o2.getPhotoEntity().getPinnedTimestamp(), o1.getPhotoEntity().getPinnedTimestamp()));
            photoItemsWithHeaders.addAll(0, pinnedPhotos);

            PhotoHeaderItem headerItem = new PhotoHeaderItem();
            headerItem.setTitle(AppContext.get().getString(R.string.myvault_photos_pinned_images));
            headerItem.setIconRes(R.drawable.ic_pinned);

            //Add the current Header to the list
            photoItemsWithHeaders.add(0, headerItem);
            // Inserted at the front of the caller's list, ahead of anything the list held before
            // this call, so its order matches the headed list without headers.
            photoItemsWithoutHeaders.addAll(0, pinnedPhotos);
        }

        return photoItemsWithHeaders;
    }

    /**
     * Builds flat rows in input order, one per entity, with no headers and no duplicate pinned
     * rows. The pinned flag is set on the row itself.
     */
    public ArrayList<VaultListItem> buildPhotoItems(List<PhotoEntity> photos) {
        ArrayList<VaultListItem> photoItems = new ArrayList<>();

        for (int i = 0; i < photos.size(); i++) {
            PhotoEntity photoEntity = photos.get(i);
            PhotoItem photoItem = new PhotoItem();

            photoItem.setPhotoEntity(photoEntity);

            long pinnedTimestamp = photoEntity.getPinnedTimestamp();

            if (pinnedTimestamp != 0) {
                photoItem.setPinned(true);
            }

            photoItems.add(photoItem);
        }

        return photoItems;
    }

    /**
     * A null list gives an empty result. Each element's entity is added as is, even if it is null.
     */
    public ArrayList<PhotoEntity> getPhotoEntities(ArrayList<PhotoItem> photoItems) {
        ArrayList<PhotoEntity> photos = new ArrayList<>();

        if (photoItems != null) {
            for (PhotoItem photoItem : photoItems) {
                photos.add(photoItem.getPhotoEntity());
            }
        }

        return photos;
    }

    /**
     * Indices count header rows too, because they refer to the headed list. In the example above
     * the table holds p2 at 1 in the pinned map, and at 4 in the original map, and p1 at 3. Only
     * PhotoItem rows are recorded.
     */
    public void buildPhotosPositionsTable(ArrayList<VaultListItem> photoItemsWithHeaders) {

        if (photoItemsWithHeaders != null) {

            for (int i = 0; i < photoItemsWithHeaders.size(); i++) {
                VaultListItem vaultListItem = photoItemsWithHeaders.get(i);
                if (vaultListItem instanceof PhotoItem) {

                    PhotoItem photoItem = (PhotoItem) vaultListItem;
                    PhotoEntity photoEntity = photoItem.getPhotoEntity();
                    long photoId = photoEntity.getId();

                    if (photoItem.isPinned()) {
                        pinnedPhotosPosition.put(photoId, i);
                    } else {
                        originalPhotosPosition.put(photoId, i);
                    }
                }
            }
        }
    }

    /**
     * Looks the id up only in the map chosen by isPinned. It returns -1 when the id is not there,
     * including when the table was never built.
     */
    public int findPhotoPosition(long photoId, boolean isPinned) {

        if (isPinned) {
            if (pinnedPhotosPosition.containsKey(photoId)) {
                return pinnedPhotosPosition.get(photoId);
            }
        } else {
            if (originalPhotosPosition.containsKey(photoId)) {
                return originalPhotosPosition.get(photoId);
            }
        }
        return -1;
    }

    /**
     * Encrypts the entity's fields on the executor and then writes the result. If encryption or
     * the update throws, the error is only logged and no message reaches the user.
     */
    public void updatePhoto(PhotoEntity photoEntity) {
        MPRLog.i("MyVault", TAG + ": updatePhoto(): update photo in Room DB " + photoEntity.getPath());

        VaultExecutorHandler.getInstance().execute(() -> {

            try {
                PhotoEntity encryptPhotoEntity = PhotosManager.getInstance().encryptPhotoEntityFields(photoEntity);
                mPhotosRepository.updatePhoto(encryptPhotoEntity);
            } catch (Exception e) {
                MPRLog.e("MyVault", TAG + ": updatePhoto(): failed to encrypt file ", e);
            }
        });
    }

    /**
     * Shows the importing loader before the task starts. Both callbacks hide it. Success also
     * notifies the email reminder logic, and an error shows the task's error text as a modal. The
     * task is wrapped so it runs through the interruptible-task executor.
     */
    public void insertPhotos(List<PhotoEntity> photoEntities, boolean deleteOriginalFile) {
        MPRLog.i("MyVault", TAG + ": insertPhotos(): insert selected photos to Room DB");

        requestLoader(AppContext.get().getString(R.string.myvault_importing, AppContext.get().getString(R.string.myvault_photos)));

        InsertPhotosTask insertPhotosTask = new InsertPhotosTask(deleteOriginalFile, photoEntities, new RunnableCallback() {
            @Override
            public void onSuccess() {
                requestHideLoader();

                EmailReminderPopupLogic.INSTANCE.onVaultItemsAdded();
            }

            @Override
            public void onError(String error) {
                MPRLog.d(TAG, "insertPhotos: onError() called with: msg = [" + error + "]");

                requestHideLoader();

                requestModalMessage(error);
            }
        });

        VaultInterruptedTask vaultInterruptedTask = new VaultInterruptedTask(insertPhotosTask);
        VaultInterruptedTaskExecutorHandler.getInstance().executeTask(vaultInterruptedTask);
    }

    /**
     * Encrypts the captured file into storage, inserts the encrypted record, and deletes the
     * temporary original only after the insert succeeds, so a failed insert leaves the capture on
     * disk. A failed or refused delete is only logged, and the item still counts as added.
     */
    public void insertCaptureImageVideoAndDeleteTempFile(PhotoEntity photoEntity) {
        MPRLog.i("MyVault", TAG + ": insertCaptureImageVideoAndDeleteTempFile(): insert capture image/video file to DB and delete temporary file from storage");

        VaultExecutorHandler.getInstance().execute(() -> {

            try {
                PhotoEntity encryptedPhoto = PhotosManager.getInstance().createEncryptedFilesInStorageAndEncryptEntityFields(AppContext.get(), photoEntity);
                long recordId = mPhotosRepository.insertPhoto(encryptedPhoto);

                // A non-positive row id from the insert is treated as a failed insert, and the
                // user gets the failure modal.
                if (recordId > 0) {

                    try {
                        boolean deleted = FileUtils.deleteFileFromStorage(photoEntity.getOriginalPath());
                        if (!deleted) {
                            MPRLog.e("MyVault", TAG + ": insertCaptureImageVideoAndDeleteTempFile(): failed to delete capture image / video");
                        }
                    } catch (SecurityException securityException) {
                        MPRLog.e("MyVault", TAG + ": insertCaptureImageVideoAndDeleteTempFile(): failed to delete capture image ", securityException);
                    }

                    EmailReminderPopupLogic.INSTANCE.onVaultItemsAdded();
                } else {
                    requestModalMessage(AppContext.get().getString(R.string.myvault_failed_to_insert_capture_image));
                }
            } catch (Exception e) {
                MPRLog.e("MyVault", TAG + ": insertCaptureImageVideoAndDeleteTempFile(): failed to encrypt file", e);
                requestModalMessage(AppContext.get().getString(R.string.myvault_failed_to_insert_capture_image));
            }
        });

    }

    /**
     * Runs on the caller's thread. IOException and SecurityException from FileUtils reach the
     * caller.
     */
    public File createImageVideoCaptureFile(PhotoEntity.MediaType mediaType) throws IOException, SecurityException {
        MPRLog.i("MyVault", TAG + ": createImageVideoCaptureFile(): create temporary capture image/video file in storage");
        return FileUtils.createImageVideoCaptureFile(AppContext.get(), mediaType);
    }

    /**
     * Removes the database row first. The encrypted file and thumbnail are removed only if the
     * repository reports more than 0 rows affected. The boolean returned by each file delete is
     * ignored. One of three modal messages reports the outcome.
     */
    public void deletePhoto(PhotoEntity photoEntity) {
        MPRLog.i("MyVault", TAG + ": deletePhoto(): delete photo from Room DB");

        VaultExecutorHandler.getInstance().execute(() -> {
            int code = mPhotosRepository.deletePhoto(photoEntity);
            // Counts as deleted unless one of the deletions throws
            boolean fileDeleted = true;

            if (code > 0) {

                try {
                    FileUtils.deleteFileFromStorage(photoEntity.getPath());
                } catch (SecurityException ex) {
                    MPRLog.e("MyVault", TAG + ": deletePhoto(): failed to delete file" + photoEntity.getPath(), ex);
                    fileDeleted = false;
                }

                // A separate try, so the thumbnail delete is still attempted when the main file's
                // delete threw.
                try {
                    FileUtils.deleteFileFromStorage(photoEntity.getThumbnailPath());
                } catch (SecurityException ex) {
                    MPRLog.e("MyVault", TAG + ": deletePhoto(): failed to delete thumbnail file" + photoEntity.getThumbnailPath(), ex);
                    fileDeleted = false;
                }

                if (fileDeleted) {
                    MPRLog.i("MyVault", TAG + ": deletePhoto(): successfully delete photo" + photoEntity.getPath());
                    requestModalMessage(AppContext.get().getString(R.string.myvault_successfully_delete_photo));
                } else {
                    MPRLog.e("MyVault", TAG + ": deletePhoto(): failed to delete photo " + photoEntity.getPath());
                    requestModalMessage(AppContext.get().getString(R.string.myvault_failed_to_delete_photo));
                }
            } else {
                MPRLog.e("MyVault", TAG + ": deletePhoto(): failed to delete photo" + photoEntity.getPath());
                requestModalMessage(AppContext.get().getString(R.string.myvault_failed_to_delete_file));
            }
        });
    }

    /**
     * The returned LiveData receives true on success or false on error, once the task finishes.
     * The loader is hidden in both cases.
     */
    public MutableLiveData<Boolean> deletePhotos(List<PhotoEntity> photoEntities) {
        MPRLog.i("MyVault", TAG + ": deletePhotos(): delete photos from Room DB");

        requestLoader(AppContext.get().getString(R.string.myvault_deleting, AppContext.get().getString(R.string.myvault_photos)));

        MutableLiveData<Boolean> isPhotosDeleted = new MutableLiveData<>();

        DeletePhotosTask deletePhotosTask = new DeletePhotosTask(photoEntities, new RunnableCallback() {
            @Override
            public void onSuccess() {
                MPRLog.i("MyVault", TAG + ": onSuccess(): successfully delete photos");

                requestHideLoader();
                isPhotosDeleted.postValue(true);
            }

            @Override
            public void onError(String error) {
                MPRLog.e("MyVault", TAG + ": onError(): failed to delete photos");

                requestHideLoader();
                isPhotosDeleted.postValue(false);
            }
        });

        VaultInterruptedTask vaultInterruptedTask = new VaultInterruptedTask(deletePhotosTask);
        VaultInterruptedTaskExecutorHandler.getInstance().executeTask(vaultInterruptedTask);

        return isPhotosDeleted;
    }

    /**
     * Posts the task's album map once, when its callback runs. The LinkedHashMap keeps the order
     * the task built it in, keyed by album id.
     */
    public MutableLiveData<LinkedHashMap<Long, Album>> importPhoneAlbums() {
        MPRLog.i("MyVault", TAG + ": importPhoneAlbums(): get all phone albums");

        MutableLiveData<LinkedHashMap<Long, Album>> imageFoldersCallback = new MutableLiveData<>();

        VaultExecutorHandler.getInstance().execute(new ImportPhoneAlbumsTask(AppContext.get(), albums -> imageFoldersCallback.postValue(albums)));

        return imageFoldersCallback;
    }

    /**
     * Posts the selected album's photos once, when ImportGalleryTask calls back on the executor.
     */
    public MutableLiveData<ArrayList<PhotoEntity>> getAlbumPhotos(long albumId) {
        MPRLog.i("MyVault", TAG + ": getAlbumPhotos(): get all photos from selected album");

        MutableLiveData<ArrayList<PhotoEntity>> imagesCallback = new MutableLiveData<>();
        VaultExecutorHandler.getInstance().execute(new ImportGalleryTask(AppContext.get(), albumId, photos -> imagesCallback.postValue(photos)));

        return imagesCallback;
    }

    /**
     * Nothing is returned to the caller. Success and error both only hide the loader, so a failed
     * export shows no message here.
     */
    public void exportPhotosToPhoneGalleryAndDeleteEncryptedFiles(List<PhotoEntity> photoEntities) {
        MPRLog.i("MyVault", TAG + ": exportPhotosToPhoneGalleryAndDeleteEncryptedFiles(): export photos to phone Galley and delete files and thumbnails from storage and DB");

        requestLoader(AppContext.get().getString(R.string.myvault_exporting, AppContext.get().getString(R.string.myvault_photos)));

        UnHidePhotosTask unHidePhotosTask = new UnHidePhotosTask(photoEntities, new RunnableCallback() {
            @Override
            public void onSuccess() {
                MPRLog.i("MyVault", TAG + ": onSuccess(): successfully unhide photos");
                requestHideLoader();
            }

            @Override
            public void onError(String error) {
                MPRLog.e("MyVault", TAG + ": onError(): failed to unhide photos");
                requestHideLoader();
            }
        });

        VaultInterruptedTask vaultInterruptedTask = new VaultInterruptedTask(unHidePhotosTask);
        VaultInterruptedTaskExecutorHandler.getInstance().executeTask(vaultInterruptedTask);
    }

    /**
     * Decrypts each photo into the internal decrypted folder under its share name, and posts the
     * list of files once. The names are looked up by the same index i, so getFilesNamesForShare
     * must return one name per entity in the same order. A photo that fails to decrypt is skipped,
     * so the result can be shorter than the input and no longer lines up with it by index.
     */
    public MutableLiveData<ArrayList<File>> decryptFilesForShare(List<PhotoEntity> photoEntities) {
        MPRLog.i("MyVault", TAG + ": decryptFilesForShare(): ");

        MutableLiveData<ArrayList<File>> filesForShare = new MutableLiveData<>();

        // Shows the loader with an empty message. It is hidden just before the file list is
        // posted.
        requestLoader("");

        VaultExecutorHandler.getInstance().execute(() -> {

            ArrayList<File> decryptedFiles = new ArrayList<>();
            ArrayList<String> originalFilesNames = PhotosManager.getInstance().getFilesNamesForShare(photoEntities);

            for (int i = 0; i < photoEntities.size(); i++) {
                PhotoEntity photoEntity = photoEntities.get(i);

                String encryptedFile = photoEntity.getPath();
                String cipherType = photoEntity.getCipherTransformation();

                try {
                    File dir = FileUtils.getInternalDecryptedFolder(AppContext.get());
                    File decryptedFile = VaultManager.getInstance().createDecryptUnHiddenFile(encryptedFile, dir.getPath(), originalFilesNames.get(i), cipherType);
                    decryptedFiles.add(decryptedFile);
                } catch (Exception e) {
                    MPRLog.e("MyVault", "PhotosManager: decryptFilesForShare(): failed to decrypt file", e);
                }
            }

            requestHideLoader();
            filesForShare.postValue(decryptedFiles);
        });

        return filesForShare;
    }

    /**
     * Posts the decrypted File, or null if decryption throws, so observers must handle null.
     */
    public MutableLiveData<File> decryptHiddenFile(String encryptPath, String cipherTransformation) {
        MPRLog.i("MyVault", TAG + ": decryptHiddenFile(): ");

        MutableLiveData<File> filesForShare = new MutableLiveData<>();

        VaultExecutorHandler.getInstance().execute(() -> {

            try {
                File file = VaultManager.getInstance().createDecryptHiddenFile(AppContext.get(), encryptPath, cipherTransformation);
                filesForShare.postValue(file);
            } catch (Exception ex) {
                MPRLog.e("MyVault", TAG + ": decryptHiddenFile(): Failed to decrypt file ", ex);
                filesForShare.postValue(null);
            }
        });

        return filesForShare;
    }

    /**
     * Posts the decrypted bytes, or null on any failure.
     */
    public MutableLiveData<byte[]> decryptFileCreateByteArray(String encryptPath, String cipherTransformation) {
        MPRLog.i("MyVault", TAG + ": decryptFileCreateByteArray(): ");

        MutableLiveData<byte[]> data = new MutableLiveData<>();

        VaultExecutorHandler.getInstance().execute(() -> {

            try {
                byte[] bytes = VaultCipherManager.getInstance().decryptFileCreateByteArray(encryptPath, cipherTransformation);
                data.postValue(bytes);
            } catch (Exception ex) {
                MPRLog.e("MyVault", TAG + ": decryptFileCreateByteArray(): Failed to decrypt file ", ex);
                data.postValue(null);
            }
        });

        return data;
    }

    /**
     * Decrypts the thumbnail file with the entity's own cipher transformation, the same one that
     * is used for its main file. It posts null on failure.
     */
    public MutableLiveData<byte[]> decryptThumbnailCreateByteArray(PhotoEntity photoEntity) {
        MutableLiveData<byte[]> data = new MutableLiveData<>();

        VaultExecutorHandler.getInstance().execute(() -> {

            try {
                String encryptedThumbnail = photoEntity.getThumbnailPath();
                String cipherTransformation = photoEntity.getCipherTransformation();
                byte[] bytes = VaultCipherManager.getInstance().decryptFileCreateByteArray(encryptedThumbnail, cipherTransformation);
                data.postValue(bytes);
            } catch (Exception ex) {
                MPRLog.e("MyVault", TAG + ": decryptThumbnailCreateByteArray(): Failed to decrypt file ", ex);
                data.postValue(null);
            }
        });

        return data;
    }

    /**
     * Posts whatever PhotosManager returns for the file and media type. There is no catch block
     * here.
     */
    public MutableLiveData<byte[]> createThumbnailByteArray(String filePath, PhotoEntity.MediaType mediaType) {
        MutableLiveData<byte[]> data = new MutableLiveData<>();

        VaultExecutorHandler.getInstance().execute(() -> {
            byte[] thumbnail = PhotosManager.getInstance().createThumbnailByteArray(AppContext.get(), filePath, mediaType);
            data.postValue(thumbnail);
        });

        return data;
    }

    /**
     * Runs on the executor. Returns before the file is deleted, and the delete result is ignored.
     */
    public void deleteDecryptedFile(String filePath) {
        MPRLog.i("MyVault", TAG + ": deleteDecryptedFile(): ");
        VaultExecutorHandler.getInstance().execute(() -> FileUtils.deleteFileFromStorage(filePath));
    }

    /**
     * The deletion runs 500 ms after the call, on the executor's scheduler. The list is read at
     * that point, so the caller should not change it during the delay.
     */
    public void deleteDecryptedFiles(ArrayList<File> files) {
        MPRLog.i("MyVault", TAG + ": deleteDecryptedFiles(): ");

        VaultExecutorHandler.getInstance().scheduledTask(() -> {
            for (File file : files) {
                FileUtils.deleteFileFromStorage(file.getPath());
            }
        }, 500L);
    }

    /**
     * Deletes the whole internal decrypted folder on the executor. The call returns immediately.
     */
    public void deleteDecryptedFolderFromMemory() {
        MPRLog.i("MyVault", TAG + ": deleteDecryptedFolderFromMemory(): ");

        VaultExecutorHandler.getInstance().execute(() -> FileUtils.deleteInternalDecryptedFolder(AppContext.get()));
    }

    /**
     * Builds a new state object on each call and posts it to the shared static stream. Because
     * postValue is used, it can be called from any thread. Several posts made before the main
     * thread delivers them collapse into the last one.
     */
    public void notifyLoadingState(String encryptPath, PhotoLoadingState.State state) {
        PhotoLoadingState photoLoadingState = new PhotoLoadingState();

        photoLoadingState.setEncryptPath(encryptPath);
        photoLoadingState.setLoadingState(state);

        loadingProblemObserver.postValue(photoLoadingState);
    }

    public MutableLiveData<PhotoLoadingState> observeLoadingState() {
        return loadingProblemObserver;
    }

    public MutableLiveData observeImageFullScreenClicked() {
        return imageFullScreenClickedObserver;
    }

    /**
     * The posted 0 only triggers observers of the shared stream. Repeated calls made before
     * delivery collapse into one emission.
     */
    public void notifyImageFullScreenClicked() {
        imageFullScreenClickedObserver.postValue(0);
    }

    public MutableLiveData<Integer> getBottomBarVisibilityState() {
        return bottomBarVisibilityState;
    }

    /**
     * Posts to the shared static stream, so every instance's observers see the new state. It is
     * safe to call off the main thread.
     */
    public void setBottomBarVisibilityState(Integer state) {
        bottomBarVisibilityState.postValue(state);
    }

    /**
     * Wraps the text in a StringModel and emits it through mExtensions for observers of
     * getCommonStreams. It is called from executor threads and task callbacks as well as the main
     * thread.
     */
    private void requestModalMessage(String msg) {
        mExtensions.requestModalMessage(new StringModel(msg));
    }

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    //==== region Helpers
    public MutableLiveData<Loader> observeLoader() {
        // The loader stream for the Photos component. requestLoader and requestHideLoader drive
        // the same stream.
        return VaultManager.getInstance().observeLoader(VaultUIManager.Component.Photos);
    }

    public boolean checkRunningTaskAndDisplayDialog(AppCompatActivity activity) {
        return VaultRunningTaskManager.getInstance().checkRunningTaskAndDisplayDialog(VaultUtils.Module.PHOTOS, activity);
    }

    public boolean isExportPhotosTaskRunning() {
        // Converts the export-photos task enum to its numeric id, then asks the export-all manager
        // whether a task with that id is running.
        int taskName = VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.EXPORT_PHOTOS);
        return VaultExportAllDataManager.getInstance().isTaskRunning(taskName);
    }

    public void resumeTask() {
        VaultRunningTaskManager.getInstance().resumeTask(VaultUtils.Module.PHOTOS);
    }

    /**
     * Hides the loader right after asking the task to stop, without waiting for the task's own
     * callbacks.
     */
    public void stopRunningTask() {
        VaultRunningTaskManager.getInstance().stopRunningTask(VaultUtils.Module.PHOTOS);
        requestHideLoader();
    }

    public void requestLoader(String msg) {
        VaultManager.getInstance().requestLoader(VaultUIManager.Component.Photos, msg);
    }

    public void requestHideLoader() {
        VaultManager.getInstance().requestHideLoader(VaultUIManager.Component.Photos);
    }

    public boolean checkIfLastVisitTimeHasPassed() {
        // Compares the stored last-visit time, which reportAmountOfItemsInGallery refreshes, using
        // VaultManager's rule.
        return VaultManager.getInstance().checkIfLastVisitTimeHasPassed(AnalyticsPrefs.getInstance().LAST_HIDE_PHOTOS_VISIT_TIME.get());
    }

    /**
     * On the executor, counts the photo rows, reports that count under two analytics keys, and
     * then stores the current time as the last visit. A check made after this task runs uses the
     * new time.
     */
    public void reportAmountOfItemsInGallery() {

        VaultExecutorHandler.getInstance().execute(() -> {
            int rowCount = mPhotosRepository.getRowCount();

            VaultManager.getInstance().reportAmountOfItems(VaultAnalyticsUtils.AMOUNT_PHOTOS_IN_VAULT, rowCount);
            VaultManager.getInstance().reportAmountOfItems(VaultAnalyticsUtils.PROPERTY_PHOTOS_QUANTITY, rowCount);
            long currentTime = System.currentTimeMillis();
            AnalyticsPrefs.getInstance().LAST_HIDE_PHOTOS_VISIT_TIME.set(currentTime);
        });
    }

    public void reportImportPhotos(int numOfPhotos) {
        // Reports the number of imported photos on the caller's thread.
        VaultManager.getInstance().reportAmountOfItems(VaultAnalyticsUtils.IMPORT_PHOTOS, numOfPhotos);
    }

    //==== endregion
}
