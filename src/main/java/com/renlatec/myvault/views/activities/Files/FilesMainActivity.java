/*
 * Android screen that lists the vault's files, with pinned files first, and runs pin, unhide,
 * share and delete on a multi-selection. onCreate calls initView unless the activity was restarted
 * or welcome cards were shown; initView starts getFiles, whose observer feeds updateList, which
 * builds the list and creates the adapter once pinned files arrive. A loader stream detaches the
 * file observer while a task runs and reattaches it when the loader hides. Unhide and delete go
 * through a confirmation dialog, then onDialogResult, then useFeatureRequiringStoragePermission;
 * handleManageStoragePermissionResult maps each request code to its action when permission is
 * granted. Selection state lives in mSelectedItems, and the pin button's mode lives in
 * mIsPinBtnDisplayed.
 */
package com.renlatec.myvault.views.activities.Files;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.views.RenlaTecIconTextButton;
import com.renlatec.common.util.AppPermissionsUtils;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultListListener;
import com.renlatec.myvault.managers.VaultPermissionsManager;
import com.renlatec.myvault.models.FileItem;
import com.renlatec.myvault.models.HeaderItem;
import com.renlatec.myvault.models.Loader;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.roomDB.Entity.FileEntity;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.viewHelper.FilesWelcomeCards;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.FilesViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.Files.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesMainActivity extends VaultBaseActivity implements RenlaTecDialogListener, VaultListListener {

    /**
     * Decrypted copies produced by shareFiles, held until onActivityResult receives
     * REQUEST_CODE_SHARE_FILE, passes them to deleteDecryptedFiles and resets the field to null.
     */
    private ArrayList<File> mTempDecryptedFiles;
    /**
     * Replaced with a new list on each non-empty updateList call; each pinned-files emission also
     * appends a FileItem for every pinned entity.
     */
    private ArrayList<FileItem> mFileItems;
    private FilesViewModel mFilesViewModel;
    private AnalyticsManager mAnalyticsManager;
    /**
     * Set when onBackPressed shows the running-task dialog, so the loader's HIDE branch knows to
     * dismiss the dialog tagged "keep_running_task".
     */
    private boolean mIsStopRunningInBackgroundDialogDisplayed;
    /**
     * Stored as fields, together with mFileObserver, so the loader handler can remove and later
     * re-add this exact observer.
     */
    private LiveData<List<FileEntity>> getFilesLiveData;
    /**
     * Kept so updateList can drop the previous pinned-files subscription before creating a new one
     * on each file-list emission.
     */
    private LiveData<List<FileEntity>> mPinnedFilesLiveData;
    private Observer<List<FileEntity>> mFileObserver;
    private RecyclerView mRecyclerView;
    private RenlaTecIconTextButton mPinBtn;
    /**
     * True while the button is in pin mode; the pin click then stamps the current time as the
     * pinned timestamp, and in unpin mode it stamps 0.
     */
    private boolean mIsPinBtnDisplayed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_main_layout);
        // The view model is scoped to this activity, so its LiveData streams outlive configuration
        // changes.
        mFilesViewModel = ViewModelProviders.of(this).get(FilesViewModel.class);
        mAnalyticsManager = AnalyticsManager.getInstance();
        mWelcomeCardsHelper = new FilesWelcomeCards();

        //no need to show welcome cards if the activity is being restarted
        if (!mActivityHasBeenRestarted) {

            //check that welcome cards screen was not displayed
            if (!mWelcomeCardsHelper.showWelcomeCardsIfNeeded(this)) {
                // On first creation, the list is built here only when showWelcomeCardsIfNeeded
                // returns false, that is, when no welcome cards were shown.
                initView();
            }

        }
    }

    @Override
    protected void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mFilesViewModel.getCommonStreams());

        //prepare toolbar
        VaultViewHelper.getInstance().createToolbarWithBackButton(this);
        mCommonViews.getToolbar().setTitle(R.string.myvault_files_main_screen_title);
        setBackPressHidesSelction(true);

        //init vault screen views
        initMenu();
        initSearchView(R.string.myvault_files_search_hint);
        initZeroStateView(R.layout.files_zero_state);
        initBottomBar(R.layout.files_bottom_bar);

        //init recycler view
        mRecyclerView = findViewById(R.id.list);

        //display the loader
        VaultViewHelper.getInstance().displayLoader(this, getString(R.string.myvault_loading, getString(R.string.myvault_files)));

        //get files from VM
        getFiles();

        //observe on loader updates
        mFilesViewModel.observeLoader().observe(this, loader -> {

            // During DISPLAY the file observer is detached, so emissions while a task runs do not
            // rebuild the list.
            if (loader.getState() == Loader.LoaderState.DISPLAY) {
                VaultViewHelper.getInstance().displayLoader(this, loader.getMsg());

                //remove the file observer
                if (getFilesLiveData != null && mFileObserver != null) {
                    // Removing only mFileObserver leaves other observers of getFilesLiveData
                    // untouched.
                    getFilesLiveData.removeObserver(mFileObserver);
                }

                // Each DISPLAY state adds an observer on the loader's current-item stream;
                // progress is shown as the current count out of getTotalItems.
                loader.getCurrentItemLiveData().observe(this, integer ->
                        VaultViewHelper.getInstance().displayProgress(this, integer, loader.getTotalItems()));
            }
            else if (loader.getState() == Loader.LoaderState.HIDE) {
                if (getFilesLiveData != null && mFileObserver != null) {
                    // Re-adding the observer makes LiveData deliver its latest value to it again,
                    // so the list is rebuilt once the task ends.
                    getFilesLiveData.observe(this, mFileObserver);
                }
                if (mIsStopRunningInBackgroundDialogDisplayed) {
                    // The task has finished, so a still-open "keep running" prompt no longer
                    // applies.
                    RenlaTecUiUtils.dismissDialogFragment(this, "keep_running_task");
                }
            }
        });
    }

    private void initMenu() {
        // REQUEST_STORAGE_MANAGER_ADD_NEW opens FilesStorageActivity once the storage permission is granted.
        initFloatingButton(v -> useFeatureRequiringStoragePermission(REQUEST_STORAGE_MANAGER_ADD_NEW));
    }

    private void getFiles() {

        // Skipped on restart. When storage permission is granted it runs again and creates a fresh
        // observer reference.
        if (!mActivityHasBeenRestarted) {
            //observe over file list
            mFileObserver = this::updateList;
            getFilesLiveData = mFilesViewModel.getFiles();
            getFilesLiveData.observe(this, mFileObserver);
        }
    }

    private void updateList(List<FileEntity> files) {
        // With no files, the loader is hidden directly, because the pinned-files callback that
        // normally hides it is never registered.
        if (files.isEmpty()) {
            VaultViewHelper.getInstance().hideLoader(this);
            mZeroStateView.setVisibility(View.VISIBLE);
            if (mShowSelectionView) {
                hideSelectionView();
            }
        }
        else {
            //ask for the storage permission only when the storage manager permission isn't required
            if (!AppPermissionsUtils.isStorageManagerPermissionRequired()) {
                //check if storage permission exists, if its missing, display the storage permission explained screen
                VaultPermissionsManager.getInstance().checkStoragePermissionAndDisplayTutorial(this, true);
            }

            // listItems holds the files header plus one FileItem per entity. For 3 files it has 4
            // entries, and the pinned callback copies it each time so pinned entries never
            // accumulate in it.
            ArrayList<VaultListItem> listItems = new ArrayList<>();
            mFileItems = new ArrayList<>();

            //add files header
            HeaderItem headerItem = new HeaderItem();
            headerItem.setTitle(getString(R.string.myvault_files_header));
            listItems.add(headerItem);

            for (FileEntity fileEntity : files) {
                FileItem fileItem = new FileItem();
                fileItem.setFileEntity(fileEntity);
                mFileItems.add(fileItem);
                listItems.add(fileItem);
            }

            //add pinned files
            if (mPinnedFilesLiveData != null) {
                // Each file-list emission would otherwise leave an older pinned observer alive,
                // and that observer would rebuild the adapter from stale items.
                mPinnedFilesLiveData.removeObservers(this);
            }
            mPinnedFilesLiveData = mFilesViewModel.getPinnedFiles();
            // The adapter is created only inside this callback, so the list appears after the
            // first pinned emission.
            mPinnedFilesLiveData.observe(this, pinnedEntities -> {

                VaultViewHelper.getInstance().hideLoader(this);
                List<VaultListItem> tempPinnedFileList;
                // A fresh copy per emission lets pinned items be prepended without changing
                // listItems.
                ArrayList<VaultListItem> adapterItems = new ArrayList<>(listItems);

                if (files.isEmpty()) {
                    mZeroStateView.setVisibility(View.VISIBLE);
                }
                else {
                    if (pinnedEntities != null) {
                        tempPinnedFileList = new ArrayList<>();

                        for (FileEntity fileEntity : pinnedEntities) {
                            FileItem fileItem = new FileItem();
                            fileItem.setFileEntity(fileEntity);
                            fileItem.setPinned(true);
                            mFileItems.add(fileItem);
                            tempPinnedFileList.add(fileItem);
                        }

                        //add the pinned header
                        if (!tempPinnedFileList.isEmpty()) {
                            HeaderItem pinnedHeaderItem = new HeaderItem();
                            pinnedHeaderItem.setTitle(getString(R.string.myvault_files_pinned_files));
                            pinnedHeaderItem.setIconRes(R.drawable.ic_pinned);
                            // The pinned header goes at index 0. For 3 files with 1 pinned,
                            // adapterItems becomes pinned header, pinned file, files header and
                            // three files, 6 entries in all.
                            tempPinnedFileList.add(0, pinnedHeaderItem);

                            //add the pinned files to the main list
                            adapterItems.addAll(0, tempPinnedFileList);
                        }
                    }

                    //create the adapter and layout manager
                    mAdapter = new FileListAdapter(this, adapterItems, this);
                    // A new adapter and layout manager are set on every pinned emission, replacing
                    // the previous ones.
                    mRecyclerView.setAdapter(mAdapter);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

                    // If selection mode was active before the rebuild, the selection bar is shown
                    // again for the new adapter.
                    if (mShowSelectionView)
                        showSelectionView();

                    mZeroStateView.setVisibility(View.GONE);
                }
            });
        }

        // Search is enabled only when at least one file exists.
        mCommonViews.getToolbar().setSearchEnabled(!files.isEmpty());
    }

    @Override
    protected void initBottomBar(int bottomBarLayoutId) {
        super.initBottomBar(bottomBarLayoutId);

        mPinBtn = findViewById(R.id.btnPin);
        mPinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected item is cast to FileItem and saved through updateFile, which
                // triggers a new list emission.
                for (VaultListItem item : mSelectedItems) {
                    // The mode is read per item but is the same for the whole loop. If any
                    // selected file was pinned, updatePinButton chose unpin, so every selected
                    // file gets timestamp 0.
                    long timestamp = mIsPinBtnDisplayed ? System.currentTimeMillis() : 0;
                    FileEntity fileEntity = ((FileItem)item).getFileEntity();
                    fileEntity.setPinnedTimestamp(timestamp);
                    mFilesViewModel.updateFile(fileEntity);
                }

                hideSelectionView();

            }
        });

        findViewById(R.id.btnUnhide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an export runs, a message is shown instead of the confirmation dialog; an
                // empty selection does nothing.
                if (mFilesViewModel.isExportFilesTaskRunning()) {
                    mCommonViews.getModalDialogHandler().handleData(new StringModel(getString(R.string.myvault_export_data_in_progress_toast)));
                }
                else if (!mSelectedItems.isEmpty()) {
                    VaultViewHelper.getInstance().displayUnhidePhotosDialog(FilesMainActivity.this,
                            new String[]{getString(R.string.myvault_unhide_btn), getString(R.string.myvault_files_keep_files_hidden_btn)},
                            getString(R.string.myvault_files_unhide_files),
                            getString(R.string.myvault_files_unhide_files_confirmation));
                }
            }
        });

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the storage manager permission is required, sharing goes through request
                // code REQUEST_STORAGE_MANAGER_SHARE. Otherwise a missing permission is handled by
                // REQUEST_CODE_SHARE in onRequestPermissionsResult.
                if (AppPermissionsUtils.isStorageManagerPermissionRequired()) {
                    // When the storage manager permission is required, sharing waits for
                    // handleManageStoragePermissionResult; otherwise it starts at once only if
                    // checkSharePermission returns true.
                    useFeatureRequiringStoragePermission(REQUEST_STORAGE_MANAGER_SHARE);
                }
                else if (VaultPermissionsManager.getInstance().checkSharePermission(FilesMainActivity.this)) {
                    shareFiles();
                }
            }
        });


        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete uses the same export guard as unhide; confirmation arrives in
                // onDialogResult under tag "delete_confirmation".
                if (mFilesViewModel.isExportFilesTaskRunning()) {
                    mCommonViews.getModalDialogHandler().handleData(new StringModel(getString(R.string.myvault_export_data_in_progress_toast)));
                }
                else if (!mSelectedItems.isEmpty()) {
                    VaultViewHelper.getInstance().displayDeleteDialog(FilesMainActivity.this,
                            getString(R.string.myvault_files_delete_file), getString(R.string.myvault_files_delete_confirmation),
                            new String[]{getString(R.string.myvault_files_delete_btn), getString(R.string.myvault_files_keep_btn)});
                }
            }
        });
    }

    @Override
    public void onClick(VaultListItem item, int position) {
        // Outside selection mode a plain tap does nothing.
        if (mShowSelectionView) {
            onFileClicked(item, position);
        }
    }

    @Override
    public void onLongClick(VaultListItem item, int position) {
        // A long press enters selection mode and toggles the pressed item in a single step.
        showSelectionView();
        onFileClicked(item, position);
    }

    private void onFileClicked(VaultListItem item, int position) {
        updateSelection(item, position);
        // The pin button's mode is recomputed after each toggle from the current selection.
        updatePinButton();
    }

    @Override
    protected void onClearSelectionButtonClicked() {
        super.onClearSelectionButtonClicked();
        // With nothing selected, the button returns to pin mode.
        showPinButton();
    }

    private void showSelectionView() {
        // Select-all and clear both keep the pin button in step with the selection.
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

    private void deleteSelectedFiles() {
        // deleteFiles returns a stream; selection mode ends only when it emits.
        mFilesViewModel.deleteFiles(getSelectedFileEntities())
                .observe(this, aBoolean -> hideSelectionView());
    }

    private List<FileEntity> getSelectedFileEntities() {
        // The adapter gathers selected items and maps each one to its FileEntity, which assumes
        // every selected item is a FileItem.
        return ((FileListAdapter)mAdapter).getAllSelectedEntities(vaultListItem -> ((FileItem)vaultListItem).getFileEntity());
    }

    private void shareFiles() {
        // An empty selection does nothing. A null or empty decryption result skips sharing but
        // still hides the selection.
        if (!mSelectedItems.isEmpty()) {
            mFilesViewModel.decryptFilesForShare(getSelectedFileEntities()).observe(this, tempDecryptedFiles -> {
                if (tempDecryptedFiles != null && !tempDecryptedFiles.isEmpty()) {
                    // The decrypted copies are kept so they can be deleted when the share returns
                    // with REQUEST_CODE_SHARE_FILE.
                    mTempDecryptedFiles = tempDecryptedFiles;
                    VaultViewHelper.getInstance().shareFiles(this, mTempDecryptedFiles);
                    mAnalyticsManager.logEvent(VaultAnalyticsUtils.SHARE_FILE);
                }
                hideSelectionView();
            });
        }
    }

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

    private void updatePinButton() {
        boolean shouldDisplayUnpinButton = false;

        // The loop stops at the first pinned item. For selected items unpinned, pinned, unpinned,
        // it ends after the second item and shows unpin; an empty selection shows pin.
        for (int i=0; i < mSelectedItems.size(); i++) {
            if (shouldDisplayUnpinButton) {
                break;
            }

            FileItem item = (FileItem)mSelectedItems.get(i);
            if (item.isPinned()) {
                shouldDisplayUnpinButton = true;
            }
        }

        if (shouldDisplayUnpinButton) {
            showUnpinButton();
        }
        else {
            showPinButton();
        }
    }

    private void unHideSelectedFiles() {
        // Selection is hidden right after the export starts, without waiting for it to finish.
        mFilesViewModel.exportFilesToDeviceStorageAndDeleteEncryptedFiles(getSelectedFileEntities());
        hideSelectionView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Temp files are deleted whatever the result code, so they are removed whether or not the
        // share completed.
        super.onActivityResult(requestCode, resultCode, data);

        //activity result for SHARE
        if (requestCode == VaultViewHelper.REQUEST_CODE_SHARE_FILE) {
            //clear the temp decrypted files
            mFilesViewModel.deleteDecryptedFiles(mTempDecryptedFiles);
            mTempDecryptedFiles = null;
            hideSelectionView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permissions manager processes the result first and reports whether the permission
        // was granted.
        boolean isPermissionGranted = VaultPermissionsManager.getInstance().handleRequestPermissionResult(this, requestCode);

        // REQUEST_CODE_SHARE retries the share after the permission is granted.
        if (requestCode == VaultPermissionsManager.REQUEST_CODE_SHARE) {
            if (isPermissionGranted) {
                shareFiles();
            }
        }
        else if (requestCode == VaultPermissionsManager.REQUEST_CODE_STORAGE) {
            // Storage access is needed to show the list, so a refusal closes the screen.
            if (isPermissionGranted) {
                getFiles();
            }
            else {
                finish();
            }
        }

    }

    @Override
    public void onDialogResult(String tag, int resultCode, Bundle data) {
        super.onDialogResult(tag, resultCode, data);
        // Dialogs are told apart by tag; result code 0 stands for the confirming choice in each
        // branch below.
        if (tag.equals("permission")) {
            VaultPermissionsManager.getInstance().requestPermission(this, VaultPermissionsManager.Permission.STORAGE);
        }
        else if (tag.equals("delete_confirmation")) {
            // Result code 0 confirms the dialog; the action still goes through the storage
            // permission check, with REQUEST_STORAGE_MANAGER_DELETE_SELECTED.
            if (resultCode == 0) {
                useFeatureRequiringStoragePermission(REQUEST_STORAGE_MANAGER_DELETE_SELECTED);
            }
        }
        else if (tag.equals("unhide_photos")) {
            if (resultCode == 0) {
                useFeatureRequiringStoragePermission(REQUEST_STORAGE_MANAGER_UNHIDE_SELECTED);
            }
        }
        else if (tag.equals("keep_running_task")) {
            // Confirming keeps the task running in the background and leaves the screen; any other
            // result stops the task and clears the selection.
            if (resultCode == 0) {
                mFilesViewModel.resumeTask();
                finish();
            }
            else {
                mFilesViewModel.stopRunningTask();
                hideSelectionView();
            }
        }
    }

    @Override
    public void onDialogCancel(String tag, Bundle data) {
        super.onDialogCancel(tag, data);
        // Cancelling the permission prompt closes the screen, while cancelling the running-task
        // prompt resumes the task and keeps the screen open.
        if (tag.equals("permission")) {
            finish();
        }
        else if (tag.equals("keep_running_task")) {
            mFilesViewModel.resumeTask();
        }
    }

    @Override
    public void onBackPressed() {
        // If the running-task dialog is shown, back is absorbed here; its outcome arrives in
        // onDialogResult or onDialogCancel.
        if (mFilesViewModel.checkRunningTaskAndDisplayDialog(this)) {
            mIsStopRunningInBackgroundDialogDisplayed = true;
        }
        else {
            // The file count is reported only when checkIfLastVisitTimeHasPassed allows it, and
            // only on the path that actually leaves the screen.
            if (mFilesViewModel.checkIfLastVisitTimeHasPassed()) {
                mFilesViewModel.reportAmountOfFiles();
            }

            super.onBackPressed();
        }
    }

    @Override
    protected boolean handleManageStoragePermissionResult(int requestCode, boolean isPermissionGranted) {
        // Each known request code returns true whether or not permission was granted, so the code
        // counts as handled here; any other code returns false.
        switch (requestCode) {

            case REQUEST_STORAGE_MANAGER_ADD_NEW:
                if (isPermissionGranted) {
                    Intent intent = new Intent(this, FilesStorageActivity.class);
                    startActivity(intent);
                }

                return true;

            case REQUEST_STORAGE_MANAGER_DELETE_SELECTED:
                if (isPermissionGranted) {
                    deleteSelectedFiles();
                }

                return true;

            case REQUEST_STORAGE_MANAGER_UNHIDE_SELECTED:
                if (isPermissionGranted) {
                    unHideSelectedFiles();
                }

                return true;

            case REQUEST_STORAGE_MANAGER_SHARE:
                if (isPermissionGranted) {
                    shareFiles();
                }

                return true;

            default:
                return false;

        }
    }
}
