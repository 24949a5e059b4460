/*
 * Shows vault photos one per page in a full-screen swipeable pager, with a bottom bar to pin,
 * unhide, share or delete the photo on screen. The launching intent must carry a photo id; once
 * the storage or gallery permission check passes, either the pinned list or the full list is
 * observed from the view model, and each emission rebuilds the pager while keeping the current
 * position. Every bar action works on the item at mCurrentItemPosition; delete and unhide first go
 * through a confirmation dialog and then a storage permission callback. Tapping the image toggles
 * the bar and toolbar through a view model stream, and they stay hidden while the current photo is
 * marked as failed to load. Pressing back returns the last viewed id, the list kind and whether
 * any change was requested.
 */
package com.renlatec.myvault.views.activities.Photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.analytics.model.Event;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.views.RenlaTecIconTextButton;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.AppPermissionsUtils;
import com.renlatec.myvault.R;
import com.renlatec.myvault.managers.VaultPermissionsManager;
import com.renlatec.myvault.models.PhotoItem;
import com.renlatec.myvault.models.PhotoLoadingState;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.models.VaultViewPager;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.PhotosViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.Photos.PhotosPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog outcomes arrive through onDialogResult and onDialogCancel, told apart by their string
 * tags.
 */
public class PhotosFullScreenActivity extends VaultBaseActivity implements RenlaTecDialogListener {

    /**
     * Long id of the photo to open; if it is absent, the default -1 makes onCreate finish right
     * away.
     */
    public static final String EXTRA_SELECTED_PHOTO_ID = "photo_id";
    /**
     * The result stores the entity id of the photo on screen under this key, not a pager index.
     */
    public static final String EXTRA_LAST_VIEWED_PHOTO_ID = "last_viewed_position";
    /**
     * Read at launch to pick the pinned list or the full list, and sent back unchanged in the
     * back-press result.
     */
    public static final String EXTRA_LAST_VIEWED_PINNED_LIST = "is_pinned";
    /**
     * Result flag that is true once a pin change, delete or unhide has been requested on this
     * screen.
     */
    public static final String EXTRA_PHOTO_UPDATED = "photo_updated";
    // Toolbar
    private RenlaTecToolbar mToolbar;
    // Bottom bar buttons
    private View mBottomBar;
    /**
     * Its icon and text follow the pinned state of the current item and are refreshed on every
     * page change and reload.
     */
    private RenlaTecIconTextButton mPinBtn;
    // View pager
    private PhotosPagerAdapter mPhotosPagerAdapter;
    private VaultViewPager mViewPager;
    // Lists
    private List<VaultListItem> mPhotos;
    /**
     * Used only to find the starting page the first time the pager is built.
     */
    private long mPhotoID;
    private boolean mIsSelectedPhotoPinned;
    /**
     * -1 means no page chosen yet, so initViewPager looks it up from mPhotoID; later reloads keep
     * the value, clamped to 0 if it falls past the new list's end.
     */
    private int mCurrentItemPosition = -1;
    // ViewModel
    private PhotosViewModel mPhotosViewModel;
    // Used to check if photo has been updated from the full screen screen
    private boolean mPhotoUpdated;
    // Analytics
    private AnalyticsManager mAnalyticsManager;
    /**
     * Encrypted paths whose latest loading state was FAILED. Adds check contains first, so a path
     * is stored at most once.
     */
    private ArrayList<String> photosWithLoadingError = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the order of these calls
        // matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photos_full_screen);

        // -1 is both the default and the "missing" marker, so a caller cannot open a photo whose
        // id is -1.
        mPhotoID = getIntent().getLongExtra(EXTRA_SELECTED_PHOTO_ID, -1);
        if (mPhotoID != -1) {
            mIsSelectedPhotoPinned = getIntent().getBooleanExtra(EXTRA_LAST_VIEWED_PINNED_LIST, false);
            // Scoped to this activity, so the same view model instance survives configuration
            // changes.
            mPhotosViewModel = ViewModelProviders.of(this).get(PhotosViewModel.class);
            mAnalyticsManager = AnalyticsManager.getInstance();
            initView();
        } else {
            finish();
        }
    }

    @Override
    protected void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mPhotosViewModel.getCommonStreams());

        initToolbar();
        initBottomBar();
        initList();
    }

    private void initList() {
        // When the base class reports a restart, no load is started here.
        if (!mActivityHasBeenRestarted) {
            // On systems that need the storage manager permission it gates loading; otherwise the
            // gallery permission check applies, and if that fails, loading resumes from
            // onRequestPermissionsResult with REQUEST_CODE_GALLERY.
            if (AppPermissionsUtils.isStorageManagerPermissionRequired()) {

                if (AppPermissionsUtils.isStorageManagerPermissionGranted()) {
                    refreshList();
                } else {
                    // REQUEST_STORAGE_MANAGER_REFRESH_CONTENT comes back through
                    // handleManageStoragePermissionResult, which retries initList on success.
                    useFeatureRequiringStoragePermission(REQUEST_STORAGE_MANAGER_REFRESH_CONTENT);
                }
            } else {
                VaultPermissionsManager permissionsManager = VaultPermissionsManager.getInstance();
                if (permissionsManager.checkGalleryPermissionAndDisplayTutorial(this, false)) {
                    refreshList();
                }
            }
        }
    }

    private void refreshList() {
        if (mIsSelectedPhotoPinned) {
            // Each emission of the observed list, including those after pin, delete or unhide,
            // goes through updateList and rebuilds the pager.
            mPhotosViewModel.getPinnedPhotos().observe(this, photoEntities -> updateList(photoEntities));
        } else {
            mPhotosViewModel.getPhotos().observe(this, photoEntities -> updateList(photoEntities));
        }
    }

    private void updateList(List<PhotoEntity> photos) {
        // An empty result closes the screen, for example after the last photo in the list is
        // deleted or unpinned.
        if (photos == null || photos.isEmpty()) {
            finish();
        } else {
            mPhotos = mPhotosViewModel.buildPhotoItems(photos);

            initViewPager();
            updatePinButton();
        }
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.viewPager);
        // Captured before the adapter is replaced, so only the first build registers the listeners
        // below.
        boolean firstInit = mPhotosPagerAdapter == null;
        mPhotosPagerAdapter = new PhotosPagerAdapter(getSupportFragmentManager(), mPhotos);
        mViewPager.setAdapter(mPhotosPagerAdapter);

        if (mCurrentItemPosition == -1) {
            mCurrentItemPosition = findCurrentPhotoPosition();
        } else {
            // Example: viewing index 4 of 5 and that photo is deleted, leaving 4 items; 4 >= 4, so
            // the pager returns to index 0. Deleting index 2 of 5 keeps index 2, which now shows
            // the next photo.
            if (mCurrentItemPosition >= mPhotos.size()) {
                mCurrentItemPosition = 0;
            }
        }

        mViewPager.setCurrentItem(mCurrentItemPosition);
        // Keeps one page on each side of the current one in memory.
        mViewPager.setOffscreenPageLimit(1);

        // Logs a view event on every rebuild, not only on swipes.
        reportViewPhoto();

        // The listeners and observers below are registered on the first load only.
        if (!firstInit) {
            return;
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentItemPosition = position;
                updatePinButton();
                reportViewPhoto();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Keeps photosWithLoadingError in step with per-photo loading results: SUCCESS or REMOVED
        // drop the path, FAILED adds it, and any other state is ignored.
        mPhotosViewModel.observeLoadingState().observe(this, photoLoadingState -> {
            if (photoLoadingState != null) {
                PhotoLoadingState.State state = photoLoadingState.getLoadingState();
                String photoPath = photoLoadingState.getEncryptPath();
                if (photoPath != null) {
                    switch (state) {
                        case SUCCESS:
                        case REMOVED:
                            if (photosWithLoadingError.contains(photoPath)) {
                                photosWithLoadingError.remove(photoPath);
                            }
                            break;
                        case FAILED:
                            if (!photosWithLoadingError.contains(photoPath)) {
                                photosWithLoadingError.add(photoPath);
                            }
                            break;
                    }
                }
            }
        });

        // Reads the bar's current visibility and sends the opposite value to the view model; the
        // bottom bar observer set up in initBottomBar applies it and may still force GONE.
        mPhotosViewModel.observeImageFullScreenClicked().observe(this, o -> {

            int visibility;

            if (mBottomBar.getVisibility() == View.VISIBLE) {
                // Set state for full screen
                visibility = View.GONE;
            } else {
                // Set state for minimise screen
                visibility = View.VISIBLE;
            }

            // The tag first records the requested state; the observer then overwrites it with the
            // state actually applied.
            mBottomBar.setTag(R.id.photos_full_screen_bottom_bar_last_visibility_state, visibility);
            mPhotosViewModel.setBottomBarVisibilityState(visibility);
        });
    }

    private void initToolbar() {
        mToolbar = findViewById(R.id.renlatec_toolbar);
        mToolbar.setBackIcon(R.drawable.ic_back_toolbar_transparent);
        // An empty title leaves only the back icon on the transparent toolbar.
        mToolbar.setTitle("");

        setSupportActionBar(mToolbar);
    }

    private void initBottomBar() {
        mBottomBar = findViewById(R.id.bottombar);
        // The tag starts out matching the bar's initial visible state.
        mBottomBar.setTag(R.id.photos_full_screen_bottom_bar_last_visibility_state, View.VISIBLE);
        mPinBtn = findViewById(R.id.btnPin);
        mPinBtn.setOnClickListener(view -> {
            // The size check makes a tap do nothing until the list has loaded.
            if (mPhotos != null && mPhotos.size() > mCurrentItemPosition) {
                PhotoItem item = (PhotoItem) mPhotos.get(mCurrentItemPosition);
                PhotoEntity photoEntity = item.getPhotoEntity();

                // A pinned timestamp of 0 marks the photo as unpinned, and the current time marks
                // it as pinned. The button is switched at once instead of waiting for the list to
                // reload.
                if (item.isPinned()) {
                    // Unpin the photo
                    photoEntity.setPinnedTimestamp(0L);
                    showPinButton();
                } else {
                    // Pin the photo
                    photoEntity.setPinnedTimestamp(System.currentTimeMillis());
                    showUnpinButton();
                }
                item.setPinned(!item.isPinned());
                mPhotosViewModel.updatePhoto(photoEntity);
                mPhotoUpdated = true;
            }
        });

        final View unHideBtn = findViewById(R.id.btnUnhide);
        unHideBtn.setOnClickListener(view -> {
            // While an export is running, a message is shown instead of the confirmation dialog.
            // The delete button follows the same rule.
            if (mPhotosViewModel.isExportPhotosTaskRunning()) {
                mCommonViews.getModalDialogHandler().handleData(new StringModel(getString(R.string.myvault_export_data_in_progress_toast)));
            } else {
                VaultViewHelper.getInstance().displayUnhidePhotosDialog(this,
                        new String[]{getString(R.string.myvault_unhide_btn), getString(R.string.myvault_photos_keep_photo_hidden_btn)},
                        getString(R.string.myvault_photos_unhide_photo),
                        getString(R.string.myvault_photos_unhide_photos_confirmation));
            }
        });

        findViewById(R.id.btnShare).setOnClickListener(view -> {
            // When this check fails, sharing resumes from onRequestPermissionsResult under
            // REQUEST_CODE_SHARE.
            if (VaultPermissionsManager.getInstance().checkSharePermission(PhotosFullScreenActivity.this)) {
                sharePhoto();
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(view -> {
            if (mPhotosViewModel.isExportPhotosTaskRunning()) {
                mCommonViews.getModalDialogHandler().handleData(new StringModel(getString(R.string.myvault_export_data_in_progress_toast)));
            } else {
                VaultViewHelper.getInstance().displayDeleteDialog(PhotosFullScreenActivity.this,
                        getString(R.string.myvault_photos_delete_photo),
                        getString(R.string.myvault_photos_delete_photo_confirmation),
                        new String[]{getString(R.string.myvault_photos_delete_btn), getString(R.string.myvault_photos_keep_photo_btn)});
            }
        });

        // Applies the requested visibility to both the bar and the toolbar, but forces GONE while
        // the current photo's path is in photosWithLoadingError, so a photo that failed to load is
        // shown without controls.
        mPhotosViewModel.getBottomBarVisibilityState().observe(this, visibility -> {
            PhotoEntity photoEntity = getPhotoEntityFromItem(mCurrentItemPosition);

            if (photoEntity != null) {
                String path = photoEntity.getPath();
                if (path != null) {
                    if (photosWithLoadingError.contains(path)) {
                        visibility = View.GONE;
                    }
                }
            }

            mBottomBar.setVisibility(visibility);
            mBottomBar.setTag(R.id.photos_full_screen_bottom_bar_last_visibility_state, visibility);
            mToolbar.setVisibility(visibility);
        });
    }

    @Override
    public void onDialogResult(String tag, int button, Bundle extraData) {
        super.onDialogResult(tag, button, extraData);
        // Button 0 is the first entry of the button arrays above: delete or unhide. The actual
        // work runs only after storage access is confirmed, under REQUEST_STORAGE_MANAGER_DELETE_SELECTED and
        // REQUEST_STORAGE_MANAGER_UNHIDE_SELECTED.
        if (tag.equals("delete_confirmation") && button == 0) {
            useFeatureRequiringStoragePermission(REQUEST_STORAGE_MANAGER_DELETE_SELECTED);
        } else if (tag.equals("unhide_photos") && button == 0) {
            useFeatureRequiringStoragePermission(REQUEST_STORAGE_MANAGER_UNHIDE_SELECTED);
        } else if (tag.equals("permission")) {
            VaultPermissionsManager.getInstance().requestPermission(this, VaultPermissionsManager.Permission.GALLERY);
        }
    }

    @Override
    public void onDialogCancel(String tag, Bundle extraData) {
        super.onDialogCancel(tag, extraData);
        if (tag.equals("permission")) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // REQUEST_CODE_SHARE and REQUEST_CODE_GALLERY are acted on only when the manager reports
        // the result as handled: The first retries sharing and the second reloads the list.
        if (VaultPermissionsManager.getInstance().handleRequestPermissionResult(this, requestCode)) {
            if (requestCode == VaultPermissionsManager.REQUEST_CODE_SHARE) {
                sharePhoto();
            }
            if (requestCode == VaultPermissionsManager.REQUEST_CODE_GALLERY) {
                initList();
            }
        }
    }

    private void updatePinButton() {
        if (mPhotos != null && mCurrentItemPosition < mPhotos.size()) {
            PhotoItem photoItem = (PhotoItem) mPhotos.get(mCurrentItemPosition);
            if (photoItem.isPinned()) {
                showUnpinButton();
            } else {
                showPinButton();
            }
        }
    }

    private void showPinButton() {
        mPinBtn.setIcon(R.drawable.ic_pin_white);
        mPinBtn.setText(R.string.myvault_pin_bottom_bar);
    }

    private void showUnpinButton() {
        mPinBtn.setIcon(R.drawable.ic_unpin_white);
        mPinBtn.setText(R.string.myvault_unpin_bottom_bar);
    }

    private int findCurrentPhotoPosition() {
        // Linear search by entity id. If the id is not in the loaded list, for example when opened
        // on the pinned list with an unpinned photo, it falls back to the first page.
        for (int i = 0; i < mPhotos.size(); i++) {
            if (((PhotoItem) mPhotos.get(i)).getPhotoEntity().getId() == mPhotoID) {
                return i;
            }
        }

        return 0;
    }

    private void deletePhoto() {
        // Only the current entity is passed on; the screen changes once the observed list
        // re-emits.
        PhotoEntity itemToBeDeleted = getPhotoEntityFromItem(mCurrentItemPosition);

        if (itemToBeDeleted != null) {
            mPhotosViewModel.deletePhoto(itemToBeDeleted);
            mPhotoUpdated = true;
        }
    }

    private void unHidePhoto() {
        PhotoEntity itemToBeExported = getPhotoEntityFromItem(mCurrentItemPosition);

        if (itemToBeExported != null) {
            // The export call takes a list, so the single photo is wrapped in a one-element list.
            ArrayList<PhotoEntity> photos = new ArrayList<>();
            photos.add(itemToBeExported);
            mPhotosViewModel.exportPhotosToPhoneGalleryAndDeleteEncryptedFiles(photos);
            mPhotoUpdated = true;
        }
    }

    private void sharePhoto() {
        PhotoEntity itemToBeShared = getPhotoEntityFromItem(mCurrentItemPosition);

        if (itemToBeShared != null) {
            // The loader stays up until the decrypt stream emits; it is hidden on every emission,
            // even an empty one, while the file is shared only when at least one provider comes
            // back.
            VaultViewHelper.getInstance().displayLoader(this);

            ArrayList<PhotoEntity> photos = new ArrayList<>();
            photos.add(itemToBeShared);
            mPhotosViewModel.decryptFilesForShare(photos).observe(this, sharedProvider -> {
                if (sharedProvider != null && !sharedProvider.isEmpty()) {
                    VaultViewHelper.getInstance().shareFile(PhotosFullScreenActivity.this, sharedProvider.get(0));
                }

                VaultViewHelper.getInstance().hideLoader(this);
            });

            // Any media type other than IMAGE is counted as a video. The event is logged when
            // sharing is requested, not when it completes.
            Event event = itemToBeShared.getMediaType() == PhotoEntity.MediaType.IMAGE
                    ? VaultAnalyticsUtils.SHARE_PHOTO
                    : VaultAnalyticsUtils.SHARE_VIDEO;

            mAnalyticsManager.logEvent(event);
        }
    }

    @Override
    protected boolean handleManageStoragePermissionResult(int requestCode, boolean success) {
        // Returns true for the three storage request codes owned here whether or not permission
        // was granted; a denial just ends the action. Other codes return false.
        switch (requestCode) {
            case REQUEST_STORAGE_MANAGER_DELETE_SELECTED:
                if (success) {
                    deletePhoto();
                }
                return true;
            case REQUEST_STORAGE_MANAGER_UNHIDE_SELECTED:
                if (success) {
                    unHidePhoto();
                }
                return true;
            case REQUEST_STORAGE_MANAGER_REFRESH_CONTENT:
                if (success) {
                    initList();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDestroy() {
        // The view model can be null if onCreate finished early because no photo id was given.
        super.onDestroy();

        // Delete the decrypted files
        if (mPhotosViewModel != null) {
            // Removes decrypted copies, including those made for sharing, once the screen is
            // destroyed.
            mPhotosViewModel.deleteDecryptedFolderFromMemory();
        }
    }

    private void reportViewPhoto() {
        PhotoEntity currentPhoto = getPhotoEntityFromItem(mCurrentItemPosition);
        if (currentPhoto != null) {
            Event event = currentPhoto.getMediaType() == PhotoEntity.MediaType.IMAGE
                    ? VaultAnalyticsUtils.VIEW_PHOTO
                    : VaultAnalyticsUtils.VIEW_VIDEO;

            mAnalyticsManager.logEvent(event);
        }
    }

    /**
     * Returns null when the list has not loaded yet or the position is past its end, and callers
     * then skip their action.
     */
    private PhotoEntity getPhotoEntityFromItem(int position) {
        PhotoEntity photoEntity = null;

        if (mPhotos != null && mPhotos.size() > position) {
            PhotoItem photoItem = (PhotoItem) mPhotos.get(position);
            photoEntity = photoItem.getPhotoEntity();
        }

        return photoEntity;
    }

    @Override
    public void onBackPressed() {
        // The result is set only when a valid current item exists; otherwise back closes the
        // screen without result data.
        if (mPhotos != null && mCurrentItemPosition < mPhotos.size()) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_LAST_VIEWED_PHOTO_ID, ((PhotoItem) mPhotos.get(mCurrentItemPosition)).getPhotoEntity().getId());
            intent.putExtra(EXTRA_LAST_VIEWED_PINNED_LIST, mIsSelectedPhotoPinned);
            intent.putExtra(EXTRA_PHOTO_UPDATED, mPhotoUpdated);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

}
