/*
 * Lists the albums on the phone so the user can choose one to import photos from. initView finds
 * the views and calls importAlbums, which checks the storage-manager or gallery permission before
 * performImport observes the albums from the view model. An empty result shows the zero-state
 * view; otherwise the map's values fill a list adapter. Choosing an album opens
 * PhotosGalleryActivity with that album's id and closes this screen, and permission results come
 * back into importAlbums.
 */
package com.renlatec.myvault.views.activities.Photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.util.AppPermissionsUtils;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.PhoneAlbumsOnClickListener;
import com.renlatec.myvault.managers.VaultPermissionsManager;
import com.renlatec.myvault.models.Album;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.PhotosViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.Photos.PhoneAlbumsAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PhotosImportAlbumsActivity extends VaultBaseActivity
        implements PhoneAlbumsOnClickListener, RenlaTecDialogListener {

    private PhotosViewModel   mPhotosViewModel;
    private PhoneAlbumsAdapter mPhoneAlbumAdapter;
    private RecyclerView      mRecyclerView;
    private View              mZeroStateView;
    /**
     * Album values copied from the map that the view model returns; this is null until a non-empty
     * result arrives.
     */
    private ArrayList<Album>   mPhoneAlbums;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photos_import_albums);
        mPhotosViewModel = ViewModelProviders.of(this).get(PhotosViewModel.class);
        initView();
    }

    @Override
    protected void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mPhotosViewModel.getCommonStreams());
        VaultViewHelper.getInstance().createToolbarWithBackButton(this);
        mZeroStateView = findViewById(R.id.photosZeroStateView);
        mRecyclerView = findViewById(R.id.gallery);
        importAlbums();
    }

    /**
     * Skipped on restart. When the storage-manager permission is required, it is requested with code
     * REQUEST_STORAGE_MANAGER_REFRESH_CONTENT and handled in handleManageStoragePermissionResult.
     * Otherwise the gallery permission applies, and its result (REQUEST_CODE_GALLERY) arrives in
     * onRequestPermissionsResult.
     */
    private void importAlbums() {
        // After a restart nothing is loaded or requested again.
        if (!mActivityHasBeenRestarted) {
            if (AppPermissionsUtils.isStorageManagerPermissionRequired()) {
                if (AppPermissionsUtils.isStorageManagerPermissionGranted()) {
                    performImport();
                } else {
                    useFeatureRequiringStoragePermission(REQUEST_STORAGE_MANAGER_REFRESH_CONTENT);
                }
            } else if (VaultPermissionsManager.getInstance().checkGalleryPermissionAndDisplayTutorial(this, false)) {
                performImport();
            }
        }
    }

    private void performImport() {
        VaultViewHelper.getInstance().displayLoader(this);
        // The loader is hidden on every result; a null map changes nothing else and leaves the
        // list as it was.
        mPhotosViewModel.importPhoneAlbums().observe(this, new Observer<LinkedHashMap<Long, Album>>() {
                    @Override
                    public void onChanged(LinkedHashMap<Long, Album> phoneAlbumsHash) {
                        VaultViewHelper.getInstance().hideLoader(PhotosImportAlbumsActivity.this);
                        if (phoneAlbumsHash != null) {
                            if (phoneAlbumsHash.isEmpty()) {
                                mZeroStateView.setVisibility(View.VISIBLE);
                            } else {
                                mZeroStateView.setVisibility(View.GONE);
                                // A LinkedHashMap returns its values in insertion order, so the
                                // list follows the order in which the view model filled the map.
                                mPhoneAlbums = new ArrayList<>(phoneAlbumsHash.values());
                                mPhoneAlbumAdapter = new PhoneAlbumsAdapter(
                                        PhotosImportAlbumsActivity.this, mPhoneAlbums, PhotosImportAlbumsActivity.this);
                                mRecyclerView.setAdapter(mPhoneAlbumAdapter);
                                // Each non-empty result creates a new adapter and layout manager
                                // instead of updating the old ones.
                                mRecyclerView.setLayoutManager(new LinearLayoutManager(PhotosImportAlbumsActivity.this));
                            }
                        }
                    }
                }
        );
    }


    @Override
    public void onClick(Album album) {
        Intent intent = new Intent(this, PhotosGalleryActivity.class);
        intent.putExtra(PhotosGalleryActivity.EXTRA_ALBUM_ID, album.getId());
        startActivity(intent);
        // This screen is closed here; the gallery's back press starts it again.
        finish();
    }


    @Override
    public void onDialogResult(@NonNull String tag, int result, @NonNull Bundle argumentsBundle) {
        super.onDialogResult(tag, result, argumentsBundle);
        // A positive answer on the permission dialog requests the gallery permission; cancelling
        // closes the screen below.
        if (tag.equals("permission")) {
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
        // Only a handled gallery request retries, and the restart check in importAlbums still
        // applies.
        if (VaultPermissionsManager.getInstance().handleRequestPermissionResult(this, requestCode)) {
            if (requestCode == VaultPermissionsManager.REQUEST_CODE_GALLERY) {
                importAlbums();
            }
        }
    }

    @Override
    protected boolean handleManageStoragePermissionResult(int requestCode, boolean storageManagerPermissionIsGranted) {
        // Returns true only for REQUEST_STORAGE_MANAGER_REFRESH_CONTENT to claim the result. A
        // denial leaves the screen without a list.
        switch (requestCode) {
            case REQUEST_STORAGE_MANAGER_REFRESH_CONTENT:
                if (storageManagerPermissionIsGranted) {
                    // importAlbums checks the granted state again, which now passes, and runs
                    // performImport.
                    importAlbums();
                }
                return true;
            default:
                return false;
        }
    }
}
