/*
 * Shows the contacts stored in the vault and lets the user open, add, import, delete, share or
 * export them. initView builds the toolbar, zero-state view, floating menu, search and bottom bar.
 * getContacts then observes the stored list, and updateList turns each emission into items for a
 * ContactsListAdapter. While the view model's loader is displayed the contacts observer is
 * detached and progress is shown, and when it hides the observer is reattached. Selection mode,
 * entered by long press, feeds the bottom-bar actions; each reads the selected entities from the
 * adapter and leaves selection mode when its LiveData emits.
 */
package com.renlatec.myvault.views.activities.Contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultListListener;
import com.renlatec.myvault.managers.VaultPermissionsManager;
import com.renlatec.myvault.models.ContactItem;
import com.renlatec.myvault.models.Loader;
import com.renlatec.myvault.models.VaultAccount;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.models.VaultMenuItem;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.models.VaultPaidFeatureParams;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.viewHelper.ContactsWelcomeCards;
import com.renlatec.myvault.viewHelper.VaultFloatingButton;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.ContactsViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.Contacts.ContactsListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactsMainActivity extends VaultBaseActivity implements VaultListListener, RenlaTecDialogListener {

    private static final String TAG = "ContactsMainActivity";
    private RecyclerView mRecyclerView;
    private List<ContactItem> mContactsItems;
    private AnalyticsManager mAnalyticsManager;

    private ContactsViewModel mContactsViewModel;
    /**
     * Kept in fields together with getContactsLiveData so the loader handler in initView can
     * detach and reattach the same observer on the same LiveData.
     */
    private Observer<List<ContactEntity>> mContactObserver;
    private LiveData<List<ContactEntity>> getContactsLiveData;
    /**
     * Set when back is pressed during a running task. While it is true, a loader HIDE state
     * dismisses the keep_running_task dialog.
     */
    private boolean mIsStopRunningInBackgroundDialogDisplayed;

    /**
     * VCF files from the latest share, held until the share returns in onActivityResult or a newer
     * share replaces them.
     */
    private ArrayList<File> tempFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_main_layout);

        mContactsViewModel = ViewModelProviders.of((this)).get(ContactsViewModel.class);
        mAnalyticsManager = AnalyticsManager.getInstance();

        mWelcomeCardsHelper = new ContactsWelcomeCards();
        // initView is skipped after a restart, and also when welcome cards are shown instead of
        // the list.
        if (!mActivityHasBeenRestarted && !mWelcomeCardsHelper.showWelcomeCardsIfNeeded(this)) {
            initView();
        }

        // Paid feature 0 gates adding a contact: addNewContactsAllowed must pass before
        // callOnFloatingButtonClick runs.
        initAddItemPaidFeature(0, () -> getString(R.string.vault_limited_feature_dialog_desc_prefix),
                () -> getString(R.string.myvault_contacts_max_reached_desc, VaultPaidFeatureParams.getMaxContacts()),
                args -> callOnFloatingButtonClick(),
                plan -> addNewContactsAllowed());
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The listener is attached whenever the popup fragment attaches. This covers a popup
        // recreated by the system as well as one opened by exportContacts.
        if (fragment instanceof ContactsAccountsPopup) {
            ContactsAccountsPopup popup = (ContactsAccountsPopup) fragment;
            popup.initListener(new ContactsAccountsPopup.ContactsAccountsPopupListener() {
                @Override
                public void onExportBtnClicked(VaultAccount account) {
                    // Selection mode ends once the export LiveData emits, whatever the value.
                    mContactsViewModel.exportContactsToPhone(account, getAllSelectedEntities()).observe(ContactsMainActivity.this, completed -> {
                        hideSelectionView();
                    });
                }
            });
        }
    }

    @Override
    protected void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mContactsViewModel.getCommonStreams());

        VaultViewHelper.getInstance().createToolbarWithBackButton(this);
        mCommonViews.getToolbar().setTitle(R.string.myvault_contacts_main_screen_title);

        setBackPressHidesSelction(true);

        initZeroStateView(R.layout.contacts_zero_state);
        mRecyclerView = findViewById(R.id.list);

        initMenu();

        initSearchView(R.string.myvault_contacts_search_hint);

        initBottomBar(R.layout.vault_contacts_main_bottom_bar);

        // The loader stays up until the first list reaches updateList, which hides it.
        VaultViewHelper.getInstance().displayLoader(this, getString(R.string.myvault_loading, getString(R.string.myvault_contacts)));

        getContacts();

        // DISPLAY detaches the contacts observer so list updates are held back during a task, and
        // shows per-item progress out of loader.getTotalItems(). HIDE reattaches the observer, and
        // LiveData then delivers the latest list, if it holds one, to updateList.
        mContactsViewModel.observeLoader().observe(this, loader -> {
            if (loader.getState() == Loader.LoaderState.DISPLAY) {
                VaultViewHelper.getInstance().displayLoader(ContactsMainActivity.this, loader.getMsg());
                if (getContactsLiveData != null && mContactObserver != null) {
                    getContactsLiveData.removeObserver(mContactObserver);
                }
                loader.getCurrentItemLiveData().observe(ContactsMainActivity.this,
                        position -> VaultViewHelper.getInstance().displayProgress(ContactsMainActivity.this, position, loader.getTotalItems()));
            } else if (loader.getState() == Loader.LoaderState.HIDE) {
                if (getContactsLiveData != null && mContactObserver != null) {
                    getContactsLiveData.observe(ContactsMainActivity.this, mContactObserver);
                }
                // Closes the keep_running_task dialog once the task ends, but only if a back press
                // showed it.
                if (mIsStopRunningInBackgroundDialogDisplayed) {
                    RenlaTecUiUtils.dismissDialogFragment(ContactsMainActivity.this, "keep_running_task");
                }
            }
        });
    }

    private void updateList(List<ContactEntity> contactEntities) {

        VaultViewHelper.getInstance().hideLoader(this);

        // An empty list gives an empty item list, shows the zero-state view and leaves selection
        // mode. A non-empty one rebuilds the items through the view model and refreshes the
        // selection view if it was open. Search is enabled only when there are contacts.
        if (contactEntities.isEmpty()) {
            mContactsItems = new ArrayList<>();
            mZeroStateView.setVisibility(View.VISIBLE);

            if (mShowSelectionView) {
                hideSelectionView();
            }
        } else {
            mContactsItems = mContactsViewModel.buildContactItems(contactEntities);

            if (mShowSelectionView) {
                showSelectionView();
            }

            mZeroStateView.setVisibility(View.GONE);
        }
        mCommonViews.getToolbar().setSearchEnabled(!contactEntities.isEmpty());

        initAdapter();

    }

    private void initAdapter() {
        // mContactsItems stays null until the first list arrives, and mRecyclerView stays null
        // until initView runs.
        if (mContactsItems != null && mRecyclerView != null) {
            // An existing adapter is updated in place rather than replaced.
            if (mAdapter != null) {
                mAdapter.updateList(mContactsItems);
            } else {
                mAdapter = new ContactsListAdapter(ContactsMainActivity.this, mContactsItems, ContactsMainActivity.this);
            }
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(ContactsMainActivity.this));
            mRecyclerView.setItemAnimator(null);
        }
    }

    private void getContacts() {
        // Skipped after a restart. In that case neither field is set, and the loader handler's
        // null checks skip its detach and reattach steps.
        if (!mActivityHasBeenRestarted) {
            mContactObserver = contactEntities -> {
                updateList(contactEntities);
            };
            getContactsLiveData = mContactsViewModel.getContactsMainScreen(this);
            getContactsLiveData.observe(ContactsMainActivity.this, mContactObserver);
        }
    }

    private void initMenu() {
        ArrayList<VaultMenuItem> menuList = new ArrayList<>();

        menuList.add(new VaultMenuItem(R.drawable.ic_create_new_contact, R.string.myvault_contacts_menu_add_new));
        menuList.add(new VaultMenuItem(R.drawable.ic_import_address_book, R.string.myvault_contacts_menu_import_contacts));

        initFloatingButton(menuList, new VaultFloatingButton.FloatingBtnClickListener() {
            @Override
            public void onClick(int position) {
                // Position 0 opens the add-contact screen and 1 opens the import screen. Any other
                // position goes through the paid-feature 0 check, whose success callback calls
                // callOnFloatingButtonClick.
                switch (position) {
                    case 0:
                        displayNewContactsScreen();
                        break;
                    case 1:
                        displayImportScreen();
                        break;
                    default:
                        Bundle args = new Bundle();
                        args = VaultAnalyticsUtils.addContactsPaidFeatureAnalytics(args);
                        usePaidFeature(0, args);
                }
            }
        });
    }

    /**
     * Unlike the import screen's check, this one counts no pending batch; it only asks whether one
     * more contact fits. Example: with maxContacts 50, 49 stored contacts pass and 50 fail. A
     * maximum of -1 means no limit.
     */
    private boolean addNewContactsAllowed() {
        int maxContacts = VaultPaidFeatureParams.getMaxContacts();
        int currentAmount = VaultPaidFeatureDBHelper.getContactsCount().getValue();

        MPRLog.d(TAG, "isAddNewItemAllowed: max=" + maxContacts + " current=" + currentAmount);

        // -1 means there is no limit
        if (maxContacts == -1) {
            return true;
        }

        if (currentAmount >= maxContacts) {
            return false;
        }

        return true;
    }

    @Override
    protected void initBottomBar(int resLayoutID) {
        super.initBottomBar(resLayoutID);

        View deleteButton = findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation appears only when there is a selection. onDialogResult deletes
                // the selection when the delete_confirmation tag returns result 0.
                if (!mSelectedItems.isEmpty()) {
                    VaultViewHelper.getInstance().displayDeleteDialog(ContactsMainActivity.this, getString(R.string.myvault_contacts_delete_contacts),
                            getString(R.string.myvault_contacts_delete_confirmation), new String[]{getString(R.string.myvault_contacts_delete_btn),
                                    getString(R.string.myvault_contacts_keep_btn)});
                }
            }
        });

        View shareBtn = findViewById(R.id.btnShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContacts();
            }
        });

        View exportBtn = findViewById(R.id.btnExport);
        exportBtn.setOnClickListener(v -> {
            // Without the permission a prompt is shown. A grant with REQUEST_CODE_CONTACTS then calls
            // exportContacts from onRequestPermissionsResult.
            if (!mSelectedItems.isEmpty() && VaultPermissionsManager.getInstance().checkContactsPermissionAndDisplayTutorial(this, false)) {
                exportContacts();
            }
        });
    }

    public void exportContacts() {
        // The popup lists the view model's contact accounts, and its export callback is wired in
        // onAttachFragment.
        RenlaTecUiUtils.showDialogWithTransition(this, ContactsAccountsPopup.newInstance(mContactsViewModel.getContactAccounts()), "");
    }

    public void shareContacts() {
        if (!mSelectedItems.isEmpty()) {
            mContactsViewModel.createTempVcfFiles(getAllSelectedEntities()).observe(this, createdFiles -> {
                // Files stay in tempFiles until the share returns with REQUEST_CODE_SHARE_FILE, which
                // deletes them. The selection closes whether or not files were created.
                if (createdFiles != null) {
                    // Files a previous share still holds are deleted before the reference is
                    // replaced, so they are not left behind.
                    if (tempFiles != null) {
                        mContactsViewModel.deleteFilesAfterShare(tempFiles);
                    }
                    tempFiles = createdFiles;
                    VaultViewHelper.getInstance().shareFiles(ContactsMainActivity.this, tempFiles);
                    mAnalyticsManager.logEvent(VaultAnalyticsUtils.SHARE_CONTACT);
                }
                hideSelectionView();
            });
        }
    }

    public void deleteSelectedContacts(){
        // Selection mode closes when the delete LiveData emits.
        mContactsViewModel.deleteContacts(getAllSelectedEntities()).observe(this, triggered -> {
            hideSelectionView();
        });
    }

    private void displayNewContactsScreen() {
        Intent intent = new Intent(this, ContactsAddNewActivity.class);
        startActivity(intent);
    }

    private void displayImportScreen() {
        Intent intent = new Intent(this, ContactsImportActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLongClick(VaultListItem item, int position) {
        // A long press enters selection mode first and then passes the pressed item to
        // updateSelection.
        showSelectionView();
        updateSelection(item, position);
    }

    @Override
    public void onClick(VaultListItem item, int position) {
        // In selection mode a tap changes the selection; otherwise it opens the contact's view
        // screen by its id.
        if (mShowSelectionView) {
            updateSelection(item, position);
        } else {
            ContactItem contactItem = (ContactItem) item;
            ContactEntity contactEntity = contactItem.getContactEntity();

            Intent intent = new Intent(this, ContactsViewActivity.class);
            intent.putExtra("contact_id", contactEntity.getId());
            // CLEAR_TOP with SINGLE_TOP reuses a ContactsViewActivity already in the task,
            // clearing what sits above it, instead of stacking another instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
    }

    private void showSelectionView() {
        showSelectionView(new ItemSelectionListener() {
            @Override
            public void selectAllItems() {
                onSelectAllItemsButtonClicked();
            }

            @Override
            public void clearItemSelection() {
                onClearSelectionButtonClicked();
            }
        });
    }

    private List<ContactEntity> getAllSelectedEntities() {
        // The cast holds because in this class mAdapter is only assigned a ContactsListAdapter.
        List<ContactEntity> selectedEntities = ((ContactsListAdapter) mAdapter).getAllSelectedEntities(contactItem -> contactItem.getContactEntity());
        return selectedEntities;
    }

    @Override
    public void onDialogResult(String tag, int result, Bundle args) {
        super.onDialogResult(tag, result, args);

        if (tag.equals("delete_confirmation")) {
            if (result == 0) {
                deleteSelectedContacts();
            }
        } else if (tag.equals("keep_running_task")) {
            // Result 0 lets the task keep running and leaves the screen. Any other result stops
            // the task and leaves selection mode. Cancelling the dialog also resumes the task,
            // through onDialogCancel.
            if (result == 0) {
                mContactsViewModel.resumeTask();
                finish();
            } else {
                mContactsViewModel.stopRunningTask();
                hideSelectionView();
            }
        } else if (tag.equals("permission")) {
            VaultPermissionsManager.getInstance().requestPermission(this, VaultPermissionsManager.Permission.CONTACTS);
        }
    }

    @Override
    public void onDialogCancel(String tag, Bundle args) {
        if (tag.equals("keep_running_task")) {
            mContactsViewModel.resumeTask();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (VaultPermissionsManager.getInstance().handleRequestPermissionResult(this, requestCode)) {
            if (requestCode == VaultPermissionsManager.REQUEST_CODE_CONTACTS) {
                exportContacts();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Files are deleted and selection closed whatever resultCode the share returns.
        if (requestCode == VaultViewHelper.REQUEST_CODE_SHARE_FILE){
            mContactsViewModel.deleteFilesAfterShare(tempFiles);
            tempFiles = null;
            hideSelectionView();
        }
    }

    @Override
    public void onBackPressed() {
        // With no running task, the contact count is reported first if
        // checkIfLastVisitTimeHasPassed allows, then the default back handling runs. Otherwise the
        // view model's dialog is showing, and the flag lets the loader's HIDE state dismiss it
        // later.
        if (!mContactsViewModel.checkRunningTaskAndDisplayDialog(this)) {
            if (mContactsViewModel.checkIfLastVisitTimeHasPassed()){
                mContactsViewModel.reportAmountOfContacts();
            }
            super.onBackPressed();
        } else {
            mIsStopRunningInBackgroundDialogDisplayed = true;
        }
    }
}
