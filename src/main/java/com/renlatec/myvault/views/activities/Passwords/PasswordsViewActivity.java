/*
 * Shows one password, identified by the long id extra, and finishes at once when that extra is
 * missing (-1). When the entity arrives from the view model it fills the name, the field list and
 * the bottom bar buttons for edit, login, share and delete. Copy, reveal and login mark the entity
 * as recently used only in memory; the change is written back through updatePassword in
 * onBackPressed. Share and delete open confirmation dialogs whose results come back to
 * onDialogResult by tag. Sharing writes a temp text file, which onActivityResult deletes when the
 * share request returns.
 */
package com.renlatec.myvault.views.activities.Passwords;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.PasswordListener;
import com.renlatec.myvault.models.VaultField;
import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.utils.PasswordUtil;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.utils.VaultUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.PasswordsViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.Passwords.PasswordAdapter;

import java.io.File;
import java.util.ArrayList;

public class PasswordsViewActivity extends VaultBaseActivity implements RenlaTecDialogListener {

    public static final String EXTRA_PASSWORD_ID = "password_id";

    private PasswordsViewModel mPasswordsViewModel;
    private AnalyticsManager mAnalyticsManager;
    /**
     * -1 when the intent carried no id, which ends the activity in onCreate.
     */
    private long mPasswordID;
    /**
     * Set by the observer in getPassword; the bottom bar is wired only after that, so its handlers
     * always see a loaded entity.
     */
    private PasswordEntity mPassword;
    private RecyclerView mRecyclerView;
    private PasswordAdapter mPasswordAdapter;
    private ArrayList<VaultField> mFields;
    /**
     * Holds the shared temp file between sharePassword and onActivityResult, which deletes it.
     */
    private File tempFile;
    /**
     * Set once any consume action marks the entity used, telling onBackPressed to save it.
     */
    private boolean mSetRecentlyUsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passwords_view);

        mPasswordID = getIntent().getLongExtra(EXTRA_PASSWORD_ID, -1);
        if(mPasswordID != -1) {
            // The view model, analytics and views are set up only when an id is present.
            mPasswordsViewModel = ViewModelProviders.of(this).get(PasswordsViewModel.class);
            mAnalyticsManager = AnalyticsManager.getInstance();
            initView();
        } else {
            finish();
        }
    }

    @Override
    protected void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mPasswordsViewModel.getCommonStreams());

        VaultViewHelper.getInstance().createToolbarWithBackButton(this);

        mRecyclerView = findViewById(R.id.fields);
        getPassword();
    }

    private void getPassword() {
        // After a restart no observer is attached here.
        if(!mActivityHasBeenRestarted) {
            // Each non-null emission, for example after an edit saved elsewhere, rebuilds the
            // adapter and rewires the bottom bar; null emissions are ignored.
            mPasswordsViewModel.getPassword(mPasswordID).observe(this, passwordEntity -> {
                if(passwordEntity != null) {
                    mPassword = passwordEntity;
                    TextView name = findViewById(R.id.name);
                    name.setText(PasswordUtil.getPasswordDisplayName(passwordEntity));

                    mFields = mPasswordsViewModel.getPasswordFields(mPassword);
                    // Both callbacks mark the entity recently used and log a CONSUME_PASSWORD
                    // event whose action names what was done.
                    mPasswordAdapter = new PasswordAdapter(this, mFields, new PasswordListener() {
                        @Override
                        public void onCopyBtnClicked(String name, String value) {
                            setRecentlyUsed();
                            VaultViewHelper.getInstance().copyToClipboard(PasswordsViewActivity.this, name, value);
                            mAnalyticsManager.logEvent(VaultAnalyticsUtils.COPY_TO_CLIPBOARD);
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "copy_to_clipboard");
                            mAnalyticsManager.logEvent(VaultAnalyticsUtils.CONSUME_PASSWORD, bundle);
                        }

                        @Override
                        public void onRevealPassword() {
                            setRecentlyUsed();
                            mAnalyticsManager.logEvent(VaultAnalyticsUtils.REVEAL_PASSWORD);
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "reveal_password");
                            mAnalyticsManager.logEvent(VaultAnalyticsUtils.CONSUME_PASSWORD, bundle);
                        }
                    });
                    mRecyclerView.setAdapter(mPasswordAdapter);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

                    initBottomBar();
                }
            });
        }
    }

    /**
     * Only stamps the in-memory entity with the current time; nothing is stored until
     * onBackPressed sees mSetRecentlyUsed.
     */
    private void setRecentlyUsed() {
        mSetRecentlyUsed = true;
        mPassword.setRecentlyUsedTimestamp(System.currentTimeMillis());
    }

    /**
     * Must run after mPassword is set, because the login handler and the URL check read it.
     */
    private void initBottomBar() {
        View btnEdit = findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordsViewActivity.this, PasswordsEditActivity.class);
                intent.putExtra(EXTRA_PASSWORD_ID, mPasswordID);
                startActivity(intent);
            }
        });

        View btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(view -> {
                    setRecentlyUsed();
                    // The browser helper receives the URL together with the user name and password
                    // of this entry.
                    VaultViewHelper.getInstance().openMyBrowser(this, mPassword.getWebUrl(),
                            mPassword.getUserName(), mPassword.getPassword());
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "login");
                    mAnalyticsManager.logEvent(VaultAnalyticsUtils.CONSUME_PASSWORD, bundle);
                }
        );

        // TextUtils.isEmpty also treats a null URL as empty, so entries without a site get no
        // login button.
        if(TextUtils.isEmpty(mPassword.getWebUrl())) {
            btnLogin.setVisibility(View.GONE);
        }

        View btnShare = findViewById(R.id.btnShare);
        // Only opens a confirmation; the actual share happens in onDialogResult under the tag
        // share_confirmation.
        btnShare.setOnClickListener(view ->
            VaultViewHelper.getInstance().displayShareDialog(this,
                    getString(R.string.myvault_passwords_share_title),
                    getString(R.string.myvault_passwords_share_confirmation))
        );

        View btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(view ->
            VaultViewHelper.getInstance().displayDeleteDialog(this,
                    getString(R.string.myvault_passwords_delete_password),
                    getString(R.string.myvault_passwords_delete_confirmation),
                    new String[]{getString(R.string.myvault_passwords_delete_btn),
                    getString(R.string.myvault_passwords_keep_btn)})
        );

    }

    /**
     * On any exception the user sees a modal naming the entry's title and the error is logged; the
     * SHARE_PASSWORD event is logged whether or not sharing succeeded.
     */
    private void sharePassword() {
        try {
            // The file is kept in tempFile so it can be removed once the share request returns.
            tempFile = mPasswordsViewModel.createTempTextFile(mPassword);
            VaultViewHelper.getInstance().shareFile(this, tempFile);
        } catch (Exception e) {
            mCommonViews.getModalDialogHandler().handleData(
                    new StringModel(getString(R.string.myvault_passwords_failed_to_share_password,
                            mPassword.getTitle())));
            MPRLog.e("MyVault", "PasswordsViewActivity: sharePassword(): failed to share password "
                    + mPassword.getTitle(), e);
        }
        mAnalyticsManager.logEvent(VaultAnalyticsUtils.SHARE_PASSWORD);
    }

    @Override
    public void onDialogResult(String tag, int result, Bundle data) {
        super.onDialogResult(tag, result, data);
        // Dialog results are routed by tag; for both dialogs result 0 is the confirming button.
        if(tag.equals("delete_confirmation")) {
            if (result == 0) {
                // The delete result arrives through LiveData; a failure shows a modal, but the
                // screen closes after the delay either way.
                mPasswordsViewModel.deletePassword(mPassword).observe(this, success -> {
                    if (!success) {
                        mCommonViews.getModalDialogHandler().handleData(
                                new StringModel(getString(R.string.myvault_passwords_failed_to_delete_password,
                                        mPassword.getTitle())));
                    }
                    // The delay lets any failure message appear before the activity finishes.
                    UiHandler.get().postDelayed(() -> finish(),
                            VaultUtils.DELAY_TIME_BEFORE_FINISH);
                });
            }
        } else if(tag.equals("share_confirmation")) {
            if (result == 0) {
                sharePassword();
            }
        }
    }

    @Override
    public void onDialogCancel(String tag, Bundle data) {
        // Not used.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_SHARE_FILE triggers deletion of the shared temp file. The field is cleared so the
        // file is not deleted twice.
        if(requestCode == VaultViewHelper.REQUEST_CODE_SHARE_FILE) {
            // Clearing tempFile afterwards keeps a later result for the same request code from
            // handling the same file again.
            mPasswordsViewModel.deleteFileAfterShare(tempFile);
            tempFile = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Writes the new recently-used timestamp only if a copy, reveal or login happened during
        // this visit.
        if (mSetRecentlyUsed) {
            mPasswordsViewModel.updatePassword(mPassword);
        }
    }
}
