/*
 * Screen for entering a new contact as a list of editable fields. Default fields from
 * ContactsViewModel fill both the list the adapter edits and a baseline.
 * userChangedOriginalContact compares the two to decide whether saving or Back needs to do
 * anything. Saving builds a ContactEntity, inserts it, shows the outcome through the modal dialog
 * handler and, after a delay, opens ContactsViewActivity or just finishes. Custom fields arrive
 * through onActivityResult, and the discard dialog's answer arrives through onDialogResult.
 */
package com.renlatec.myvault.views.activities.Contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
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
import com.renlatec.myvault.utils.ContactUtils;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.utils.VaultUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.ContactsViewModel;
import com.renlatec.myvault.views.adapters.VaultFieldsAdapter;

import java.util.ArrayList;
import com.renlatec.myvault.views.activities.VaultNewFieldsActivity;

public class ContactsAddNewActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener {

    private RecyclerView mRecyclerView;
    private ArrayList<VaultField> mFields, mOriginalFields;
    private VaultFieldsAdapter mVaultFieldsAdapter;
    private ContactsViewModel mContactsViewModel;
    private CommonViews mCommonViews;
    /**
     * Set when an insert starts and never cleared, so the toolbar button, the keyboard Done action
     * and the discard dialog cannot start a second insert.
     */
    private boolean mIsSaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_add_new);
        mContactsViewModel = ViewModelProviders.of(this).get(ContactsViewModel.class);
        initView();
    }

    private void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mContactsViewModel.getCommonStreams());

        initToolbar();

        findViewById(R.id.addNewFieldBtn).setOnClickListener((v) -> {
            // The field built on that screen comes back through onActivityResult, which passes it
            // to addNewFields together with the adapter and mFields.
            VaultViewHelper.getInstance().openCustomFieldScreen(this, mContactsViewModel.getContactsValidator());
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.fields);
        mFields = mContactsViewModel.getContactDefaultFields();
        // A second call rather than a shared reference, so edits made through the adapter to
        // mFields do not also change this baseline.
        mOriginalFields = mContactsViewModel.getContactDefaultFields();

        mVaultFieldsAdapter = new VaultFieldsAdapter(this, mFields, new VaultItemClickListener() {
            @Override
            public void onDeleteBtnClicked(int fieldPosition) {
                VaultViewHelper.getInstance().deleteField(mVaultFieldsAdapter, mFields, fieldPosition);
            }

            @Override
            public void onKeyboardActionDone() {
                saveContact();
            }

            @Override
            public void afterTextChanged() {

            }
        });
        mVaultFieldsAdapter.notifyDataSetChanged();

        mRecyclerView.setAdapter(mVaultFieldsAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Stacking from the end lays the rows out from the bottom, keeping the last field in view.
        manager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(manager);
    }


    private void initToolbar() {
        RenlaTecToolbar toolbar = (RenlaTecToolbar) findViewById(R.id.renlatec_toolbar);
        View v =
                LayoutInflater.from(this).inflate(R.layout.renlatec_toolbar_save_edit_button, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContact();
                RenlaTecUiUtils.hideKeyboard(v);
            }
        });
        toolbar.setBackIcon();
        toolbar.setCustomView(v);
        toolbar.setBackIcon();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    private void saveContact() {
        if (mIsSaving) {
            return;
        }
        // If the fields still match the defaults, the screen just closes without inserting
        // anything.
        if (mContactsViewModel.userChangedOriginalContact(mOriginalFields, mFields)) {
            mIsSaving = true;
            ContactEntity contact = mContactsViewModel.buildContactFromFields(this, mFields);
            // The new id arrives through an observer. An id above zero counts as success; zero or
            // a negative id is reported as a failure. Both branches wait
            // VaultUtils.DELAY_TIME_BEFORE_FINISH before leaving, so the message can be read.
            mContactsViewModel.insertContact(contact).observe(this, (id) -> {
                // Taken from the entity built above, so both the success and the failure message
                // name the contact the user entered.
                String displayName = ContactUtils.getContactDisplayName(contact).getWrappedString();
                if (id > 0) {
                    mCommonViews.getModalDialogHandler().handleData(new StringModel(getString(R.string.myvault_contacts_successfully_save_contact, displayName)));
                    AnalyticsManager.getInstance().logEvent(VaultAnalyticsUtils.ADD_CONTACT);
                    UiHandler.get().postDelayed(() -> {
                        Intent intent = new Intent(this, ContactsViewActivity.class);
                        // The new row id goes under "contact_id", the same key
                        // ContactsEditActivity reads as EXTRA_CONTACT_ID.
                        intent.putExtra("contact_id", id);
                        startActivity(intent);
                        // Finishing after starting the view screen drops this form, so Back from
                        // the new contact does not return to it.
                        finish();
                    }, VaultUtils.DELAY_TIME_BEFORE_FINISH);

                } else {
                    mCommonViews.getModalDialogHandler().handleData(new StringModel(getString(R.string.myvault_contacts_failed_to_save_contact, displayName)));
                    UiHandler.get().postDelayed(() -> finish(), VaultUtils.DELAY_TIME_BEFORE_FINISH);

                }
            });
        } else
            finish();

    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, Back opens the discard-changes dialog instead of leaving; its answer
        // comes back to onDialogResult under "discard_changes".
        if (mContactsViewModel.userChangedOriginalContact(mOriginalFields, mFields)) {
            VaultViewHelper.getInstance().displayDiscardChangesDialog(this, getString(R.string.myvault_contacts_add_save_disacrd_popup_title));
        } else {
            RenlaTecUiUtils.hideKeyboard(this);
            super.onBackPressed();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the custom field screen
        if (requestCode == VaultNewFieldsActivity.REQUEST_CODE_ADD_NEW_FIELDS && data != null) {
            // getStringExtra gives null for a missing extra, and such nulls are passed on to
            // addNewFields unchanged.
            String fieldName = data.getStringExtra("field_name");
            String value = data.getStringExtra("field_value");
            VaultViewHelper.getInstance().addNewFields(mVaultFieldsAdapter, mFields, fieldName, value);
        }
    }

    @Override
    public void onDialogResult(String requestKey, int button, Bundle extras) {
        if (requestKey.equals("discard_changes")) {
            // Button 0 saves, which closes the screen by itself, either at once when nothing
            // changed or after the result message. Any other button drops the edits by finishing.
            if (button == 0) {
                saveContact();
            } else
                finish();
        }
    }

    @Override
    public void onDialogCancel(String requestKey, Bundle extras) {

    }
}
