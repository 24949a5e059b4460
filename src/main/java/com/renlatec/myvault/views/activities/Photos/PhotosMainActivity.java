/*
 * Shows the vault's photos and videos in a grid and lets the user take new ones with the camera,
 * open the import screen, and pin, share, unhide or delete a selection. PhotosViewModel supplies a
 * LiveData list of PhotoEntity; updateList turns it into header and photo items for
 * PhotoListAdapter, laid out by a GridLayoutManager whose span lookup gives headers a full row. A
 * capture stores its target path and type in fields that survive recreation, and the file is saved
 * either from onActivityResult or, after a restart, from initView or the gallery permission
 * result. Destructive actions go from a confirmation dialog to onDialogResult, then through the
 * storage permission check, and finally to handleManageStoragePermissionResult. While a long task
 * shows the loader, the photo observer is detached and re-attached when the loader hides.
 */
package com.renlatec.myvault.views.activities.Photos;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.views.RenlaTecIconTextButton;
import com.renlatec.common.util.AppPermissionsUtils;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.PhotoListListener;
import com.renlatec.myvault.managers.VaultPermissionsManager;
import com.renlatec.myvault.models.Loader;
import com.renlatec.myvault.models.PhotoItem;
import com.renlatec.myvault.models.Thumbnail;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.models.VaultMenuItem;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.models.VaultPaidFeatureParams;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.viewHelper.PhotosWelcomeCards;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.PhotosViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.Photos.PhotoListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives dialog results by tag as a RenlaTecDialogListener and item clicks and thumbnail decrypt
 * requests from the adapter as a PhotoListListener.
 */
public class PhotosMainActivity extends VaultBaseActivity implements RenlaTecDialogListener, PhotoListListener {

    private static final String TAG = "PhotosMainActivity";

    /**
     * Request code for the full screen viewer, whose result reports the last viewed photo so the
     * grid can scroll back to it.
     */
    private static final int REQUEST_FULL_SCREEN_LAST_VIEWED_PHOTO = 500;
    /**
     * Also stored in mImageVideoCaptureType, so a capture of type 501 is saved as IMAGE and any
     * other type as VIDEO.
     */
    private static final int REQUEST_TAKE_NEW_PHOTO = 501;
    private static final int REQUEST_TAKE_NEW_VIDEO = 502;

    private PhotosViewModel mPhotosViewModel;
    private RecyclerView mRecyclerView;
    private ImageView mPhotosZeroStateLogo;

    /**
     * Cell size returned by buildGalleryGridLayout and handed to the adapter; it is recomputed
     * when the grid is rebuilt after rotation.
     */
    private int mThumbnailSize;
    /**
     * Path of the file the camera app writes into; a non-empty value means a capture is waiting to
     * be saved, and it is set to "" once saved.
     */
    private String mImageVideoCapturePath;
    private int mImageVideoCaptureType;
    /**
     * Full adapter list with header rows; the list without headers is filled by the view model as
     * a second output of the same build.
     */
    private ArrayList<VaultListItem> mPhotoItemsWithHeaders;
    private ArrayList<PhotoItem> mPhotoItemsWithoutHeaders;
    /**
     * 0 means no pending scroll; a non-zero id is applied once by updateList and then reset.
     */
    private long mFullScreenLastViewedPhotoID;
    private boolean mFullScreenLastViewedPinnedList;
    /**
     * Decrypted copies handed to the share sheet, held until the share result deletes them.
     */
    private ArrayList<File> mTempDecryptedFiles;

    private RenlaTecIconTextButton mPinBtn;
    /**
     * true means the button pins the selection, false means it unpins it.
     */
    private boolean mIsPinBtnDisplayed = true;

    public static final String EXTRA_KEY_IMAGE_VIDEO_CAPTURE_PATH = "image_video_capture_path";
    public static final String EXTRA_KEY_IMAGE_VIDEO_CAPTURE_TYPE = "image_video_capture_type";

    /**
     * The photo LiveData and its observer are kept in fields so the loader observer can remove and
     * re-add this same observer instance.
     */
    private Observer<List<PhotoEntity>> mPhotoObserver;
    /**
     * Set by onRestoreInstanceState when a capture path survived recreation; cleared once the
     * capture is saved.
     */
    private boolean mActivityRestartedBeforeSavingLastTakenPhoto;
    /**
     * Together with mHasPermissions, tells onConfigurationChanged that a camera permission flow is
     * in progress.
     */
    private boolean takePhotoVideoBtnClicked;
    private boolean mHasPermissions = false;
    private AnalyticsManager mAnalyticsManager;
    private LiveData<List<PhotoEntity>> getPhotosLiveData;
    /**
     * Marks that the keep running dialog was shown from onBackPressed, so it is dismissed when the
     * loader hides.
     */
    private boolean mIsStopRunningInBackgroundDialogDisplayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vault_main_layout);

        mPhotosViewModel = ViewModelProviders.of(this).get(PhotosViewModel.class);
        mAnalyticsManager = AnalyticsManager.getInstance();

        mWelcomeCardsHelper = new PhotosWelcomeCards();
        // When the welcome cards are shown or the activity was restarted, initView is not called
        // here, so the list is not built in onCreate.
        if (!mActivityHasBeenRestarted && !mWelcomeCardsHelper.showWelcomeCardsIfNeeded(this)) {
            initView();
        }

        // Adding is gated by isAddNewItemAllowed, and a permitted add first passes the storage
        // permission check REQUEST_STORAGE_MANAGER_ADD_NEW.
        initAddItemPaidFeature(0, () -> getString(R.string.vault_limited_feature_dialog_desc_prefix),
                () -> getString(R.string.myvault_photos_max_reached_desc, VaultPaidFeatureParams.getMaxPhotos()),
                bundle -> useFeatureRequiringStoragePermission(REQUEST_STORAGE_MANAGER_ADD_NEW),
                plan -> isAddNewItemAllowed());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app can run while this activity is destroyed, so the capture path and type
        // must be saved to be found when the result arrives.
        outState.putString(EXTRA_KEY_IMAGE_VIDEO_CAPTURE_PATH, mImageVideoCapturePath);
        outState.putInt(EXTRA_KEY_IMAGE_VIDEO_CAPTURE_TYPE, mImageVideoCaptureType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageVideoCapturePath = savedInstanceState.getString(EXTRA_KEY_IMAGE_VIDEO_CAPTURE_PATH);
        mImageVideoCaptureType = savedInstanceState.getInt(EXTRA_KEY_IMAGE_VIDEO_CAPTURE_TYPE);

        if (mImageVideoCapturePath != null && !mImageVideoCapturePath.isEmpty()) {
            // A non-empty capture path after restore means the camera result came back while this
            // screen was being recreated, so initView saves the capture and onActivityResult only
            // logs, which keeps the capture from being inserted twice.
            mActivityRestartedBeforeSavingLastTakenPhoto = true;
        }
    }

    /**
     * Sets up toolbar, menu, zero state, grid and bottom bar, then starts loading photos and
     * observes the loader; the grid must exist before getPhotos so the first updateList can attach
     * the adapter.
     */
    @Override
    protected void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mPhotosViewModel.getCommonStreams());

        // A capture pending from before the restart is saved only when gallery permission is
        // present; otherwise the path stays set and the REQUEST_CODE_GALLERY result saves it
        // instead.
        if (mActivityRestartedBeforeSavingLastTakenPhoto
                && VaultPermissionsManager.getInstance().checkGalleryPermissionAndDisplayTutorial(this, true)) {
            insertCaptureImageVideoAndDeleteTempFile();
        }

        VaultViewHelper.getInstance().createToolbarWithBackButton(this);
        mCommonViews.getToolbar().setTitle(R.string.myvault_photos_main_screen_title);
        setBackPressHidesSelction(true);

        initMenu();

        initZeroStateView(R.layout.photos_zero_state);
        mPhotosZeroStateLogo = findViewById(R.id.photosIcon);

        initRecyclerViewWithGridLayout();

        initBottomBar(R.layout.files_bottom_bar);

        // The loader stays up until the first list arrives, because updateList hides it.
        VaultViewHelper.getInstance().displayLoader(this, getString(R.string.myvault_loading, getString(R.string.myvault_photos)));
        getPhotos();

        // While a task shows the loader, the photo observer is removed so list updates cannot call
        // updateList, which would hide the loader mid task; re-adding the observer on HIDE makes
        // LiveData deliver the latest list, refreshing the grid.
        mPhotosViewModel.observeLoader().observe(this, loader -> {
            if (loader.getState() == Loader.LoaderState.DISPLAY) {
                VaultViewHelper.getInstance().displayLoader(this, loader.getMsg());
                if (getPhotosLiveData != null && mPhotoObserver != null) {
                    getPhotosLiveData.removeObserver(mPhotoObserver);
                }
                // Each new current item index from the task updates the progress shown against the
                // loader's total.
                loader.getCurrentItemLiveData().observe(this, currentPosition -> {
                    VaultViewHelper.getInstance().displayProgress(this, currentPosition, loader.getTotalItems());
                });

            } else if (loader.getState() == Loader.LoaderState.HIDE) {
                if (getPhotosLiveData != null && mPhotoObserver != null) {
                    getPhotosLiveData.observe(this, mPhotoObserver);
                }
                if (mIsStopRunningInBackgroundDialogDisplayed) {
                    RenlaTecUiUtils.dismissDialogFragment(this, "keep_running_task");
                }
            }
        });
    }

    private void getPhotos() {
        // Photos are only requested here on a fresh start; after a restart they are loaded through
        // the permission result paths (REQUEST_CODE_GALLERY or REQUEST_STORAGE_MANAGER_REFRESH_CONTENT).
        if (!mActivityHasBeenRestarted) {
            // A method reference held in the field, so the identical observer can later be removed
            // and re-added by the loader observer.
            mPhotoObserver = this::updateList;
            getPhotosLiveData = mPhotosViewModel.getPhotosMainScreen(this);
            getPhotosLiveData.observe(this, mPhotoObserver);
        }
    }


    /**
     * Hides the loader, then either shows the zero state and leaves selection mode for an empty
     * list, or rebuilds both item lists and the positions table; initAdapter runs in both cases so
     * an emptied list also reaches the adapter.
     */
    private void updateList(List<PhotoEntity> photoEntities) {
        VaultViewHelper.getInstance().hideLoader(this);
        if (photoEntities.isEmpty()) {
            mZeroStateView.setVisibility(View.VISIBLE);
            if (mShowSelectionView) {
                hideSelectionView();
            }
        } else {
            // Storage permission is checked only once there are photos to show;
            // REQUEST_STORAGE_MANAGER_REFRESH_CONTENT reloads the list after it is granted.
            if(AppPermissionsUtils.isStorageManagerPermissionRequired()){
                if (AppPermissionsUtils.isStorageManagerPermissionMissing()) {
                    useFeatureRequiringStoragePermission(REQUEST_STORAGE_MANAGER_REFRESH_CONTENT);
                } else {
                    VaultPermissionsManager.getInstance().checkGalleryPermissionAndDisplayTutorial(this, true);
                }
            }
            mPhotoItemsWithoutHeaders = new ArrayList<>();
            // mPhotoItemsWithoutHeaders is passed in empty and filled by the view model while it
            // builds the list with headers.
            mPhotoItemsWithHeaders = mPhotosViewModel.buildPhotoItemsWithHeaders(photoEntities, mPhotoItemsWithoutHeaders);
            // The positions table is what findPhotoPosition reads, so it must be rebuilt before a
            // pending full screen position is restored.
            mPhotosViewModel.buildPhotosPositionsTable(mPhotoItemsWithHeaders);
            // A non-zero id is stored by onActivityResult when the full screen viewer changed a
            // photo, so the scroll waits for the changed list.
            if (mFullScreenLastViewedPhotoID != 0) {
                restoreFullScreenScrollPosition(mFullScreenLastViewedPhotoID, mFullScreenLastViewedPinnedList);
            }
            mZeroStateView.setVisibility(View.GONE);
        }
        initAdapter();
    }

    /**
     * Does nothing until both the list and the recycler view exist; an existing adapter gets the
     * new list and size and is set again, which is needed after rotation replaced the grid.
     */
    private void initAdapter() {
        if (mPhotoItemsWithHeaders != null && mRecyclerView != null) {
            if (mAdapter != null) {
                ((PhotoListAdapter) mAdapter).updateList(mPhotoItemsWithHeaders, mThumbnailSize);
            } else {
                mAdapter = new PhotoListAdapter(this, mPhotoItemsWithHeaders, mThumbnailSize, this);
                // Stable ids must be chosen before the adapter is attached, because RecyclerView
                // throws if this changes once observers are registered.
                mAdapter.setHasStableIds(true);
            }
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * The helper builds the grid and returns the thumbnail size; the span lookup then reads view
     * types from mAdapter to size each cell.
     */
    private void initRecyclerViewWithGridLayout() {
        mRecyclerView = findViewById(R.id.list);
        mThumbnailSize = VaultViewHelper.getInstance().buildGalleryGridLayout(this, mRecyclerView);

        GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example with a span count of 4: a header at position 0 returns 4 and fills the
                // row, and each photo returns 1, giving four photos per row.
                if (position != RecyclerView.NO_POSITION) {
                    // view type 0 takes the whole row, all other items take a single cell
                    return mAdapter.getItemViewType(position) != 0 ? 1 : gridLayoutManager.getSpanCount();
                }
                return gridLayoutManager.getSpanCount();
            }
        });
    }

    private void initMenu() {
        ArrayList<VaultMenuItem> vaultMenuItems = new ArrayList<>();
        vaultMenuItems.add(new VaultMenuItem(R.drawable.ic_camera, R.string.myvault_photos_menu_take_photo));
        vaultMenuItems.add(new VaultMenuItem(R.drawable.ic_video, R.string.myvault_photos_menu_take_video));
        vaultMenuItems.add(new VaultMenuItem(R.drawable.ic_import_photo, R.string.myvault_photos_menu_import_photo));

        // Positions 0, 1 and 2 follow the order of the items added above; any other position goes
        // to the paid feature path.
        initFloatingButton(vaultMenuItems, position -> {
            switch (position) {
                case 0:
                case 1:
                    takePhotoVideoBtnClicked = true;
                    // When permission is already granted the camera opens at once; otherwise the
                    // permissions manager takes over and a granted result reaches
                    // onRequestPermissionsResult.
                    mHasPermissions = VaultPermissionsManager.getInstance().checkCameraPermissionAndDisplayTutorial(this, VaultPermissionsManager.Permission.CAMERA);
                    if (mHasPermissions) {
                        if (position == 0) {
                            openCamera();
                        } else {
                            openVideoCamera();
                        }
                    }
                    break;
                case 2:
                    displayImportScreen();
                    break;
                default:
                    usePaidFeature(0, VaultAnalyticsUtils.addPhotosPaidFeatureAnalytics(new Bundle()));
                    break;
            }
        });
    }

    /**
     * The path and type are recorded before the camera app starts so that onActivityResult, or
     * initView after a restart, knows which file to save and as what.
     */
    private void openCamera() {
        try {
            File photoFile = mPhotosViewModel.createImageVideoCaptureFile(PhotoEntity.MediaType.IMAGE);
            mImageVideoCapturePath = photoFile.getPath();
            mImageVideoCaptureType = REQUEST_TAKE_NEW_PHOTO;
            // The FileProvider URI lets the camera app write into the vault's file; a failure to
            // create that file is logged, a dialog is shown, and no camera is started.
            Uri photoUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authorities), photoFile);

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(takePictureIntent, REQUEST_TAKE_NEW_PHOTO);
        } catch (IOException e) {
            MPRLog.e("MyVault", TAG + ": openCamera(): failed to create camera image file", e);
            mCommonViews.getModalDialogHandler().handleData(new StringModel(getString(R.string.myvault_failed_to_open_camera)));
        }
    }

    /**
     * Same flow as openCamera with a video file, ACTION_VIDEO_CAPTURE and REQUEST_TAKE_NEW_VIDEO.
     */
    private void openVideoCamera() {
        try {
            File photoFile = mPhotosViewModel.createImageVideoCaptureFile(PhotoEntity.MediaType.VIDEO);
            mImageVideoCapturePath = photoFile.getPath();
            mImageVideoCaptureType = REQUEST_TAKE_NEW_VIDEO;
            Uri photoUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authorities), photoFile);

            Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(takePictureIntent, REQUEST_TAKE_NEW_VIDEO);
        } catch (IOException e) {
            MPRLog.e("MyVault", TAG + ": openVideoCamera(): failed to create camera video file ", e);
            mCommonViews.getModalDialogHandler().handleData(new StringModel(getString(R.string.myvault_failed_to_open_camera)));
        }
    }

    /**
     * Builds a PhotoEntity stamped with the current time, the captured path and its media type,
     * and hands it to the view model to insert and remove the temporary file.
     */
    private void insertCaptureImageVideoAndDeleteTempFile() {
        VaultViewHelper.getInstance().displayLoader(this);
        PhotoEntity.MediaType mediaType = (mImageVideoCaptureType == REQUEST_TAKE_NEW_PHOTO ? PhotoEntity.MediaType.IMAGE : PhotoEntity.MediaType.VIDEO);
        PhotoEntity photoEntity = new PhotoEntity();
        photoEntity.setTimestamp(System.currentTimeMillis());
        photoEntity.setMediaType(mediaType);
        photoEntity.setOriginalPath(mImageVideoCapturePath);
        mPhotosViewModel.insertCaptureImageVideoAndDeleteTempFile(photoEntity);
        // Clearing the path and the restart flag keeps a later gallery permission result or
        // restart from saving the same capture again.
        mImageVideoCapturePath = "";
        mActivityRestartedBeforeSavingLastTakenPhoto = false;
        AnalyticsManager.getInstance().logEvent(mediaType == PhotoEntity.MediaType.IMAGE ? VaultAnalyticsUtils.TAKE_PHOTO : VaultAnalyticsUtils.TAKE_VIDEO);
    }

    /**
     * Gates adding items against the plan limit; example: max 50 with 49 stored returns true, and
     * with 50 stored returns false.
     */
    private boolean isAddNewItemAllowed() {
        int max = VaultPaidFeatureParams.getMaxPhotos();
        int current = VaultPaidFeatureDBHelper.getPhotosCount().getValue();
        MPRLog.d(TAG, TAG + ": isAddNewItemAllowed: max=" + max + " current=" + current);
        // -1 means no limit
        if (max == -1) {
            return true;
        }
        return (current < max);
    }

    private void displayImportScreen() {
        Intent intent = new Intent(this, PhotosImportAlbumsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three result kinds are handled: share finished, full screen viewer closed, and camera
        // capture finished.
        if (requestCode == VaultViewHelper.REQUEST_CODE_SHARE_FILE) {
            // Temporary decrypted share files are deleted whatever the share returns.
            mPhotosViewModel.deleteDecryptedFiles(mTempDecryptedFiles);
            mTempDecryptedFiles = null;
            hideSelectionView();
        } else if (requestCode == REQUEST_FULL_SCREEN_LAST_VIEWED_PHOTO) {
            if (data != null) {
                // -1 is the default when the viewer reported no photo, and in that case nothing is
                // scrolled.
                long lastViewedPhotoID = data.getLongExtra("last_viewed_position", -1L);
                boolean lastViewedPinnedList = data.getBooleanExtra("is_pinned", false);
                boolean isPhotoUpdated = data.getBooleanExtra("photo_updated", false);

                if (lastViewedPhotoID != -1L) {
                    // An unchanged photo can be scrolled to at once; an updated one is stored so
                    // updateList scrolls after the new list arrives.
                    if (!isPhotoUpdated) {
                        restoreFullScreenScrollPosition(lastViewedPhotoID, lastViewedPinnedList);
                    } else {
                        mFullScreenLastViewedPhotoID = lastViewedPhotoID;
                        mFullScreenLastViewedPinnedList = lastViewedPinnedList;
                    }
                }
            }
        } else if (requestCode == REQUEST_TAKE_NEW_PHOTO || requestCode == REQUEST_TAKE_NEW_VIDEO) {
            // Only RESULT_OK saves the capture; any other result removes the file the camera was
            // given.
            if (resultCode == Activity.RESULT_OK) {
                if (mActivityRestartedBeforeSavingLastTakenPhoto) {
                    // The user changed settings while taking a photo, the screen will restart and the image cannot be encrypted, so after restarting we will try to save it again
                    MPRLog.e("MyVault", TAG + ": onActivityResult(): The user changed settings while taking a photo, the screen will restart and the image cannot be encrypted, so after restarting we will try to save it again");
                } else {
                    insertCaptureImageVideoAndDeleteTempFile();
                }
            } else {
                mPhotosViewModel.deleteDecryptedFile(mImageVideoCapturePath);
            }
        }
    }

    /**
     * Looks the photo up in the positions table built by updateList and scrolls there only if the
     * position is inside the current item count.
     */
    private void restoreFullScreenScrollPosition(long photoId, boolean pinnedList) {
        int position = mPhotosViewModel.findPhotoPosition(photoId, pinnedList);
        if (position != RecyclerView.NO_POSITION) {
            if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                if (position < layoutManager.getItemCount()) {
                    layoutManager.scrollToPosition(position);
                }
            }
        }
        mFullScreenLastViewedPhotoID = 0; // reset so the stored full screen position is not applied again on later list updates
        mFullScreenLastViewedPinnedList = false;
    }

    /**
     * If the camera button was tapped and permission is still missing, the permissions manager
     * handles the change and nothing else is relaid out.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (takePhotoVideoBtnClicked && !mHasPermissions) {
            VaultPermissionsManager.getInstance().onConfigurationChanged(this, mActivityHasBeenRestarted);
            return;
        }

        // A non-empty list gets its grid rebuilt for the new width; an empty one only hides the
        // zero state logo in landscape and shows it in portrait.
        if (mPhotoItemsWithHeaders != null && !mPhotoItemsWithHeaders.isEmpty()) {
            refreshItemDecorationOnOrientationChanged();
        } else if (mPhotosZeroStateLogo != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mPhotosZeroStateLogo.setVisibility(View.GONE);
            } else {
                mPhotosZeroStateLogo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the grid for the new orientation and scrolls back to the item that was first
     * visible before the rebuild.
     */
    private void refreshItemDecorationOnOrientationChanged() {
        int firstVisibleItemPosition = 0;
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            // The cast works because GridLayoutManager extends LinearLayoutManager; the position
            // is read before the layout manager is replaced.
            firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }

        initRecyclerViewWithGridLayout();
        initAdapter();

        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            int size = layoutManager.getItemCount();
            // NO_POSITION, returned when nothing is visible, and positions past the new item count
            // are skipped.
            if (firstVisibleItemPosition != RecyclerView.NO_POSITION && firstVisibleItemPosition < size) {
                layoutManager.scrollToPosition(firstVisibleItemPosition);
            }
        }
    }

    @Override
    protected void initBottomBar(int bottomBarLayoutID) {
        super.initBottomBar(bottomBarLayoutID);

        mPinBtn = findViewById(R.id.btnPin);
        // Pinning stores the current time as the pinned timestamp and unpinning stores 0; any
        // timestamp above 0 counts as pinned in updatePinButton.
        mPinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (VaultListItem item : mSelectedItems) {
                    PhotoItem photoItem = (PhotoItem) item;
                    long timestampValue = mIsPinBtnDisplayed ? System.currentTimeMillis() : 0;
                    PhotoEntity photoEntity = photoItem.getPhotoEntity();
                    photoEntity.setPinnedTimestamp(timestampValue);
                    mPhotosViewModel.updatePhoto(photoEntity);
                }
                hideSelectionView();
            }
        });

        findViewById(R.id.btnUnhide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unhide is refused while a photo export is running, and shows a message instead.
                if (mPhotosViewModel.isExportPhotosTaskRunning()) {
                    mCommonViews.getModalDialogHandler().handleData(new StringModel(getString(R.string.myvault_export_data_in_progress_toast)));
                } else {
                    if (!mSelectedItems.isEmpty()) {
                        String[] buttonText = {getString(R.string.myvault_unhide_btn), getString(R.string.myvault_photos_keep_photos_hidden_btn)};
                        // Confirming with button 0 leads to onDialogResult "unhide_photos", then
                        // the storage permission check REQUEST_STORAGE_MANAGER_UNHIDE_SELECTED,
                        // then unHideSelectedPhotos.
                        VaultViewHelper.getInstance().displayUnhidePhotosDialog(PhotosMainActivity.this, buttonText, getString(R.string.myvault_photos_unhide_photos), getString(R.string.myvault_photos_unhide_photos_confirmation));
                    }
                }
            }
        });

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is still missing, a later grant with REQUEST_CODE_SHARE calls
                // sharePhotos.
                if (VaultPermissionsManager.getInstance().checkSharePermission(PhotosMainActivity.this)) {
                    sharePhotos();
                }
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is refused while a photo export is running, and shows a message instead.
                if (mPhotosViewModel.isExportPhotosTaskRunning()) {
                    mCommonViews.getModalDialogHandler().handleData(new StringModel(getString(R.string.myvault_export_data_in_progress_toast)));
                } else {
                    if (!mSelectedItems.isEmpty()) {
                        // Confirming with button 0 leads to onDialogResult "delete_confirmation",
                        // then the storage permission check
                        // REQUEST_STORAGE_MANAGER_DELETE_SELECTED, then deleteSelectedPhotos.
                        VaultViewHelper.getInstance().displayDeleteDialog(PhotosMainActivity.this, getString(R.string.myvault_photos_delete_photos), getString(R.string.myvault_photos_delete_confirmation), new String[]{getString(R.string.myvault_photos_delete_btn), getString(R.string.myvault_photos_keep_btn)});
                    }
                }
            }
        });
    }

    @Override
    protected void onClearSelectionButtonClicked() {
        super.onClearSelectionButtonClicked();
        showPinButton();
    }

    /**
     * Resets the button to its pin state; used when the selection is cleared or no selected photo
     * is pinned.
     */
    private void showPinButton() {
        mPinBtn.setIcon(R.drawable.ic_pin);
        mPinBtn.setText(R.string.myvault_pin_bottom_bar);
        mIsPinBtnDisplayed = true;
    }

    private void showUnpinButton() {
        mPinBtn.setIcon(R.drawable.ic_unpin);
        mPinBtn.setText(R.string.myvault_unpin_bottom_bar);
        mIsPinBtnDisplayed = false;
    }

    /**
     * The selection is closed only after the delete LiveData emits.
     */
    private void deleteSelectedPhotos() {
        mPhotosViewModel.deletePhotos(getAllSelectedEntities()).observe(this, isFinished -> hideSelectionView());
    }

    /**
     * Unlike delete, the selection is closed right away without waiting for the export to finish.
     */
    private void unHideSelectedPhotos() {
        mPhotosViewModel.exportPhotosToPhoneGalleryAndDeleteEncryptedFiles(getAllSelectedEntities());
        hideSelectionView();
    }

    private List<PhotoEntity> getAllSelectedEntities() {
        // The adapter maps each selected item to its PhotoEntity through the given function.
        return ((PhotoListAdapter) mAdapter).getAllSelectedEntities(item -> ((PhotoItem) item).getPhotoEntity());
    }

    /**
     * Decrypts the selected photos to temporary files and opens the share sheet; when decryption
     * yields null or no files nothing is shared, but the selection is still closed.
     */
    private void sharePhotos() {
        if (!mSelectedItems.isEmpty()) {
            mPhotosViewModel.decryptFilesForShare(getAllSelectedEntities()).observe(this, tempDecryptedFiles -> {
                if (tempDecryptedFiles != null && !tempDecryptedFiles.isEmpty()) {
                    // The decrypted copies are kept until the share result with REQUEST_CODE_SHARE_FILE
                    // deletes them.
                    mTempDecryptedFiles = tempDecryptedFiles;
                    VaultViewHelper.getInstance().shareFiles(this, mTempDecryptedFiles);
                    mAnalyticsManager.logEvent(VaultAnalyticsUtils.SHARE_PHOTO);
                }
                hideSelectionView();
            });
        }
    }

    @Override
    public void onClick(VaultListItem item, int position) {
        // In selection mode a tap toggles the item; otherwise it opens the full screen viewer,
        // whose result comes back under REQUEST_FULL_SCREEN_LAST_VIEWED_PHOTO.
        if (mShowSelectionView) {
            onPhotoClicked(item, position);
        } else {
            PhotoItem photoItem = (PhotoItem) item;
            Intent intent = new Intent(this, PhotosFullScreenActivity.class);
            intent.putExtra("photo_id", photoItem.getPhotoEntity().getId());
            intent.putExtra("is_pinned", photoItem.isPinned());
            // CLEAR_TOP with SINGLE_TOP reuses an existing viewer instance above this screen
            // instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQUEST_FULL_SCREEN_LAST_VIEWED_PHOTO);
        }
    }

    @Override
    public void onLongClick(VaultListItem item, int position) {
        // A long press enters selection mode and selects the pressed item in one step.
        showSelectionView();
        onPhotoClicked(item, position);
    }

    private void onPhotoClicked(VaultListItem item, int position) {
        updateSelection(item, position);
        updatePinButton();
    }

    /**
     * Shows Unpin when at least one selected photo is pinned, otherwise Pin; the loop stops at the
     * first pinned item. Example: three selected with one pinned shows Unpin, and tapping it sets
     * all three timestamps to 0.
     */
    private void updatePinButton() {
        boolean hasPinned = false;
        for (int i = 0; i < mSelectedItems.size() && !hasPinned; ++i) {
            PhotoItem item = (PhotoItem) mSelectedItems.get(i);
            PhotoEntity photoEntity = item.getPhotoEntity();
            if (photoEntity.getPinnedTimestamp() > 0) {
                hasPinned = true;
            }
        }

        if (hasPinned) {
            showUnpinButton();
        } else {
            showPinButton();
        }
    }

    private void showSelectionView() {
        // Select all and clear selection also refresh the pin button so its label matches the new
        // selection.
        showSelectionView(new ItemSelectionListener() {
            @Override
            public void selectAllItems() {
                onSelectAllItemsButtonClicked();
                updatePinButton();
            }

            @Override
            public void clearItemSelection() {
                onClearSelectionButtonClicked();
                showPinButton();
            }
        });
    }

    @Override
    public void decryptThumbnail(PhotoItem photoItem) {
        PhotoEntity photoEntity = photoItem.getPhotoEntity();
        mPhotosViewModel.decryptThumbnailCreateByteArray(photoEntity).observe(this, bytes -> {
            // The position is read when the result arrives, so the item is redrawn where it is
            // then, not where it was when the request was made.
            int currentPosition = photoItem.getCurrentPosition();
            Thumbnail thumbnail = photoItem.getThumbnail();
            if (bytes != null) {
                thumbnail.setThumbnailDecryptState(Thumbnail.ThumbnailDecryptState.DECRYPTED);
                thumbnail.setDecryptFileBytes(bytes);
            } else {
                thumbnail.setThumbnailDecryptState(Thumbnail.ThumbnailDecryptState.ERROR);
            }
            mAdapter.notifyItemChanged(currentPosition);
        });
    }

    @Override
    public void onDialogResult(String tag, int which, Bundle data) {
        super.onDialogResult(tag, which, data);

        // Permission explanation dialogs lead to the matching system request; delete and unhide
        // proceed only on button 0.
        if (tag.equals("permission")) {
            VaultPermissionsManager.getInstance().requestPermission(this, VaultPermissionsManager.Permission.GALLERY);

        } else if (tag.equals("camera_permission")) {
            VaultPermissionsManager.getInstance().requestPermission(this, VaultPermissionsManager.Permission.CAMERA);

        } else if (tag.equals("video_permission")) {
            VaultPermissionsManager.getInstance().requestPermission(this, VaultPermissionsManager.Permission.VIDEO);

        } else if (tag.equals("delete_confirmation")) {
            if (which == 0) {
                useFeatureRequiringStoragePermission(REQUEST_STORAGE_MANAGER_DELETE_SELECTED);
            }
        } else if (tag.equals("unhide_photos")) {
            if (which == 0) {
                useFeatureRequiringStoragePermission(REQUEST_STORAGE_MANAGER_UNHIDE_SELECTED);
            }
        } else if (tag.equals("keep_running_task")) {
            // Button 0 keeps the task running and leaves the screen; the other button stops the
            // task and closes the selection.
            if (which == 0) {
                mPhotosViewModel.resumeTask();
                finish();
            } else {
                mPhotosViewModel.stopRunningTask();
                hideSelectionView();
            }
        }
    }

    @Override
    public void onDialogCancel(String tag, Bundle data) {
        super.onDialogCancel(tag, data);
        // Cancelling a permission explanation closes the screen, while cancelling the keep running
        // dialog lets the task continue.
        if (tag.equals("permission") || tag.equals("camera_permission") || tag.equals("video_permission")) {
            finish();
        } else if (tag.equals("keep_running_task")) {
            mPhotosViewModel.resumeTask();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permissions manager turns the result into granted or not; each granted code resumes
        // the action that needed it.
        mHasPermissions = VaultPermissionsManager.getInstance().handleRequestPermissionResult(this, requestCode);
        if (mHasPermissions) {
            if (requestCode == VaultPermissionsManager.REQUEST_CODE_GALLERY) {
                // A capture still waiting for gallery permission is saved first; otherwise the
                // list is loaded.
                if (mImageVideoCapturePath != null && !mImageVideoCapturePath.isEmpty()) {
                    insertCaptureImageVideoAndDeleteTempFile();
                } else {
                    getPhotos();
                }
            } else if (requestCode == VaultPermissionsManager.REQUEST_CODE_SHARE) {
                sharePhotos();
            } else if (requestCode == VaultPermissionsManager.REQUEST_CODE_CAMERA) {
                openCamera();
            } else if (requestCode == VaultPermissionsManager.REQUEST_CODE_VIDEO) {
                openVideoCamera();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When a background task is running, a dialog is shown and the screen stays open; the flag
        // lets the loader's HIDE state dismiss that dialog.
        boolean displayedStopRunningInBackgroundDialog = mPhotosViewModel.checkRunningTaskAndDisplayDialog(this);
        if (displayedStopRunningInBackgroundDialog) {
            mIsStopRunningInBackgroundDialogDisplayed = true;
        } else {
            // On a normal exit, the item count is reported only when the view model says enough
            // time has passed since the last visit.
            if (mPhotosViewModel.checkIfLastVisitTimeHasPassed()) {
                mPhotosViewModel.reportAmountOfItemsInGallery();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes decrypted files the view model keeps for this screen once the activity is
        // destroyed.
        mPhotosViewModel.deleteDecryptedFolderFromMemory();
    }

    /**
     * Returns true for the four storage request codes used here, even when permission was denied,
     * in which case nothing runs; other codes return false.
     */
    @Override
    protected boolean handleManageStoragePermissionResult(int requestCode, boolean isGranted) {
        // Each code matches the one passed to useFeatureRequiringStoragePermission: ADD_NEW from
        // onCreate, DELETE_SELECTED, UNHIDE_SELECTED and REFRESH_CONTENT from updateList.
        switch (requestCode) {
            case REQUEST_STORAGE_MANAGER_ADD_NEW:
                if (isGranted) {
                    // Replays the floating button click that needed storage permission.
                    callOnFloatingButtonClick();
                }
                break;
            case REQUEST_STORAGE_MANAGER_DELETE_SELECTED:
                if (isGranted) {
                    deleteSelectedPhotos();
                }
                break;
            case REQUEST_STORAGE_MANAGER_UNHIDE_SELECTED:
                if (isGranted) {
                    unHideSelectedPhotos();
                }
                break;
            case REQUEST_STORAGE_MANAGER_REFRESH_CONTENT:
                if(isGranted){
                    getPhotos();
                }
                break;
            default:
                return false;
        }

        return true;
    }
}
