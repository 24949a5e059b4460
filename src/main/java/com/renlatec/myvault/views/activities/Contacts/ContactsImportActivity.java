/*
 * Lets the user pick phone contacts and move them into the vault. onCreate shows a one-time
 * tutorial and builds the toolbar, search and hide button in initView. importContacts then loads
 * the phone's contacts into a ContactsListAdapter once the contacts permission check passes.
 * Selecting one contact or all of them goes through the paid-feature checks registered in
 * initSubscription, which compare the stored contact count plus the pending selection against the
 * plan limit. The hide button either asks whether to delete the originals or reuses the saved
 * answer, then hands the selected entities to the view model and closes the screen.
 */
package com.renlatec.myvault.views.activities.Contacts;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultListListener;
import com.renlatec.myvault.managers.VaultPermissionsManager;
import com.renlatec.myvault.models.ContactItem;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.models.VaultPaidFeatureParams;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.ContactsViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.Contacts.ContactsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactsImportActivity extends VaultBaseActivity implements VaultListListener, RenlaTecDialogListener {

    private static final String TAG = "ContactsImportActivity";

    private ContactsViewModel mContactsViewModel;
    /**
     * Rebuilt from scratch on every emission of the import LiveData and stays null until the first
     * one arrives.
     */
    private ArrayList<ContactItem> mContacts;
    private RecyclerView mRecyclerView;

    /**
     * Visible only while at least one item is selected, as set by updateHideButtonVisibility.
     */
    private View mHideContactsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contacts_import);

        mContactsViewModel = ViewModelProviders.of((this)).get(ContactsViewModel.class);

        displayTutorial();

        initView();
        initSubscription();
    }

    private void initSubscription() {
        // Feature 1 gates selecting a single contact. Its check counts the current selection plus
        // the one being added, and on success the callback reads back the index that onClick
        // stored under ARG_SELECTED_INDEX and selects that item.
        initAddItemPaidFeature(1, () -> getString(R.string.vault_limited_feature_dialog_desc_prefix),
                () -> getString(R.string.myvault_contacts_max_reached_desc, VaultPaidFeatureParams.getMaxContacts()),
                args -> {
                    int selectedIndex = args.getInt("ARG_SELECTED_INDEX");
                    VaultListItem item = mAdapter.getItemAt(selectedIndex);
                    onContactSelected(item, selectedIndex);
                },
                plan -> isSelectContactsAllowed(mSelectedItems.size() + 1));

        // Feature 2 gates select-all. Its check adds the adapter's getSelectAllAddedAmount to the
        // current selection size, and the callback selects everything and refreshes the hide
        // button.
        initAddItemPaidFeature(2, () -> getString(R.string.vault_limited_feature_dialog_desc_prefix),
                () -> getString(R.string.myvault_contacts_max_reached_desc, VaultPaidFeatureParams.getMaxContacts()),
                args -> {
                    onSelectAllItemsButtonClicked();
                    updateHideButtonVisibility();
                },
                plan -> isSelectContactsAllowed(mSelectedItems.size() + mAdapter.getSelectAllAddedAmount()));
    }

    private void displayTutorial() {
        // The flag is cleared as soon as the dialog is shown, so the tutorial appears only the
        // first time this screen opens.
        if (VaultPrefs.getInstance().CONTACTS_SHOW_TUTORIAL.get()) {
            VaultViewHelper.getInstance().displayTutorialDialog(this, getString(R.string.myvault_contacts_tutorial));
            VaultPrefs.getInstance().CONTACTS_SHOW_TUTORIAL.set(false);
        }
    }

    private void importContacts() {
        // Skipped after the activity has been restarted, and the loader is only shown once the
        // permission check passes.
        if (!mActivityHasBeenRestarted) {
            if (VaultPermissionsManager.getInstance().checkContactsPermissionAndDisplayTutorial(this, false)) {
                VaultViewHelper.getInstance().displayLoader(this);

                // Each emission wraps every ContactEntity in a new ContactItem and creates a new
                // adapter rather than updating the old one. Search is enabled and the loader
                // hidden only after the data arrives.
                mContactsViewModel.importPhoneContacts().observe(this, contactEntities -> {
                    mContacts = new ArrayList<>();
                    for (ContactEntity contactEntity : contactEntities) {
                        ContactItem item = new ContactItem();
                        item.setContactEntity(contactEntity);
                        mContacts.add(item);
                    }

                    mAdapter = new ContactsListAdapter(ContactsImportActivity.this, mContacts, ContactsImportActivity.this);
                    showSelectionView();
                    mCommonViews.getToolbar().setSearchEnabled(true);
                    mRecyclerView.setAdapter(mAdapter);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(ContactsImportActivity.this));
                    // A null animator stops RecyclerView from animating item changes when
                    // selections toggle.
                    mRecyclerView.setItemAnimator(null);

                    VaultViewHelper.getInstance().hideLoader(ContactsImportActivity.this);

                });
            }
        }
    }

    @Override
    protected void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mContactsViewModel.getCommonStreams());

        VaultViewHelper.getInstance().createToolbarWithBackButton(this);
        mCommonViews.getToolbar().setTitle(R.string.myvault_contacts_import_screen_title);

        // The selection view is set up here and again in importContacts after the adapter is
        // created.
        showSelectionView();

        initSearchView(R.string.myvault_contacts_search_hint);

        mHideContactsBtn = findViewById(R.id.hideContactsBtn);
        mHideContactsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideContacts();
            }
        });
        VaultViewHelper.getInstance().initBottomButton(mHideContactsBtn, getString(R.string.myvault_contacts_import_contacts_button), R.drawable.ic_hide);

        mRecyclerView = findViewById(R.id.contactList);

        // Loading starts last, after mRecyclerView is bound, because the import callback sets the
        // adapter on it.
        importContacts();

    }

    private void hideContacts() {
        // While this preference is true, the user is asked, and onDialogResult acts on the answer
        // under the tag delete_from_phone_confirmation. Otherwise the saved
        // CONTACTS_DELETE_ORIGINAL choice is applied at once and the screen closes.
        if (VaultPrefs.getInstance().CONTACTS_DISPLAY_DELETE_ORIGINAL_DIALOG.get()) {
            VaultViewHelper.getInstance().displayDeleteOrigianlDialog(this, getString(R.string.myvault_contacts_delete_contacts),
                    getString(R.string.myvault_contacts_delete_original), new String[]{
                            getString(R.string.myvault_contacts_hide_and_delete_original),
                            getString(R.string.myvault_dont_delete_original)});
        } else {
            if (VaultPrefs.getInstance().CONTACTS_DELETE_ORIGINAL.get()) {
                hideAndDeleteOriginalContacts();
            } else {
                hideAndKeepOriginalContacts();
            }
            finish();
        }
    }

    /**
     * Returns whether adding selectedAmount contacts stays within the plan limit. Example: with
     * maxContacts 50 and 48 stored contacts, selectedAmount 2 passes (48 + 2 = 50) but 3 fails (51
     * > 50). A maximum of -1 allows any amount.
     */
    private boolean isSelectContactsAllowed(int selectedAmount) {
        int maxContacts = VaultPaidFeatureParams.getMaxContacts();
        int currentAmount = VaultPaidFeatureDBHelper.getContactsCount().getValue();

        MPRLog.d(TAG, "ContactsImportActivity: isSelectContactAllowed: maxContacts=" + maxContacts + " current=" +
                currentAmount + " selectedAmount=" + selectedAmount);

        // -1 means there is no limit
        if (maxContacts == -1) {
            return true;
        }

        if (currentAmount + selectedAmount > maxContacts) {
            return false;
        }

        return true;
    }

    /**
     * Both hide methods pass the same selected entities, and only the boolean differs: true here,
     * false in hideAndKeepOriginalContacts.
     */
    private void hideAndDeleteOriginalContacts() {

        mContactsViewModel.importPhoneContactsFullDetails(getAllSelectedEntities(), true);
    }

    private void hideAndKeepOriginalContacts() {

        mContactsViewModel.importPhoneContactsFullDetails(getAllSelectedEntities(), false);
    }

    private List<ContactEntity> getAllSelectedEntities() {
        // The adapter maps each selected item to its ContactEntity. The cast holds because in this
        // class mAdapter is only assigned a ContactsListAdapter.
        List<ContactEntity> selectedEntities = ((ContactsListAdapter) mAdapter).getAllSelectedEntities(contactItem -> contactItem.getContactEntity());
        return selectedEntities;
    }

    @Override
    public void onClick(VaultListItem item, int position) {
        // An already selected item goes straight to onContactSelected. Only adding a contact
        // passes the paid-feature 1 limit check, whose callback reselects this position through
        // the stored index.
        if (item.isSelected()) {
            onContactSelected(item, position);
        } else {
            Bundle args = new Bundle();
            args.putInt("ARG_SELECTED_INDEX", position);
            VaultAnalyticsUtils.addContactsPaidFeatureAnalytics(args);
            usePaidFeature(1, args);
        }
    }

    private void onContactSelected(VaultListItem item, int position) {
        updateSelection(item, position);
        updateHideButtonVisibility();
    }

    @Override
    public void onLongClick(VaultListItem item, int position) {

    }

    private void showSelectionView() {
        showSelectionView(new ItemSelectionListener() {
            @Override
            public void selectAllItems() {
                Bundle args = new Bundle();
                args = VaultAnalyticsUtils.addContactsPaidFeatureAnalytics(args);

                usePaidFeature(2, args);
            }

            @Override
            public void clearItemSelection() {
                onClearSelectionButtonClicked();
                updateHideButtonVisibility();
            }
        });
    }

    private void updateHideButtonVisibility() {
        if (!mSelectedItems.isEmpty()) {
            mHideContactsBtn.setVisibility(View.VISIBLE);
        } else {
            mHideContactsBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogResult(String tag, int result, Bundle args) {
        super.onDialogResult(tag, result, args);

        // Ticking the dialog checkbox stops the dialog from showing again. The chosen result is
        // saved in CONTACTS_DELETE_ORIGINAL for hideContacts to reuse. Result 0 deletes the
        // originals and 1 keeps them. Any other result runs neither, but the screen still reports
        // and finishes.
        if (tag.equals("delete_from_phone_confirmation")) {
            boolean isCheckboxChecked = args.getBoolean("EXTRA_CHECKBOX_RESULT");
            VaultPrefs.getInstance().CONTACTS_DISPLAY_DELETE_ORIGINAL_DIALOG.set(!isCheckboxChecked);

            if (result == 0) {
                hideAndDeleteOriginalContacts();
                VaultPrefs.getInstance().CONTACTS_DELETE_ORIGINAL.set(true);
            } else if (result == 1) {
                hideAndKeepOriginalContacts();
                VaultPrefs.getInstance().CONTACTS_DELETE_ORIGINAL.set(false);
            }

            mContactsViewModel.reportImportContacts(mSelectedItems.size());
            finish();
        } else if (tag.equalsIgnoreCase("permission")) {
            VaultPermissionsManager.getInstance().requestPermission(this, VaultPermissionsManager.Permission.CONTACTS);
        }
    }

    @Override
    public void onDialogCancel(String tag, Bundle args) {
        if (tag.equalsIgnoreCase("permission")) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (VaultPermissionsManager.getInstance().handleRequestPermissionResult(this, requestCode)) {
            // Only REQUEST_CODE_CONTACTS reruns the import after a grant.
            if (requestCode == VaultPermissionsManager.REQUEST_CODE_CONTACTS) {
                importContacts();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first. Afterwards, if the view model reports a running task
        // through its dialog check, that task is stopped.
        super.onBackPressed();

        if (mContactsViewModel.checkRunningTaskAndDisplayDialog(this)) {
            mContactsViewModel.stopRunningTask();
        }
    }

}
