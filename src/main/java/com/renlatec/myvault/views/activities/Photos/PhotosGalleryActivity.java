/*
 * Shows the photos of one phone album in a grid, lets the user select some, and hides the
 * selection in the vault. onCreate reads the album id from the intent, and initView builds the
 * toolbar, the selection controls, the grid and the hide button before loadGallery observes the
 * album's photos and installs an adapter. Selecting one photo or all photos goes through paid
 * feature 1 or 2, whose check adds the new selection to the vault's hidden photo count and
 * compares the sum with a maximum. The hide button either asks whether to delete the originals or
 * applies the stored choice; the view model then inserts the selected entities and the activity
 * finishes.
 */
package com.renlatec.myvault.views.activities.Photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.PhotoGalleryOnClickListener;
import com.renlatec.myvault.managers.VaultPermissionsManager;
import com.renlatec.myvault.models.PhotoItem;
import com.renlatec.myvault.models.Thumbnail;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.models.VaultPaidFeatureParams;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.PhotosViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.Photos.PhotoGalleryAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotosGalleryActivity extends VaultBaseActivity
        implements PhotoGalleryOnClickListener, RenlaTecDialogListener {

    private static final String TAG = "PhotosGalleryActivity";

    /**
     * Intent extra holding the album id; when the extra is missing, onCreate reads -1 and closes
     * the screen.
     */
    public static final String EXTRA_ALBUM_ID = "album_id";

    private PhotosViewModel   mPhotosViewModel;
    private RecyclerView      mRecyclerView;
    /**
     * Cell size returned by buildGalleryGridLayout in initList and passed to every adapter that
     * loadGallery creates.
     */
    private int               mThumbnailSize;
    private long mAlbumID;
    private View mHidePhotosBtn;
    /**
     * Items built from the album's entities. This stays null until the first non-empty list
     * arrives, and its size is the amount checked against the limit for select all.
     */
    private ArrayList<VaultListItem> mPhotos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photos_gallery);
        mPhotosViewModel = ViewModelProviders.of(this).get(PhotosViewModel.class);

        mAlbumID = getIntent().getLongExtra(EXTRA_ALBUM_ID, -1);
        displayTutorial();

        // Without an album id the activity finishes without building its view, but
        // initSubscription below still registers the paid features.
        if (mAlbumID != -1) {
            initView();
        } else {
            finish();
        }
        initSubscription();
    }

    private void displayTutorial() {
        // The tutorial appears at most once, because the flag is cleared right after the dialog is
        // shown.
        if (VaultPrefs.getInstance().PHOTOS_SHOW_TUTORIAL.get()) {
            VaultViewHelper.getInstance().displayTutorialDialog(this, getString(R.string.myvault_photos_tutorial));
            VaultPrefs.getInstance().PHOTOS_SHOW_TUTORIAL.set(false);
        }
    }

    @Override
    protected void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mPhotosViewModel.getCommonStreams());
        VaultViewHelper.getInstance().createToolbarWithBackButton(this);
        showSelectionView();
        // This must run before loadGallery, because the observer sets its adapter on mRecyclerView
        // and sizes cells with mThumbnailSize.
        initList();
        // The loader is hidden only inside the loadGallery observer, so it stays up when
        // loadGallery skips observing after a restart or a failed permission check.
        VaultViewHelper.getInstance().displayLoader(this);
        loadGallery();
        mHidePhotosBtn = findViewById(R.id.hidePhotosBtn);
        VaultViewHelper.getInstance().initBottomButton(mHidePhotosBtn, getString(R.string.myvault_photos_hide_photo), R.drawable.ic_hide);
        mHidePhotosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePhotos();
            }
        });
    }

    /**
     * Registers both paid features: each gets its dialog texts, an action that runs when allowed,
     * and a limit check. Feature 1 checks the current selection plus one. For example, with a
     * maximum of 20 and 15 photos already hidden, 4 selected gives 15+5=20 and is allowed, but 5
     * selected gives 21 and is refused.
     */
    private void initSubscription() {
        // Paid feature 1: selecting a single photo
        initAddItemPaidFeature(1,
                () -> getString(R.string.vault_limited_feature_dialog_desc_prefix),
                () -> getString(R.string.myvault_photos_max_reached_desc, VaultPaidFeatureParams.getMaxPhotos()),
                (argumentBundle) -> {
                    // The tapped position comes back in the bundle that onClick stored, so the
                    // item is looked up again in the adapter.
                    int position = argumentBundle.getInt("ARG_SELECTED_INDEX");
                    onPhotoSelected(mAdapter.getItemAt(position), position);
                },
                subscriptionPlan -> isSelectPhotoAllowed(mSelectedItems.size() + 1));
        // Paid feature 2: selecting all photos
        initAddItemPaidFeature(2,
                () -> getString(R.string.vault_limited_feature_dialog_desc_prefix),
                () -> getString(R.string.myvault_photos_max_reached_desc, VaultPaidFeatureParams.getMaxPhotos()),
                (argumentBundle) -> {
                    onSelectAllItemsButtonClicked();
                    updateHideButtonVisibility();
                },
                subscriptionPlan -> isSelectPhotoAllowed(mPhotos.size()));


    }


    /**
     * Loads only on a fresh start and when the permission check passes. After the gallery
     * permission request (REQUEST_CODE_GALLERY), onRequestPermissionsResult calls this again.
     */
    private void loadGallery() {        if (!mActivityHasBeenRestarted &&
                VaultPermissionsManager.getInstance().checkGalleryPermissionAndDisplayTutorial(this, false)) {
            // The observer fires for each new list. Every non-empty list replaces the adapter,
            // while an empty one leaves the grid and mPhotos as they were.
            mPhotosViewModel.getAlbumPhotos(mAlbumID).observe(this, new Observer<ArrayList<PhotoEntity>>() {
                        @Override
                        public void onChanged(ArrayList<PhotoEntity> albumPhotos) {
                            VaultViewHelper.getInstance().hideLoader(PhotosGalleryActivity.this);
                            if (!albumPhotos.isEmpty()) {
                                mPhotos = mPhotosViewModel.buildPhotoItems(albumPhotos);
                                mAdapter = new PhotoGalleryAdapter(PhotosGalleryActivity.this, mPhotos, mThumbnailSize, PhotosGalleryActivity.this);
                                mRecyclerView.setAdapter(mAdapter);
                            }
                        }
                    }
            );
        }
    }


    private void initList() {
        mRecyclerView = findViewById(R.id.gallery);
        mThumbnailSize = VaultViewHelper.getInstance().buildGalleryGridLayout(this, mRecyclerView);
    }

    private void hidePhotos() {
        // When the dialog flag is set, only the dialog opens and the activity stays open; its
        // answer comes back in onDialogResult. Otherwise the stored PHOTOS_DELETE_ORIGINAL choice
        // picks the path, and the activity finishes.
        if (VaultPrefs.getInstance().PHOTOS_DISPLAY_DELETE_ORIGINAL_DIALOG.get()) {
            VaultViewHelper.getInstance().displayDeleteOrigianlDialog(this, getString(R.string.myvault_finish_the_job),
                    getString(R.string.myvault_photos_delete_original_confirmation),
                    new String[]{ getString(R.string.myvault_delete_original), getString(R.string.myvault_dont_delete_original) });
        } else if (VaultPrefs.getInstance().PHOTOS_DELETE_ORIGINAL.get()) {
            hideAndDeleteOriginalPhotos();
            finish();
        } else {
            hideAndKeepOriginalPhotos();
            finish();
        }
    }

    private void hideAndDeleteOriginalPhotos() {
        // The flag passed to insertPhotos is the only difference from hideAndKeepOriginalPhotos.
        mPhotosViewModel.insertPhotos(getAllSelectedEntities(), true);
    }

    private void hideAndKeepOriginalPhotos() {
        mPhotosViewModel.insertPhotos( getAllSelectedEntities(), false);
    }

    private List<PhotoEntity> getAllSelectedEntities() {
        // The cast relies on loadGallery having installed a PhotoGalleryAdapter; each selected
        // item is mapped to its PhotoEntity.
        return ((PhotoGalleryAdapter)mAdapter).getAllSelectedEntities(item -> ((PhotoItem)item).getPhotoEntity());
    }

    /**
     * A maximum of -1 means no limit. For example, with a maximum of 50, 48 hidden and 3 new, 51 >
     * 50 returns false.
     */
    private boolean isSelectPhotoAllowed(int amountOfNewlySelectedItems) {
        int maxPhotos = VaultPaidFeatureParams.getMaxPhotos();
        int currentNumberOfHiddenPhotos = VaultPaidFeatureDBHelper.getPhotosCount().getValue();
        MPRLog.d(TAG, TAG+": isSelectPhotoAllowed: max="+maxPhotos+" current="+currentNumberOfHiddenPhotos+" selectedAmount="+amountOfNewlySelectedItems);
        if (maxPhotos == -1) {
            return true;
        } else {
            return (currentNumberOfHiddenPhotos + amountOfNewlySelectedItems) <= maxPhotos;
        }
    }

    private void updateHideButtonVisibility() {
        if (!mSelectedItems.isEmpty()) {
            mHidePhotosBtn.setVisibility(View.VISIBLE);
        } else {
            mHidePhotosBtn.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(VaultListItem photoItem, int position) {
        // An item that reports itself selected updates the selection directly. Any other tap goes
        // through paid feature 1 with its position in the bundle, and that feature's action calls
        // onPhotoSelected once the limit check passes.
        if (photoItem.isSelected()) {
            onPhotoSelected(photoItem, position);
        } else {
            Bundle extraAnalyticsBundle = new Bundle();
            extraAnalyticsBundle.putInt("ARG_SELECTED_INDEX", position);
            VaultAnalyticsUtils.addPhotosPaidFeatureAnalytics(extraAnalyticsBundle);
            usePaidFeature(1, extraAnalyticsBundle);
        }
    }

    private void onPhotoSelected(VaultListItem photoItem, int position) {
        updateSelection(photoItem, position);
        updateHideButtonVisibility();
    }

    private void showSelectionView() {
        showSelectionView(new ItemSelectionListener() {
            @Override
            public void selectAllItems() {
                // Select all is gated by paid feature 2, which checks the whole list size against
                // the limit.
                usePaidFeature(2,  VaultAnalyticsUtils.addPhotosPaidFeatureAnalytics(new Bundle()));
            }

            @Override
            public void clearItemSelection() {
                onClearSelectionButtonClicked();
                updateHideButtonVisibility();
            }
        });
    }

    @Override
    public void createThumbnail(PhotoItem photoItem) {
        PhotoEntity photoEntity = photoItem.getPhotoEntity();
        String absolutePath = photoEntity.getOriginalPath();
        PhotoEntity.MediaType mediaType = photoEntity.getMediaType();
        // The position is read when the bytes arrive, not when the request is made, so the
        // notified row is the item's position at that moment. Null bytes mark the thumbnail as an
        // error.
        mPhotosViewModel.createThumbnailByteArray(absolutePath, mediaType).observe(this, byteArray -> {
            int position = photoItem.getCurrentPosition();
            Thumbnail thumbnail = photoItem.getThumbnail();
            if (byteArray != null) {
                thumbnail.setThumbnailCreationState(Thumbnail.ThumbnailCreationState.CREATED);
                thumbnail.setDecryptFileBytes(byteArray);
            } else {
                thumbnail.setThumbnailCreationState(Thumbnail.ThumbnailCreationState.ERROR);
            }
            mAdapter.notifyItemChanged(position);
        });
    }


    /**
     * Long clicks are ignored in this screen.
     */
    @Override
    public void onLongClick(VaultListItem item, int position) {

    }

    @Override
    public void onDialogResult(@NonNull String tag, int result, @NonNull Bundle argumentsBundle) {
        super.onDialogResult(tag, result, argumentsBundle);
        if (tag.equals("delete_from_phone_confirmation")) {
            // The checkbox result is inverted: a checked box stops the delete-original dialog from
            // appearing next time.
            boolean displayDeleteOriginalDialog = !argumentsBundle.getBoolean("EXTRA_CHECKBOX_RESULT");
            VaultPrefs.getInstance().PHOTOS_DISPLAY_DELETE_ORIGINAL_DIALOG.set(displayDeleteOriginalDialog);
            // Result 0 deletes the originals and result 1 keeps them, and either choice is
            // remembered. Any other result inserts nothing but still reports and finishes.
            if (result == 0) {
                hideAndDeleteOriginalPhotos();
                VaultPrefs.getInstance().PHOTOS_DELETE_ORIGINAL.set(true);

            } else if (result == 1) {
                hideAndKeepOriginalPhotos();
                VaultPrefs.getInstance().PHOTOS_DELETE_ORIGINAL.set(false);

            }
            mPhotosViewModel.reportImportPhotos(mSelectedItems.size());
            finish();
        } else if (tag.equals("permission")) {
            VaultPermissionsManager.getInstance()
                    .requestPermission(this, VaultPermissionsManager.Permission.GALLERY);
        }
    }

    @Override
    public void onDialogCancel(@NonNull String tag, @NonNull Bundle argumentsBundle) {
        super.onDialogCancel(tag, argumentsBundle);
        if (tag.equals("permission")) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Only a handled gallery request reloads, and loadGallery still skips the load after a
            // restart.
            if (VaultPermissionsManager.getInstance().handleRequestPermissionResult(this, requestCode)) {
                if (requestCode == VaultPermissionsManager.REQUEST_CODE_GALLERY) {
                    loadGallery();
                }
            }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reopens the album list, because PhotosImportAlbumsActivity finished itself when it
        // opened this screen.
        startActivity(new Intent(this, PhotosImportAlbumsActivity.class));
    }
}
