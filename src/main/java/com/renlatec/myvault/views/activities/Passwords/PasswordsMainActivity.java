/*
 * Shows the list of saved passwords and is the entry point for adding and opening them. onCreate
 * gets the view model, may show welcome cards instead of the list, and registers the add-item paid
 * feature gate. initView builds the toolbar, zero state and search, then subscribes to the
 * password list. Each emitted list goes through updateList, which switches the zero state and
 * feeds initAdapter. A separate loader stream detaches the list observer while a loader is
 * displayed and reattaches it on HIDE, so the list is not rebuilt mid-operation. Tapping a row
 * opens the detail screen for that password's id.
 */
package com.renlatec.myvault.views.activities.Passwords;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultListListener;
import com.renlatec.myvault.models.Loader;
import com.renlatec.myvault.models.PasswordItem;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;
import com.renlatec.myvault.models.VaultPaidFeatureParams;
import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.viewHelper.PasswordsWelcomeCards;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.PasswordsViewModel;
import com.renlatec.myvault.views.activities.VaultBaseActivity;
import com.renlatec.myvault.views.adapters.Passwords.PasswordListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PasswordsMainActivity extends VaultBaseActivity implements VaultListListener {

    private static final String TAG = "PasswordsMainActivity";
    private PasswordsViewModel mPasswordsViewModel;
    private RecyclerView mRecyclerView;
    private List<VaultListItem> mPasswordListItems;
    private PasswordListAdapter mPasswordListAdapter;

    /**
     * The LiveData and its observer are kept as fields so the loader callback can detach and
     * reattach the very same observer.
     */
    private LiveData<List<PasswordEntity>> getPasswordsLiveData;
    private Observer<List<PasswordEntity>> mPasswordObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vault_main_layout);

        mPasswordsViewModel = new ViewModelProvider(this).get(PasswordsViewModel.class);

        mWelcomeCardsHelper = new PasswordsWelcomeCards();
        // initView is skipped when the activity was restarted or when showWelcomeCardsIfNeeded
        // returns true.
        if(!mActivityHasBeenRestarted && !mWelcomeCardsHelper.showWelcomeCardsIfNeeded(this)) {
            initView();
        }

        // Registers paid feature id 0, the same id InitMenu passes to usePaidFeature; the lambdas
        // supply the dialog texts, the action addNewItem and the limit check isAddNewItemAllowed.
        initAddItemPaidFeature(0,
                () -> getString(R.string.vault_limited_feature_dialog_desc_prefix),
                () -> getString(R.string.myvault_passwords_max_reached_desc, VaultPaidFeatureParams.getMaxPasswords()),
                bundle -> addNewItem(),
                plan -> isAddNewItemAllowed());
    }

    @Override
    protected void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mPasswordsViewModel.getCommonStreams());

        VaultViewHelper.getInstance().createToolbarWithBackButton(this);
        mCommonViews.getToolbar().setTitle(R.string.myvault_passwords_main_screen_title);

        InitMenu();

        initZeroStateView(R.layout.passwords_zero_state);

        initSearchView(R.string.myvault_passwords_search_hint);

        mRecyclerView = findViewById(R.id.list);
        // The loader is shown before subscribing and is hidden by updateList on the first
        // emission.
        VaultViewHelper.getInstance().displayLoader(this,
                getString(R.string.myvault_loading, getString(R.string.myvault_passwords)));
        getPasswords();
        mPasswordsViewModel.observeLoader().observe(this, loader -> {
            if(loader.getState() == Loader.LoaderState.DISPLAY) {
                VaultViewHelper.getInstance().displayLoader(this, loader.getMsg());
                if(getPasswordsLiveData != null && mPasswordObserver != null) {
                    getPasswordsLiveData.removeObserver(mPasswordObserver);
                }
                // Progress is reported as the current item index against loader.getTotalItems().
                loader.getCurrentItemLiveData().observe(this,
                        i -> VaultViewHelper.getInstance().displayProgress(this, i, loader.getTotalItems()));
            } else if(loader.getState() == Loader.LoaderState.HIDE) {
                // Re-adding the observer makes LiveData deliver its latest value, so updateList
                // runs again with the current list once the loader hides.
                if(getPasswordsLiveData != null && mPasswordObserver != null) {
                    getPasswordsLiveData.observe(this, mPasswordObserver);
                }
            }
        });
    }

    private void addNewItem() {
        Intent intent = new Intent(this, PasswordsAddNewActivity.class);
        startActivity(intent);
    }

    /**
     * max -1 means unlimited; otherwise, with max 20, a count of 19 allows adding and a count of
     * 20 does not.
     */
    private boolean isAddNewItemAllowed() {
        int max = VaultPaidFeatureParams.getMaxPasswords();
        int passwordsCount = VaultPaidFeatureDBHelper.getPasswordsCount().getValue();
        MPRLog.d(TAG, "isAddNewItemAllowed: max=" + max + " current=" + passwordsCount);
        if (max == -1) {
            // No limit
            return true;
        }

        return passwordsCount < max;
    }

    private void getPasswords() {
        // After a restart no subscription is made and both fields stay null, so the loader
        // callback skips its detach and reattach steps.
        if(!mActivityHasBeenRestarted) {
            mPasswordObserver = this::updateList;
            getPasswordsLiveData = mPasswordsViewModel.getPasswordsMainScreen(this);
            getPasswordsLiveData.observe(this, mPasswordObserver);
        }
    }

    /**
     * Runs on each emission of the passwords LiveData, including the re-delivery after a loader
     * hides.
     */
    private void updateList(List<PasswordEntity> entities) {
        VaultViewHelper.getInstance().hideLoader(this);
        // An empty list shows the zero state and clears mPasswordListItems.
        if(entities.isEmpty()) {
            mPasswordListItems = new ArrayList<>();
            mZeroStateView.setVisibility(View.VISIBLE);
        } else {
            mPasswordListItems = mPasswordsViewModel.buildPasswordItemsWithHeaders(entities);
            mZeroStateView.setVisibility(View.GONE);
        }

        // Search is offered only when at least one password exists.
        mCommonViews.getToolbar().setSearchEnabled(!entities.isEmpty());
        initAdapter();
    }

    /**
     * Does nothing until both the list and the RecyclerView exist; the adapter is created once,
     * shared with the base class through mAdapter, and updated in place on later calls.
     */
    private void initAdapter() {
        if(mPasswordListItems != null && mRecyclerView != null) {
            if(mPasswordListAdapter != null) {
                mPasswordListAdapter.updateList(mPasswordListItems);
            } else {
                mPasswordListAdapter = new PasswordListAdapter(this, mPasswordListItems, this);
                mAdapter = mPasswordListAdapter;
            }
            mRecyclerView.setAdapter(mPasswordListAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    private void InitMenu() {
        // The floating button goes through the paid-feature gate with id 0 rather than opening the
        // add screen directly.
        initFloatingButton(view -> usePaidFeature(0,
                VaultAnalyticsUtils.addPasswordsPaidFeatureAnalytics(new Bundle())));
    }

    @Override
    public void onClick(VaultListItem item, int position) {
        // Assumes the clicked item is a PasswordItem; the entity's id is the only data passed on.
        PasswordEntity passwordEntity = ((PasswordItem) item).getPassword();

        Intent intent = new Intent(this, PasswordsViewActivity.class);
        intent.putExtra(PasswordsViewActivity.EXTRA_PASSWORD_ID, passwordEntity.getId());
        // These flags reuse a detail activity already on top of the task instead of stacking
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onLongClick(VaultListItem item, int position) {
        // Not used.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
