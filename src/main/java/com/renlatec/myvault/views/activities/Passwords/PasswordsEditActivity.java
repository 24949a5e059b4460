/*
 * Edits a stored password whose id arrives in the "password_id" extra, and closes at once when the
 * extra is missing. The entity is loaded through PasswordsViewModel, and two field lists are built
 * from it: one kept as the baseline and one bound to VaultEditFieldsAdapter for editing. On save
 * the edited fields are written into the same entity, and the database update runs only when they
 * differ from the baseline. Save can start from the toolbar button, the keyboard done action or
 * the discard dialog, and either outcome shows a message and then finishes after a delay.
 * mCommonViews and mActivityHasBeenRestarted come from VaultBaseActivity.
 */
package com.renlatec.myvault.views.activities.Passwords;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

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
import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.utils.VaultUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.PasswordsViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.VaultEditFieldsAdapter;
import com.renlatec.myvault.views.adapters.VaultFieldsAdapter;

import java.util.ArrayList;
import com.renlatec.myvault.views.activities.VaultNewFieldsActivity;

public class PasswordsEditActivity extends VaultBaseActivity implements RenlaTecDialogListener {
    /**
     * Same key the add screen uses when it opens the view screen.
     */
    public static final String EXTRA_PASSWORD_ID = "password_id";
    private RecyclerView mRecyclerView;
    private VaultFieldsAdapter mVaultEditFieldsAdapter;
    private PasswordsViewModel mPasswordsViewModel;
    private ArrayList<VaultField> mFields;
    private long mPasswordID;
    private ArrayList<VaultField> mOriginalFields;
    private PasswordEntity mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_add_new);
        // -1 marks a missing id and leads to finish without building the view.
        mPasswordID = getIntent().getLongExtra(EXTRA_PASSWORD_ID, -1);
        if (mPasswordID != -1) {
            mPasswordsViewModel = ViewModelProviders.of(this).get(PasswordsViewModel.class);
            initView();
        } else {
            finish();
        }
    }

    @Override
    protected void initView() {
        mCommonViews = new CommonViews(PasswordsEditActivity.this);
        mCommonViews.observeCommonStreams(mPasswordsViewModel.getCommonStreams());
        initToolbar();
        mRecyclerView = findViewById(R.id.fields);
        // Loading is asynchronous, so mPassword, the field lists and the adapter stay unset until
        // the observer fires.
        getPassword();

        View customField = findViewById(R.id.addNewFieldBtn);
        customField.setOnClickListener(view ->
                VaultViewHelper.getInstance().openCustomFieldScreen(PasswordsEditActivity.this,
                        mPasswordsViewModel.getPasswordsValidator()));
    }

    private void getPassword() {
        // When the base class reports a restart, no load is started here.
        if (!mActivityHasBeenRestarted) {
            mPasswordsViewModel.getPassword(mPasswordID).observe(this, password -> {
                // A null result leaves the fields and adapter unset.
                if (password != null) {
                    mPassword = password;
                    // The baseline and the edited list come from two separate calls;
                    // updatePassword and onBackPressed compare the second against the first.
                    mOriginalFields = mPasswordsViewModel.getPasswordAllFields(mPassword);
                    mFields = mPasswordsViewModel.getPasswordAllFields(mPassword);
                    mVaultEditFieldsAdapter = new VaultEditFieldsAdapter(this,
                            mFields, new VaultItemClickListener() {
                        @Override
                        public void onDeleteBtnClicked(int fieldIndex) {
                            VaultViewHelper.getInstance()
                                    .deleteField(mVaultEditFieldsAdapter, mFields, fieldIndex);
                        }

                        @Override
                        public void onKeyboardActionDone() {
                            updatePassword();
                        }

                        @Override
                        public void afterTextChanged() {

                        }
                    });
                    mRecyclerView.setAdapter(mVaultEditFieldsAdapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                    // Items fill from the bottom of the list, so the last fields stay in view.
                    linearLayoutManager.setStackFromEnd(true);
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                }
            });
        }
    }

    private void initToolbar() {
        RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
        LayoutInflater inflater = LayoutInflater.from(PasswordsEditActivity.this);
        View customContainerView = inflater.inflate(R.layout.renlatec_toolbar_save_edit_button, null);
        customContainerView.setOnClickListener(view -> {
            updatePassword();
            RenlaTecUiUtils.hideKeyboard(view);
        });
        toolbar.setCustomView(customContainerView);
        toolbar.setBackIcon();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    /**
     * The fields are copied into mPassword before the comparison, so the entity is changed even
     * when nothing is written. With no change the screen simply finishes, and when both the title
     * and the URL are empty a message is shown instead.
     */
    private void updatePassword() {
        mPasswordsViewModel.updatePasswordFields(PasswordsEditActivity.this, mPassword, mFields);
        if (mPasswordsViewModel.userChangedOriginalPassword(mOriginalFields, mFields)) {
            if (TextUtils.isEmpty(mPassword.getTitle()) && TextUtils.isEmpty(mPassword.getWebUrl())) {
                StringModel stringModel = new StringModel(getString(R.string.myvault_password_empty_service_name));
                mCommonViews.getModalDialogHandler().handleData(stringModel);
            } else {
                mPasswordsViewModel.updatePassword(mPassword).observe(this, success -> {
                    if (success) {
                        StringModel stringModel = new StringModel(getString(R.string.myvault_passwords_successfully_update_password));
                        mCommonViews.getModalDialogHandler().handleData(stringModel);
                    } else {
                        StringModel stringModel = new StringModel(getString(R.string.myvault_passwords_failed_to_update_password));
                        mCommonViews.getModalDialogHandler().handleData(stringModel);
                    }
                    // Runs after both success and failure, once the message has had
                    // DELAY_TIME_BEFORE_FINISH to show.
                    UiHandler.get().postDelayed(PasswordsEditActivity.this::finish, VaultUtils.DELAY_TIME_BEFORE_FINISH);
                });
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same baseline comparison as updatePassword to decide whether to ask before
        // leaving.
        if (mPasswordsViewModel.userChangedOriginalPassword(mOriginalFields, mFields)) {
            VaultViewHelper.getInstance().displayDiscardChangesDialog(this,
                    getString(R.string.myvault_passwords_edit_save_disacrd_popup_title));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDialogResult(String tag, int buttonReturned, Bundle args) {
        // The base class handles the result first; here only "discard_changes" is acted on, where
        // button 0 saves and any other button closes.
        super.onDialogResult(tag, buttonReturned, args);
        if (tag.equals("discard_changes")) {
            if (buttonReturned == 0) {
                updatePassword();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_ADD_NEW_FIELDS with result data adds a custom field to the list being edited.
        if (requestCode == VaultNewFieldsActivity.REQUEST_CODE_ADD_NEW_FIELDS && data != null) {
            String fieldTitle = data.getStringExtra("field_name");
            String fieldValue = data.getStringExtra("field_value");
            // The new field goes into mFields through the edit adapter, so the next save writes it
            // into the entity.
            VaultViewHelper.getInstance()
                    .addNewFields(mVaultEditFieldsAdapter,
                            mFields, fieldTitle, fieldValue);
        }
    }

    @Override
    public void onDialogCancel(String tag, Bundle args) {

    }


}
