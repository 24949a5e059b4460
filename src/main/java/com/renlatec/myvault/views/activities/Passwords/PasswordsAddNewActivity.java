/*
 * Creates a new password entry from a horizontal row of popular services and an editable list of
 * default fields, then saves it through PasswordsViewModel. Picking a service rebuilds the fields
 * with a title made unique against the stored passwords and with that service's URL. Each text
 * edit compares the fields with mOriginalFields to set the services row's highlight, and back uses
 * the same comparison to decide whether to ask before discarding. Saving can start from the
 * toolbar button, the keyboard done action or the discard dialog. A successful insert opens
 * PasswordsViewActivity with the new id after a delay, and a failed one just closes.
 */
package com.renlatec.myvault.views.activities.Passwords;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultItemClickListener;
import com.renlatec.myvault.listeners.VaultListListener;
import com.renlatec.myvault.models.PasswordItem;
import com.renlatec.myvault.models.VaultField;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.utils.PasswordUtil;
import com.renlatec.myvault.utils.VaultUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.PasswordsViewModel;
import com.renlatec.myvault.views.adapters.Passwords.PasswordsPopularServicesAdapter;
import com.renlatec.myvault.views.adapters.VaultFieldsAdapter;

import java.util.ArrayList;
import java.util.List;
import com.renlatec.myvault.views.activities.VaultNewFieldsActivity;

public class PasswordsAddNewActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener {
    private RecyclerView mFieldsRecyclerView;
    private RecyclerView mPopularServicesRecyclerView;
    private PasswordsPopularServicesAdapter mPopularServicesAdapter;
    private VaultFieldsAdapter mVaultFieldsAdapter;
    /**
     * Fields currently bound to the adapter and edited by the user; a new list replaces it on
     * every initFields call.
     */
    private ArrayList<VaultField> mFields;
    /**
     * Baseline for change detection, built only on the first initFields call from a blank title
     * and URL; later service picks leave it untouched.
     */
    private ArrayList<VaultField> mOriginalFields;
    private PasswordsViewModel mPasswordsViewModel;
    private PasswordItem mCurrentSelectedItem;
    /**
     * Stored passwords delivered by the LiveData observer in initView; used to make a picked
     * service's title unique.
     */
    private List<PasswordEntity> mPasswords;
    private List<PasswordItem> mPopularServices;
    /**
     * Last result of userChangedOriginalPassword seen in afterTextChanged, starting false, so the
     * services row is refreshed only when that result flips.
     */
    private boolean mPopularServiceLastState;
    private CommonViews mCommonViews;
    /**
     * Set when an insert starts and never reset here, so further save triggers while saving are
     * ignored.
     */
    private boolean mSaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passwords_add_new);
        mPasswordsViewModel = (new ViewModelProvider(this)).get(PasswordsViewModel.class);
        initView();
    }

    private void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mPasswordsViewModel.getCommonStreams());

        initToolbar();
        View customField = findViewById(R.id.addNewFieldBtn);
        customField.setOnClickListener(view ->
                VaultViewHelper.getInstance().openCustomFieldScreen(PasswordsAddNewActivity.this,
                        mPasswordsViewModel.getPasswordsValidator()));

        mPasswordsViewModel.getPasswords().observe(this, passwords ->
                mPasswords = passwords);
        initPopularServicesList();
        // The first call builds blank default fields, sets the baseline and creates the adapter;
        // later calls reuse that adapter.
        initFields("", "");
    }

    private void initToolbar() {
        RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
        LayoutInflater inflater = LayoutInflater.from(PasswordsAddNewActivity.this);
        // Inflated without a parent because the toolbar takes it as its custom view below.
        View customContainerView = inflater.inflate(R.layout.renlatec_toolbar_save_edit_button, null);
        customContainerView.setOnClickListener(view -> {
            savePassword();
            RenlaTecUiUtils.hideKeyboard(view);
        });
        toolbar.setCustomView(customContainerView);
        toolbar.setBackIcon();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    private void initPopularServicesList() {
        mPopularServicesRecyclerView = findViewById(R.id.popularServices);
        ArrayList<PasswordEntity> supportedServices = mPasswordsViewModel.getPopularServices();
        // mPopularServices must be filled before calculatePopularServicePadding, which reads its
        // size.
        mPopularServices = mPasswordsViewModel.buildPasswordItems(supportedServices);
        int padding = calculatePopularServicePadding();
        mPopularServicesAdapter = new PasswordsPopularServicesAdapter(this,
                mPopularServices, padding, new VaultListListener() {
            @Override
            public void onClick(VaultListItem vaultListItem, int position) {
                mCurrentSelectedItem = (PasswordItem) vaultListItem;
                PasswordEntity selectedPassword = mCurrentSelectedItem.getPassword();
                // The service title is made unique against the stored passwords before it seeds a
                // fresh field set.
                String popularServiceName = PasswordUtil.getUniquePasswordName(selectedPassword.getTitle(), (ArrayList<PasswordEntity>) mPasswords);
                initFields(popularServiceName, selectedPassword.getWebUrl());
                // Keeps the picked item selected and dims the services title.
                updateViewOnTextChanged(false, false);
            }

            @Override
            public void onLongClick(VaultListItem vaultListItem, int position) {

            }
        });

        mPopularServicesRecyclerView.setAdapter(mPopularServicesAdapter);
        mPopularServicesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Measures one row with no constraints and returns the per-side padding for each item, or -1
     * when every service fits across the screen. Example: screen 1080 and row 200 give 5 fitting
     * items. With more than 5 services, toDisplay is 4, occupied is 800 + 100 = 900, free is 180,
     * and 180 / 9 = 20 px, leaving four full items and half of the next one visible.
     */
    public int calculatePopularServicePadding() {
        View view = getLayoutInflater().inflate(R.layout.passwords_popular_service_row, null, false);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popularServiceWidth = view.getMeasuredWidth();
        int paddingDivider = 2;
        int screenWidth = RenlaTecUiUtils.getScreenWidth(this);

        int numberOfItemsToDisplay = screenWidth / popularServiceWidth;

        if (numberOfItemsToDisplay < mPopularServices.size()) {
            int toDisplay = numberOfItemsToDisplay - 1;
            int occupiedWidth = toDisplay * popularServiceWidth;
            int remainingWidth = popularServiceWidth / paddingDivider;
            occupiedWidth += remainingWidth;
            int freeWidth = screenWidth - occupiedWidth;
            // The free width is shared among 2 * toDisplay + 1 gaps.
            return freeWidth / ((toDisplay * 2) + 1);
        } else {
            return -1;
        }
    }

    private void initFields(String passwordName, String url) {
        PasswordEntity password = new PasswordEntity();
        password.setTitle(passwordName);
        password.setWebUrl(url);

        mFields = mPasswordsViewModel.getPasswordDefaultFields(password);
        if (mOriginalFields == null) {
            mOriginalFields = mPasswordsViewModel.getPasswordDefaultFields(password);
        }
        if (mVaultFieldsAdapter != null) {
            mVaultFieldsAdapter.updateFields(mFields);
        } else {
            mFieldsRecyclerView = findViewById(R.id.fields);
            mVaultFieldsAdapter = new VaultFieldsAdapter(this,
                    mFields, new VaultItemClickListener() {
                @Override
                public void onDeleteBtnClicked(int fieldIndex) {
                    VaultViewHelper.getInstance()
                            .deleteField(mVaultFieldsAdapter, mFields, fieldIndex);
                }

                @Override
                public void onKeyboardActionDone() {
                    savePassword();
                }

                @Override
                public void afterTextChanged() {
                    // Acts only on a flip. If the fields now differ from the baseline, the
                    // selection is kept and the title is dimmed. If they match again, the
                    // selection is cleared and the title returns to full opacity.
                    boolean userChangedText = userChangedOriginalPassword();
                    if (userChangedText != mPopularServiceLastState) {
                        mPopularServiceLastState = userChangedText;
                        boolean clearCurrentlySelectedItem = !userChangedText;
                        if (clearCurrentlySelectedItem) {
                            mCurrentSelectedItem = null;
                        }
                        updateViewOnTextChanged(clearCurrentlySelectedItem, clearCurrentlySelectedItem);
                    }
                }
            });

            mFieldsRecyclerView.setAdapter(mVaultFieldsAdapter);
            mFieldsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    private boolean userChangedOriginalPassword() {
        return mPasswordsViewModel.userChangedOriginalPassword(mOriginalFields, mFields);
    }


    /**
     * Builds the entity from the current fields and refuses to save when both the title and the
     * URL are empty, showing a message instead.
     */
    private void savePassword() {
        // Build the password entity from the entered fields
        PasswordEntity passwordEntity = mPasswordsViewModel.buildPasswordFromCustomFields(this, mFields);
        if (TextUtils.isEmpty(passwordEntity.getTitle()) &&
                TextUtils.isEmpty(passwordEntity.getWebUrl())) {
            StringModel stringModel = new StringModel(getString(R.string.myvault_password_empty_service_name));
            mCommonViews.getModalDialogHandler().handleData(stringModel);
        } else {
            if (mSaving) {
                return;
            }
            mSaving = true;
            // A positive id from the insert means success; any other value is treated as a
            // failure.
            mPasswordsViewModel.insertPassword(passwordEntity).observe(this, passwordID -> {
                if (passwordID > 0) {
                    StringModel stringModel = new StringModel(getString(R.string.myvault_passwords_successfully_save_password, passwordEntity.getTitle()));
                    mCommonViews.getModalDialogHandler().handleData(stringModel);
                    // The screen waits DELAY_TIME_BEFORE_FINISH so the message is shown before the
                    // view screen replaces this one.
                    UiHandler.get().postDelayed(() -> {
                        // Inserted successfully, open the saved password
                        Intent passwordScreen = new Intent(PasswordsAddNewActivity.this, PasswordsViewActivity.class);
                        passwordScreen.putExtra("password_id", passwordID);
                        startActivity(passwordScreen);
                        finish();
                    }, VaultUtils.DELAY_TIME_BEFORE_FINISH);

                } else {
                    // Failed to insert password
                    StringModel stringModel = new StringModel(getString(R.string.myvault_passwords_failed_to_save_password, passwordEntity.getTitle()));
                    mCommonViews.getModalDialogHandler().handleData(stringModel);
                    UiHandler.get().postDelayed(this::finish, VaultUtils.DELAY_TIME_BEFORE_FINISH);
                }
            });
        }
    }

    /**
     * Passes the selection flags to the adapter for every item other than mCurrentSelectedItem,
     * and sets the services title to full opacity or to the dimmed value from resources.
     */
    private void updateViewOnTextChanged(boolean clearCurrentlySelectedItem, boolean userChangedText) {
        mPopularServicesAdapter.updateAllItemsExceptCurrent(mCurrentSelectedItem, clearCurrentlySelectedItem, userChangedText);
        if (userChangedText) {
            findViewById(R.id.popularServicesTitle).setAlpha(1);
        } else {
            float alpha = RenlaTecUiUtils.getDimensionFloatValue(this, R.dimen.passwords_popular_services_not_selected_alpha);
            findViewById(R.id.popularServicesTitle).setAlpha(alpha);
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes a discard dialog is shown; the user's choice arrives in
        // onDialogResult.
        if (userChangedOriginalPassword()) {
            VaultViewHelper.getInstance().displayDiscardChangesDialog(this,
                    getString(R.string.myvault_passwords_add_save_disacrd_popup_title));
        } else {
            RenlaTecUiUtils.hideKeyboard(this);
            super.onBackPressed();
        }
    }

    @Override
    public void onDialogResult(String tag, int buttonReturned, Bundle args) {
        // Button 0 saves, and any other button closes without saving; other tags are ignored.
        if (tag.equals("discard_changes")) {
            if (buttonReturned == 0) {
                savePassword();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_ADD_NEW_FIELDS with result data adds a custom field. Other results are ignored.
        if (requestCode == VaultNewFieldsActivity.REQUEST_CODE_ADD_NEW_FIELDS && data != null) {
            String fieldTitle = data.getStringExtra("field_name");
            String fieldValue = data.getStringExtra("field_value");
            VaultViewHelper.getInstance()
                    .addNewFields(mVaultFieldsAdapter,
                            mFields, fieldTitle, fieldValue);
            // A new custom field dims the services title and keeps the current selection.
            updateViewOnTextChanged(false, false);
        }
    }

    @Override
    public void onDialogCancel(String tag, Bundle args) {
    }
}
