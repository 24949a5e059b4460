/*
 * An activity that lets the user browse external storage one folder at a time, pick files and pass
 * the picked files to the view model for import before closing. onCreate builds the views and
 * checks storage permission, and once access is granted the listing starts at the storage root.
 * loadFiles observes the view model's listing and rebuilds the adapter each time, marking entries
 * whose original path is already in the inherited selection. Tapping a folder saves the current
 * scroll state, loads that folder and appends a breadcrumb, while tapping a file passes through a
 * paid-feature gate before it is selected. mCurrentFile, the breadcrumb views with their tags and
 * the per-path scroll states must stay in step through forward, breadcrumb and back navigation.
 */
package com.renlatec.myvault.views.activities.Files;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.AppPermissionsUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultListListener;
import com.renlatec.myvault.managers.VaultPermissionsManager;
import com.renlatec.myvault.models.FileItem;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.models.VaultPaidFeatureParams;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.Entity.FileEntity;
import com.renlatec.myvault.utils.FileUtils;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.FilesViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.Files.FilesStorageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Serves as both the dialog-result listener and the list click listener, and loadFiles passes this
 * activity to each new adapter for the clicks.
 */
public class FilesStorageActivity extends VaultBaseActivity implements RenlaTecDialogListener, VaultListListener {

    private FilesViewModel mFilesViewModel;

    // UI
    private View mProgressView;
    private ConstraintLayout mBreadcrumbContainer;
    private HorizontalScrollView mBreadcrumbScrollview;
    private RecyclerView mRecyclerView;
    private View mEmptyFolderView;
    private View mHideFilesBtn;

    /**
     * The folder now listed. It is compared with the storage root on back and with a breadcrumb's
     * path when that breadcrumb is tapped.
     */
    private File mCurrentFile;
    /**
     * ID of the last breadcrumb view, which the next breadcrumb is constrained after; 0 means no
     * breadcrumb has been added yet.
     */
    private int mPrevBreadcrumbID;
    private ArrayList<FileItem> mFilesItems;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Layout-manager state keyed by absolute folder path, saved when leaving a folder for a
     * subfolder so that returning restores its scroll position; entries are overwritten, never
     * removed.
     */
    private HashMap<String, Parcelable> mListState = new HashMap<>();

    private static final String TAG = "FilesStorageActivity";

    /**
     * Paid-feature ID checked once on first creation; its success action is empty and its test is
     * doesUserHasFileAllowance.
     */
    private static final int SCREEN_START_FEATURE_ID = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.files_storage);

        mFilesViewModel = ViewModelProviders.of(this).get(FilesViewModel.class);

        displayTutorial();

        initView();

        initSubscription();

        // Runs only on first creation, so recreating the activity, for example on rotation, does
        // not repeat the screen start check.
        if (savedInstanceState == null) {
            usePaidFeature(SCREEN_START_FEATURE_ID, VaultAnalyticsUtils.addFilesPaidFeatureAnalytics(new Bundle()));
        }
    }

    private void displayTutorial() {

        // The tutorial appears once, because the flag is cleared right after the dialog is shown.
        if (VaultPrefs.getInstance().FILES_SHOW_TUTORIAL.get()) {
            VaultViewHelper.getInstance().displayTutorialDialog(this, getString(R.string.myvault_files_tutorial));
            VaultPrefs.getInstance().FILES_SHOW_TUTORIAL.set(false);
        }
    }

    @Override
    public void initView() {
        mCommonViews = new CommonViews(this);

        mCommonViews.observeCommonStreams(mFilesViewModel.getCommonStreams());

        initToolbar();

        mBreadcrumbContainer = findViewById(R.id.breadcrumb_container);

        mBreadcrumbScrollview = findViewById(R.id.scrollview);

        mEmptyFolderView = findViewById(R.id.filesEmptyFolderView);

        mRecyclerView = findViewById(R.id.files);

        // The loader shown here is hidden in the loadFiles observer when the first listing
        // arrives.
        VaultViewHelper.getInstance().displayLoader(this);

        mProgressView = findViewById(R.id.progressBarView);

        // Runs after the list, empty view and progress views are found, because the load path
        // reaches loadFiles, which uses them.
        loadFilesInitState();

        mHideFilesBtn = findViewById(R.id.hideFilesBtn);
        VaultViewHelper.getInstance().initBottomButton(mHideFilesBtn, getString(R.string.myvault_files_import_files_button), R.drawable.ic_hide);
        mHideFilesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While the ask-again preference is set, the delete-original choice goes through a
                // dialog, and onDialogResult's delete confirmation branch stores the choice and
                // then calls hideFiles; otherwise the stored choice is used at once.
                if (VaultPrefs.getInstance().FILES_DISPLAY_DELETE_ORIGINAL_DIALOG.get()) {
                    VaultViewHelper.getInstance().displayDeleteOrigianlDialog(FilesStorageActivity.this, getString(R.string.myvault_finish_the_job),
                            getString(R.string.myvault_files_delete_original_confirmation), new String[]{getString(R.string.myvault_delete_original),
                                    getString(R.string.myvault_dont_delete_original)});
                } else {
                    hideFiles();
                }
            }
        });
    }

    /**
     * Registers three paid-feature gates, each with dialog texts, an action and an allowance test:
     * ID 1 selects one tapped file, ID 2 selects all and the screen start ID only checks the
     * stored count.
     */
    private void initSubscription() {

        initAddItemPaidFeature(1, () -> getString(R.string.vault_limited_feature_dialog_desc_prefix),
                () -> getString(R.string.myvault_files_max_reached_desc, VaultPaidFeatureParams.getMaxFiles()), bundle -> {
                    // The index comes from the bundle built in onFileClicked and is resolved
                    // against the adapter shown at the time of the action.
                    int selectedItemIndex = bundle.getInt("ARG_SELECTED_INDEX");
                    onFileSelected(mAdapter.getItemAt(selectedItemIndex), selectedItemIndex);
                }, plan -> isSelectFileAllowed(mSelectedItems.size() + 1));

        initAddItemPaidFeature(2, () -> getString(R.string.vault_limited_feature_dialog_desc_prefix),
                () -> getString(R.string.myvault_files_max_reached_desc, VaultPaidFeatureParams.getMaxFiles()), bundle -> {
                    onSelectAllItemsButtonClicked();
                    updateHideButtonVisibility();
                }, plan -> isSelectFileAllowed(mSelectedItems.size() + mAdapter.getSelectAllAddedAmount()));

        initAddItemPaidFeature(SCREEN_START_FEATURE_ID, () -> getString(R.string.vault_limited_feature_dialog_desc_prefix),
                () -> getString(R.string.myvault_files_max_reached_desc, VaultPaidFeatureParams.getMaxFiles()), bundle -> {
                }, plan -> doesUserHasFileAllowance());
    }

    /**
     * Collects the entity of every selected item, each cast to FileItem, passes the list and the
     * delete-original preference to the view model, reports the selection size, then closes the
     * screen.
     */
    private void hideFiles() {
        boolean deleteOriginal = VaultPrefs.getInstance().FILES_DELETE_ORIGINAL.get();
        List<FileEntity> filesList = new ArrayList<>();
        for (VaultListItem item : mSelectedItems) {
            FileEntity fileEntity = ((FileItem) item).getFileEntity();
            filesList.add(fileEntity);
        }

        mFilesViewModel.insertFiles(filesList, deleteOriginal);
        mFilesViewModel.reportImportFiles(mSelectedItems.size());
        finish();
    }

    /**
     * Returns true when there is no limit (-1) or the stored count is strictly below it. For
     * example, with a maximum of 10 a count of 9 passes and a count of 10 fails.
     */
    private boolean doesUserHasFileAllowance() {
        int maxFiles = VaultPaidFeatureParams.getMaxFiles();
        int filesCount = VaultPaidFeatureDBHelper.getFilesCount().getValue();
        MPRLog.d(TAG, "doesUserHasFileAllowance: max=" + maxFiles + " current=" + filesCount);
        // -1 means no limit
        if (maxFiles == -1) {
            return true;
        }

        if (filesCount < maxFiles) {
            return true;
        } else {
            return false;
        }
    }

    private void loadFilesInitState() {

        // When storage-manager permission applies, REQUEST_STORAGE_MANAGER_REFRESH_CONTENT returns through
        // handleManageStoragePermissionResult. Otherwise a denied check loads nothing here, and a
        // later grant reloads through onRequestPermissionsResult with REQUEST_CODE_STORAGE.
        if (AppPermissionsUtils.isStorageManagerPermissionRequired()) {
            // Without the grant nothing is listed yet; performLoadFilesInitState runs later from
            // handleManageStoragePermissionResult.
            if (AppPermissionsUtils.isStorageManagerPermissionGranted()) {
                performLoadFilesInitState();
            } else {
                useFeatureRequiringStoragePermission(REQUEST_STORAGE_MANAGER_REFRESH_CONTENT);
            }
        } else {
            boolean hasPermissionForStorageAccess = VaultPermissionsManager.getInstance().checkStoragePermissionAndDisplayTutorial(this, false);
            if (hasPermissionForStorageAccess) {
                performLoadFilesInitState();
            }
        }
    }

    /**
     * Starts at the storage root: it sets mCurrentFile, requests the listing and adds the first
     * breadcrumb, labelled with the main storage string.
     */
    private void performLoadFilesInitState() {
        String path = FileUtils.getExternalStorageDirectoryPath();
        mCurrentFile = new File(path);
        loadFiles(path);
        addItemToBreadcrumbPath(path, getString(R.string.myvault_files_main_storage));
    }

    private void initToolbar() {
        RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
        toolbar.setTitle(R.string.myvault_files_import_screen_title);
        toolbar.setMainIcons(RenlaTecToolbar.MainButtonVisibility.MENU_START_LOGO_END);
        toolbar.setBackIcon();
    }

    /**
     * Each call subscribes a new observer to the LiveData from importExternalStorageFiles. Each
     * emission hides the loaders and then shows the empty view or rebuilds the items, adapter and
     * layout manager, and a null list changes nothing else.
     */
    private void loadFiles(String path) {
        mProgressView.setVisibility(View.VISIBLE);
        mFilesViewModel.importExternalStorageFiles(path).observe(this, filesList -> {
            VaultViewHelper.getInstance().hideLoader(FilesStorageActivity.this);
            VaultViewHelper.getInstance().fadeOutProgressView(FilesStorageActivity.this);

            if (filesList != null) {

                if (filesList.isEmpty()) {
                    mEmptyFolderView.setVisibility(View.VISIBLE);
                    // An empty folder closes selection mode, and hideSelectionView also hides the
                    // hide button.
                    if (mShowSelectionView) {
                        hideSelectionView();
                    }
                } else {
                    // A new item list and adapter are built for each folder, so selection carries
                    // across folders only through mSelectedItems, matched by original path.
                    mFilesItems = new ArrayList<>();

                    for (int i = 0; i < filesList.size(); i++) {
                        FileEntity file = filesList.get(i);
                        FileItem fileItem = new FileItem();
                        fileItem.setFileEntity(file);
                        if (isFileAlreadySelected(file.getOriginalPath())) {
                            fileItem.setSelected(true);
                        }
                        mFilesItems.add(fileItem);
                    }
                    mAdapter = new FilesStorageAdapter(this, mFilesItems, this);
                    mRecyclerView.setAdapter(mAdapter);
                    mLinearLayoutManager = new LinearLayoutManager(this);
                    // Restores the scroll position saved when this folder was left for a
                    // subfolder; the pending state is applied when the list is next laid out.
                    if (mListState.containsKey(path)) {
                        mLinearLayoutManager.onRestoreInstanceState(mListState.get(path));
                    }
                    mRecyclerView.setLayoutManager(mLinearLayoutManager);
                    // With no item animator, selection changes redraw the rows without change
                    // animations.
                    mRecyclerView.setItemAnimator(null);
                    mEmptyFolderView.setVisibility(View.GONE);
                    // If selection mode was active before navigating, it is shown again for the
                    // new list.
                    if (mShowSelectionView) {
                        showSelectionView();
                    }
                }
            }
        });
    }

    /**
     * A linear scan by original path, so loading n entries with k files selected costs n times k
     * comparisons.
     */
    private boolean isFileAlreadySelected(String path) {
        boolean isSelected = false;
        for (int i = 0; i < mSelectedItems.size(); i++) {
            VaultListItem item = mSelectedItems.get(i);
            FileEntity selectedFile = ((FileItem) item).getFileEntity();
            if (selectedFile.getOriginalPath().equals(path)) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Directory entries navigate into the folder and file entries go through selection.
     */
    @Override
    public void onClick(VaultListItem item, int position) {
        FileItem fileItem = (FileItem) item;
        FileEntity file = fileItem.getFileEntity();
        File path = new File(file.getOriginalPath());
        if (path.isDirectory()) {
            mCurrentFile = path;
            // Saves the scroll state under the parent's path, which is the folder being left, so
            // loadFiles can restore it when the user comes back through back navigation.
            mListState.put(path.getParentFile().getAbsolutePath(), mLinearLayoutManager.onSaveInstanceState());
            mProgressView.setVisibility(View.VISIBLE);
            loadFiles(path.getAbsolutePath());
            addItemToBreadcrumbPath(path.getAbsolutePath(), path.getName());
        } else {
            // Tapping a file enters selection mode before the selection itself is handled.
            if (!mShowSelectionView) {
                showSelectionView();
            }
            onFileClicked(fileItem, position);
        }
    }

    @Override
    public void onLongClick(VaultListItem item, int position) {
        // Nothing
    }

    /**
     * Deselecting goes straight through, but selecting goes through paid feature 1 with the index
     * in a bundle. For example, with a maximum of 10, 7 stored and 3 selected, 7 + 4 = 11 exceeds
     * 10 and the selection is refused.
     */
    private void onFileClicked(VaultListItem item, int index) {
        if (item.isSelected()) {
            onFileSelected(item, index);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_SELECTED_INDEX", index);
            VaultAnalyticsUtils.addFilesPaidFeatureAnalytics(bundle);
            usePaidFeature(1, bundle);
        }
    }

    /**
     * The selection is updated first so the button visibility reflects the new selection size.
     */
    private void onFileSelected(VaultListItem item, int index) {
        updateSelection(item, index);

        updateHideButtonVisibility();
    }

    /**
     * Allows the selection when the stored count plus the added amount does not exceed the
     * maximum. With a maximum of 10 and 8 stored, adding 2 reaches exactly 10 and passes, while
     * adding 3 fails.
     */
    private boolean isSelectFileAllowed(int addedAmount) {
        int maxFiles = VaultPaidFeatureParams.getMaxFiles();
        int filesCount = VaultPaidFeatureDBHelper.getFilesCount().getValue();
        MPRLog.d(TAG, TAG + ": isSelectFileAllowed: max=" + maxFiles + " current=" + filesCount +" selectedAmount="+addedAmount);
        // -1 means no limit
        if (maxFiles == -1) {
            return true;
        }

        if ( (filesCount + addedAmount) > maxFiles) {
              return false;
        } else {
            return true;
        }
    }

    /**
     * The hide button is shown exactly while at least one item is selected.
     */
    private void updateHideButtonVisibility() {
        if (!mSelectedItems.isEmpty()) {
            mHideFilesBtn.setVisibility(View.VISIBLE);
        } else {
            mHideFilesBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Select-all must pass paid feature 2, while clearing the selection runs at once and then
     * hides the button.
     */
    private void showSelectionView() {
        showSelectionView(new ItemSelectionListener() {
            @Override
            public void selectAllItems() {
                usePaidFeature(2, VaultAnalyticsUtils.addFilesPaidFeatureAnalytics(new Bundle()));
            }

            @Override
            public void clearItemSelection() {
                onClearSelectionButtonClicked();
                updateHideButtonVisibility();
            }
        });
    }

    /**
     * Leaving selection mode also hides the hide button, whatever the selection holds.
     */
    @Override
    protected void hideSelectionView() {
        super.hideSelectionView();
        mHideFilesBtn.setVisibility(View.GONE);
    }

    /**
     * Builds one breadcrumb view, places it after the previous one with a ConstraintSet and stores
     * its folder path and container index as tags for its click handler.
     */
    private void addItemToBreadcrumbPath(String path, String folderName) {

        View breadcrumbItem = getLayoutInflater().inflate(R.layout.files_breadcrumb_item, null);
        // ConstraintSet refers to views by ID, so each breadcrumb gets its own ID, derived from
        // the hash of a random UUID.
        breadcrumbItem.setId(UUID.randomUUID().hashCode());
        breadcrumbItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String breadcrumbFilePath = (String) breadcrumbItem.getTag(R.id.files_folder_absolute_path);
                int breadcrumbIndex = (int) breadcrumbItem.getTag(R.id.files_folder_position_in_breadcrumb_container);
                // Tapping the breadcrumb of the folder already shown does nothing.
                if (!mCurrentFile.getAbsolutePath().equals(breadcrumbFilePath)) {
                    mCurrentFile = new File(breadcrumbFilePath);
                    loadFiles(breadcrumbFilePath);

                    // Clear breadcrumb path
                    int itemsCount = mBreadcrumbContainer.getChildCount() - 1;
                    for (int i = itemsCount; i > breadcrumbIndex; i--) {
                        removeLastItemFromBreadcrumbPath();
                    }
                }
            }
        });
        TextView textView = breadcrumbItem.findViewById(R.id.folderName);
        textView.setText(folderName);

        // Add breadcrumb item
        mBreadcrumbContainer.addView(breadcrumbItem);

        // Set breadcrumb item location
        if (mPrevBreadcrumbID != 0) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mBreadcrumbContainer);
            constraintSet.connect(breadcrumbItem.getId(), ConstraintSet.START, mPrevBreadcrumbID, ConstraintSet.END, 0);
            constraintSet.applyTo(mBreadcrumbContainer);
        }
        mPrevBreadcrumbID = breadcrumbItem.getId();

        // Scroll view to the right side
        mBreadcrumbScrollview.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBreadcrumbScrollview.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);

        // Save absolute file path to view in the tag
        breadcrumbItem.setTag(R.id.files_folder_absolute_path, path);

        // Save breadcrumb index to view in the tag
        breadcrumbItem.setTag(R.id.files_folder_position_in_breadcrumb_container, mBreadcrumbContainer.getChildCount() - 1);
    }

    /**
     * Removes the last breadcrumb and points mPrevBreadcrumbID at the new last one, so the next
     * breadcrumb attaches after it.
     */
    private void removeLastItemFromBreadcrumbPath() {
        int itemsCount = mBreadcrumbContainer.getChildCount();
        if (itemsCount > 0) {
            mBreadcrumbContainer.removeViewAt(itemsCount - 1);

            // Set location of the next breadcrumb item
            itemsCount = mBreadcrumbContainer.getChildCount() - 1;
            if (itemsCount < 0) {
                itemsCount = 0;
            }
            mPrevBreadcrumbID = mBreadcrumbContainer.getChildAt(itemsCount).getId();
        }
    }

    /**
     * For the delete confirmation, the checkbox result is inverted into the ask-again preference.
     * Button 0 stores delete, button 1 stores keep, any other index keeps the earlier value, and
     * hideFiles runs in every case.
     */
    @Override
    public void onDialogResult(String tag, int buttonIndex, Bundle extraData) {
        super.onDialogResult(tag, buttonIndex, extraData);
        if (tag.equals("delete_from_phone_confirmation")) {
            boolean checkboxResult = extraData.getBoolean("EXTRA_CHECKBOX_RESULT");
            VaultPrefs.getInstance().FILES_DISPLAY_DELETE_ORIGINAL_DIALOG.set(!checkboxResult);

            if (buttonIndex == 0) {
                // delete from phone
                VaultPrefs.getInstance().FILES_DELETE_ORIGINAL.set(true);
            } else if (buttonIndex == 1) {
                // don't delete from phone
                VaultPrefs.getInstance().FILES_DELETE_ORIGINAL.set(false);
            }

            hideFiles();
        } else if (tag.equals("permission")) {
            // Confirming the permission dialog asks for storage permission again, and the answer
            // returns through onRequestPermissionsResult.
            VaultPermissionsManager.getInstance().requestPermission(this, VaultPermissionsManager.Permission.STORAGE);
        }
    }

    @Override
    public void onDialogCancel(String tag, Bundle extraData) {
        super.onDialogCancel(tag, extraData);
        // Cancelling the permission dialog closes the screen, because no listing is loaded without
        // storage access.
        if (tag.equals("permission")) {
            finish();
        }
    }

    /**
     * Back first closes an empty selection mode, then leaves the screen at the storage root, and
     * otherwise goes up one folder. With items selected it navigates up rather than clearing the
     * selection.
     */
    @Override
    public void onBackPressed() {
        if (mShowSelectionView && mSelectedItems.isEmpty()) {
            hideSelectionView();
        } else if (mCurrentFile.getAbsolutePath().equals(FileUtils.getExternalStorageDirectoryPath())) {
            super.onBackPressed();
        } else {
            File file = mCurrentFile.getParentFile();
            // Loading the parent lets loadFiles find the scroll state saved under the parent's
            // path when its child was opened.
            loadFiles(file.getAbsolutePath());
            mCurrentFile = file;
            removeLastItemFromBreadcrumbPath();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The permissions manager decides whether the request succeeded, and only the storage
        // request code reloads, through loadFilesInitState, which checks access again.
        boolean allowed = VaultPermissionsManager.getInstance().handleRequestPermissionResult(this, requestCode);

        if (allowed) {
            // Storage permission request
            if (requestCode == VaultPermissionsManager.REQUEST_CODE_STORAGE) {
                loadFilesInitState();
            }
        }
    }

    @Override
    protected boolean handleManageStoragePermissionResult(int requestCode, boolean hasPermission) {
        // Only REQUEST_STORAGE_MANAGER_REFRESH_CONTENT is handled here. Returning false leaves
        // other request codes unhandled by this method.
        if (requestCode != REQUEST_STORAGE_MANAGER_REFRESH_CONTENT) {
            return false;
        }

        if (hasPermission) {
            performLoadFilesInitState();
        } else {
            // A denied storage-manager permission closes the screen instead of showing an empty
            // listing.
            finish();
        }
        return true;
    }
}
