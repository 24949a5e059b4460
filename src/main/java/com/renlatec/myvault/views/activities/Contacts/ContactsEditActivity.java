/*
 * Screen for editing an existing contact, opened with its row id under EXTRA_CONTACT_ID; without
 * that id it finishes at once. It loads the contact through the view model's LiveData. From the
 * contact it builds both the list that VaultEditFieldsAdapter edits and a baseline copy.
 * updateContact passes the edits and mContact to the view model, saves mContact, shows the outcome
 * and finishes after a delay; if nothing changed, it finishes directly. Back, the discard dialog
 * and custom-field results follow the same flow as the add screen.
 */
package com.renlatec.myvault.views.activities.Contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.resource.StringModel;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultItemClickListener;
import com.renlatec.myvault.models.VaultField;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.utils.VaultUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.ContactsViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.VaultEditFieldsAdapter;
import com.renlatec.myvault.views.adapters.VaultFieldsAdapter;

import java.util.ArrayList;
import com.renlatec.myvault.views.activities.VaultNewFieldsActivity;

public class ContactsEditActivity extends VaultBaseActivity implements RenlaTecDialogListener {

    /**
     * Intent key for the row id; onCreate reads a missing value as -1.
     */
    public final static String EXTRA_CONTACT_ID = "contact_id";
    private RecyclerView mRecyclerView;
    private ArrayList<VaultField> mFields, mOriginalFields;
    /**
     * Declared as VaultFieldsAdapter but assigned only a VaultEditFieldsAdapter, built in
     * getContact.
     */
    private VaultFieldsAdapter mVaultEditFieldsAdapter;
    private ContactsViewModel mContactsViewModel;
    private ContactEntity mContact;
    private long mContactID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_add_new);
        // Only -1 counts as missing; any other id, including 0, goes on to load.
        mContactID = getIntent().getLongExtra(EXTRA_CONTACT_ID, -1);
        if (mContactID != -1) {
            mContactsViewModel = ViewModelProviders.of(this).get(ContactsViewModel.class);
            initView();
        } else
            finish();
    }


    @Override
    protected void initView() {

        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mContactsViewModel.getCommonStreams());

        initToolbar();

        mRecyclerView = (RecyclerView) findViewById(R.id.fields);
        getContact();

        findViewById(R.id.addNewFieldBtn).setOnClickListener((v) -> {
            VaultViewHelper.getInstance().openCustomFieldScreen(this, mContactsViewModel.getContactsValidator());
        });
    }

    private void getContact() {
        // The load runs only while the inherited mActivityHasBeenRestarted flag is false.
        if (!mActivityHasBeenRestarted) {
            mContactsViewModel.getContact(mContactID).observe(this, new Observer<ContactEntity>() {
                @Override
                public void onChanged(ContactEntity contactEntity) {
                    // A null emission is ignored and leaves the screen as it was.
                    if (contactEntity != null) {
                        mContact = contactEntity;
                        mOriginalFields = mContactsViewModel.getContactAllFields(mContact);
                        // A separate call from the baseline above, so edits through the adapter
                        // cannot change what userChangedOriginalContact compares against.
                        mFields = mContactsViewModel.getContactAllFields(mContact);
                        mVaultEditFieldsAdapter = new VaultEditFieldsAdapter(ContactsEditActivity.this, mFields, new VaultItemClickListener() {
                            @Override
                            public void onDeleteBtnClicked(int fieldPosition) {
                                VaultViewHelper.getInstance().deleteField(mVaultEditFieldsAdapter, mFields, fieldPosition);
                            }

                            @Override
                            public void onKeyboardActionDone() {
                                updateContact();
                            }

                            @Override
                            public void afterTextChanged() {
                            }
                        });

                        mRecyclerView.setAdapter(mVaultEditFieldsAdapter);
                        LinearLayoutManager manager = new LinearLayoutManager(ContactsEditActivity.this);
                        // Rows are laid out from the bottom, so the last field stays in view.
                        manager.setStackFromEnd(true);
                        mRecyclerView.setLayoutManager(manager);
                    }
                }
            });
        }
    }

    private void initToolbar() {
        RenlaTecToolbar toolbar = (RenlaTecToolbar) findViewById(R.id.renlatec_toolbar);
        View v = LayoutInflater.from(this).inflate(R.layout.renlatec_toolbar_save_edit_button, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateContact();
                RenlaTecUiUtils.hideKeyboard(v);
            }
        });
        toolbar.setCustomView(v);
        toolbar.setBackIcon();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    private void updateContact() {
        // If the fields are unchanged, the database is skipped and the screen closes at once.
        if (mContactsViewModel.userChangedOriginalContact(mOriginalFields, mFields)) {
            // Called with mContact and the edited list before mContact is passed to updateContact
            // below, so any change it makes to the entity is what gets saved.
            mContactsViewModel.updateContactFields(this, mContact, mFields);
            mContactsViewModel.updateContact(mContact).observe(this, (updated) -> {
                // True means the update succeeded; the outcome only changes which message is
                // shown.
                if (updated) {
                    mCommonViews.getModalDialogHandler().handleData(new StringModel(getString(R.string.myvault_contacts_successfully_update_contact)));
                } else
                    mCommonViews.getModalDialogHandler().handleData(new StringModel(getString(R.string.myvault_contacts_failed_to_update_contact)));

                // Outside the if/else, so the screen closes after
                // VaultUtils.DELAY_TIME_BEFORE_FINISH whether or not the update worked.
                UiHandler.get().postDelayed(() -> finish(), VaultUtils.DELAY_TIME_BEFORE_FINISH);
            });
        } else
            finish();
    }

    @Override
    public void onBackPressed() {
        // With edits present, Back opens the discard dialog and its choice arrives in
        // onDialogResult; otherwise Back leaves normally.
        if (mContactsViewModel.userChangedOriginalContact(mOriginalFields, mFields)) {
            VaultViewHelper.getInstance().displayDiscardChangesDialog(this, getString(R.string.myvault_contacts_edit_save_disacrd_popup_title));
        } else
            super.onBackPressed();
    }

    @Override
    public void onDialogResult(String requestKey, int button, Bundle extras) {
        // The base class receives every dialog result first; only "discard_changes" is handled
        // here.
        super.onDialogResult(requestKey, button, extras);
        if (requestKey.equals("discard_changes")) {
            // Button 0 starts the update, which closes the screen itself once done. Any other
            // button closes the screen at once.
            if (button == 0) {
                updateContact();
            } else
                finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the custom field screen
        if (requestCode == VaultNewFieldsActivity.REQUEST_CODE_ADD_NEW_FIELDS && data != null) {
            // Missing extras come through as null and are handed to addNewFields as they are.
            String fieldName = data.getStringExtra("field_name");
            String value = data.getStringExtra("field_value");
            VaultViewHelper.getInstance().addNewFields(mVaultEditFieldsAdapter, mFields, fieldName, value);
        }
    }

    @Override
    public void onDialogCancel(String requestKey, Bundle extras) {
    }
}
