/*
 * Base for the vault list screens: it wires selection mode, the bottom bar, search filtering, the
 * floating menu, paid feature limits and storage permission handling onto a shared adapter.
 * Subclasses build their screen in initView and set mCommonViews and mAdapter, which the helpers
 * here read. A storage request either runs at once when permission is held, or shows a dialog
 * whose result, system screen return or cancel all reach handleManageStoragePermissionResult with
 * the same request code. Selection mode is toggled by showSelectionView and hideSelectionView,
 * which keep the selection bar, bottom bar, floating menu and adapter in step. After a restore,
 * initView runs again on resume once the cipher key is available.
 */
package com.renlatec.myvault.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlatec.common.arch.ArgumentRunnable;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.subscription.model.PaidFeatureLimit;
import com.renlatec.common.subscription.model.PaidFeatureUIFlow;
import com.renlatec.common.subscription.ui.RenlaTecFeatureLimitDialogFlow;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.listeners.SearchBarListener;
import com.renlatec.common.ui.views.welcome_cards.RenlaTecBaseWelcomeCardsHelper;
import com.renlatec.common.util.AppPermissionsUtils;
import com.renlatec.common.util.IntentUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.models.VaultMenuItem;
import com.renlatec.myvault.viewHelper.VaultFloatingButton;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.views.adapters.VaultBaseAdapter;
import com.renlatec.securitycenter.views.EmailSetupUiHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import com.renlatec.common.ui.views.welcome_cards.RenlaTecWelcomeCardStackView;

public abstract class VaultBaseActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener {
    private static final String TAG = "VaultBaseActivity";

    /**
     * Request code used when storage work is triggered through the permission flow; the same code
     * comes back through onActivityResult or the dialog extras.
     */
    protected static final int REQUEST_GRANT_STORAGE_MANAGER_PERMISSION = 3333;
    protected static final int REQUEST_STORAGE_MANAGER_ADD_NEW = 1000;
    protected static final int REQUEST_STORAGE_MANAGER_DELETE_SELECTED = 1001;
    protected static final int REQUEST_STORAGE_MANAGER_REFRESH_CONTENT = 1003;
    protected static final int REQUEST_STORAGE_MANAGER_SHARE = 1004;

    protected static final int REQUEST_STORAGE_MANAGER_UNHIDE_SELECTED = 1002;
    /**
     * Feature ids passed to initAddItemPaidFeature and later to usePaidFeature so the subscription
     * helper can match the flow it registered.
     */
    protected static final int SELECT_ITEM_FEATURE_ID = 1;
    protected static final int SELECT_ALL_FEATURE_ID = 2;
    protected static final int ADD_NEW_ITEM_FEATURE_ID = 0;
    protected static final String ARG_SELECTED_INDEX = "ARG_SELECTED_INDEX";
    protected static final String ITEMS_LIMIT_REACHED_DIALOG_TAG = "ITEMS_LIMIT_REACHED_TAG";
    /**
     * Set in onCreate when state is being restored and cleared by handleActivityRestart once the
     * view has been rebuilt.
     */
    protected boolean mActivityHasBeenRestarted;

    protected ViewGroup mBottomBarView;
    protected TextView mSelectionNumber;
    protected View mSelectionView;
    protected ViewGroup mZeroStateView;
    protected boolean mShowSelectionView;
    private VaultFloatingButton vaultFloatingButton;

    protected List<VaultListItem> mSelectedItems = new ArrayList<>();
    protected VaultBaseAdapter mAdapter;
    protected EmailSetupUiHelper mEmailSetupHelper;
    protected RenlaTecSubscriptionUiHelper mSubscriptionHelper;
    private boolean mBackPressHidesSelection;
    protected CommonViews mCommonViews;
    protected boolean mSearchTextImeBackClicked;
    protected RenlaTecBaseWelcomeCardsHelper mWelcomeCardsHelper;

    /**
     * Inflates the layout with no parent and appends it to zeroStateContainer; if the content view
     * lacks that container, nothing is added, so setContentView must have run first.
     */
    protected void initZeroStateView(int zeroStateLayoutID) {
        mZeroStateView = (ViewGroup) findViewById(R.id.zeroStateContainer);
        View layout = LayoutInflater.from(this).inflate(zeroStateLayoutID, null);
        if (layout != null && mZeroStateView != null) {
            mZeroStateView.addView(layout);
        }
    }
    protected abstract void initView();

    /**
     * Same pattern as initZeroStateView, using bottomBarContainer; mBottomBarView stays null when
     * the container is missing, and displayBottomBar and hideBottomBar then do nothing.
     */
    protected void initBottomBar(int bottomBarLayoutID) {
        mBottomBarView = (ViewGroup) findViewById(R.id.bottomBarContainer);
        final View layout = LayoutInflater
                .from(this)
                .inflate(bottomBarLayoutID, null);
        if (layout != null && mBottomBarView != null) {
            mBottomBarView.addView(layout);
        }
    }

    protected void initAddItemPaidFeature(int featureId,
                                          Function0<String> dialogTitle,
                                          Function0<String> dialogContent,
                                          ArgumentRunnable<Bundle> addItemRunnable,
                                          PaidFeatureLimit featureLimit) {
        // The helper is created on first use and reused, so several feature ids can be registered
        // on one helper.
        if (mSubscriptionHelper == null) {
            mSubscriptionHelper = new RenlaTecSubscriptionUiHelper(this);
        }
        RenlaTecFeatureLimitDialogFlow dialogFlow =
                new RenlaTecFeatureLimitDialogFlow(dialogTitle,
                dialogContent, ITEMS_LIMIT_REACHED_DIALOG_TAG, this);
        mSubscriptionHelper.setupPaidFeature(featureId, new PaidFeatureUIFlow(addItemRunnable,
                featureLimit, dialogFlow));
    }

    /**
     * mSubscriptionHelper is dereferenced directly, so initAddItemPaidFeature must have run before
     * this is called.
     */
    protected void usePaidFeature(int featureId, Bundle args) {
        MPRLog.d(TAG, "usePaidFeature() called with: featureId = [" + featureId + "], args = [" +
                args + "]");
        mSubscriptionHelper.usePaidFeature(featureId, args);
    }

    protected void useFeatureRequiringStoragePermission(int requestCode) {
        MPRLog.d(TAG, "useFeatureRequiringStoragePermission() called with: requestCode = " +
                "[" + requestCode + "]");
        // With permission already held, the result handler runs at once with true; otherwise the
        // dialog carries the request code, which onDialogResult or onDialogCancel later reads back
        // from the extras.
        if (AppPermissionsUtils.isStorageManagerPermissionMissing()) {
            VaultViewHelper.getInstance().displayStorageManagerPermissionsDialog(
                    this, requestCode);
        } else {
            handleManageStoragePermissionResult(requestCode, true);
        }
    }

    /**
     * Re-checks the permission after the system screen returns, so the handler gets the actual
     * grant state rather than the activity result code.
     */
    private boolean checkStoragePermissionsResult(int requestCode) {
        return handleManageStoragePermissionResult(requestCode,
                !AppPermissionsUtils.isStorageManagerPermissionMissing());
    }

    /**
     * Default hook that handles nothing and returns false; subclasses override it to run the work
     * tied to each request code.
     */
    protected boolean handleManageStoragePermissionResult(int requestCode, boolean isPermissionGranted) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mActivityHasBeenRestarted = true;
        }
        mEmailSetupHelper = new EmailSetupUiHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleActivityRestart();
    }

    public void handleActivityRestart() {
        // Waits until the key is available; if it is not, the flag stays set and the rebuild is
        // retried on the next onResume.
        if (!mActivityHasBeenRestarted || !VaultCipherManager.getInstance().isKeyAvailable()) {
            return;
        }
        MPRLog.i("MyVault", "VaultBaseActivity: " + "onActivityRestart(): ");
        mActivityHasBeenRestarted = false;
        initView();
    }

    @Override
    public void onDialogResult(final String dialogTag, int buttonIndex, Bundle extraData) {
        MPRLog.d(TAG, "onDialogResult() called with: dialogTag = [" + dialogTag + "], " +
                "buttonIndex = [" + buttonIndex + "], extraData = [" + extraData + "]");
        // For the settings dialog, the first button opens the app settings and any other button
        // closes the screen; onActivityResult rebuilds the view when the settings screen returns.
        if (dialogTag.equals("permissions_settings")) {
            if (buttonIndex == 0) {
                IntentUtils.openAppSettings(this);
            }
            else {
                finish();
            }
        } else if (dialogTag.equals("storage_manager_permission")) {
            // The first button opens the system storage screen with the original request code,
            // whose return lands in the final else of onActivityResult.
            if (buttonIndex == 0 && extraData != null) {
                int requestCode = extraData.getInt("request_code");
                AppPermissionsUtils.showStorageManagerPermissionsScreen(this, requestCode);
            }
        }
    }

    @Override
    public void onDialogCancel(String dialogTag, Bundle extraData) {
        MPRLog.d(TAG, "onDialogCancel() called with: dialogTag = [" + dialogTag + "], " +
                "extraData = [" + extraData + "]");
        // Cancelling the storage dialog reports a denial for the stored request code, so the
        // subclass can undo or skip its pending work.
        if (dialogTag.equals("storage_manager_permission")) {
            if (extraData != null) {
                int requestCode = extraData.getInt("request_code");
                handleManageStoragePermissionResult(requestCode, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from app settings rebuilds the view so any changed permissions take effect.
        if (requestCode == IntentUtils.REQUEST_OPEN_APP_SETTINGS) {
            initView();
        } else if (requestCode == RenlaTecWelcomeCardStackView.REQUEST_CODE_SHOW_WELCOME_CARD) {
            // Result of the welcome cards flow
            if (resultCode == RenlaTecWelcomeCardStackView.RESULT_CODE_START_BUTTON_CLICKED) {
                if (mWelcomeCardsHelper != null) {
                    mWelcomeCardsHelper.onWelcomeCardEnded();
                }
                initView();
            } else if (resultCode == RenlaTecWelcomeCardStackView.RESULT_CODE_BACK_BUTTON_CLICKED) {
                finish();
            }
        } else {
            // Any other request code is treated as a return from the storage permission screen.
            checkStoragePermissionsResult(requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        // Handling order: the toolbar gets first refusal, then an open floating menu is closed,
        // then selection mode is left if enabled, and only then does the activity go back.
        if (mCommonViews != null && mCommonViews.getToolbar() != null &&
                mCommonViews.getToolbar().handleOnBackPressed()) {
            return;
        }
        if (vaultFloatingButton != null && vaultFloatingButton.isMenuOpen()) {
            vaultFloatingButton.close();
        } else if (mBackPressHidesSelection && mShowSelectionView) {
            hideSelectionView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Needs selection_bar in the content view; the click handlers forward to the given listener
     * and the count is reset to 0 each time the bar is set up.
     */
    protected void showSelectionBar(final ItemSelectionListener itemSelectionListener) {
        mSelectionView = findViewById(R.id.selection_bar);
        mSelectionNumber = mSelectionView.findViewById(R.id.selectionNum);
        mSelectionView.findViewById(R.id.clearAllContainer)
                .setOnClickListener(view -> {
                    if (itemSelectionListener != null) {
                        itemSelectionListener.clearItemSelection();
                    }
                });
        mSelectionView.findViewById(R.id.selectAllContainer)
                .setOnClickListener(view -> {
                    if (itemSelectionListener != null) {
                        itemSelectionListener.selectAllItems();
                    }
                });
        mSelectionView.setVisibility(View.VISIBLE);
        setSelectionNumber(0);
    }

    /**
     * Requires showSelectionBar to have run, since mSelectionNumber is only assigned there.
     */
    protected void setSelectionNumber(int selected) {
        mSelectionNumber.setText(getString(R.string.myvault_selected, selected));
    }

    protected void displayBottomBar() {
        if (mBottomBarView != null) {
            mBottomBarView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideBottomBar() {
        if (mBottomBarView != null) {
            mBottomBarView.setVisibility(View.GONE);
        }
    }

    protected void showSelectionView(final ItemSelectionListener listener) {
        // The bar and its click handlers are only set up when selection mode is entering, so
        // repeated calls do not reset the count shown.
        if (!mShowSelectionView) {
            showSelectionBar(new ItemSelectionListener() {
                @Override
                public void selectAllItems() {
                    if (listener != null) {
                        listener.selectAllItems();
                    }
                }

                @Override
                public void clearItemSelection() {
                    if (listener != null) {
                        listener.clearItemSelection();
                    }
                }
            });
        }
        mShowSelectionView = true;
        displayBottomBar();
        if (vaultFloatingButton != null) {
            vaultFloatingButton.hideMenu();
        }
        if (mAdapter != null) {
            mAdapter.showSelectionView();
        }
    }

    protected void onSelectAllItemsButtonClicked() {
        // Marks the adapter's current items, then replaces mSelectedItems with the adapter's full
        // selected list so the count matches what the adapter holds.
        if (mAdapter != null) {
            mAdapter.setSelectionForCurrentItems(true);
        }
        if (mSelectedItems != null) {
            mSelectedItems = mAdapter.getAllSelectedItems();
            setSelectionNumber(mSelectedItems.size());
        }
    }

    protected void onClearSelectionButtonClicked() {
        if (mAdapter != null) {
            mAdapter.setSelectionForCurrentItems(false);
        }
        if (mSelectedItems != null) {
            mSelectedItems = mAdapter.getAllSelectedItems();
            setSelectionNumber(mSelectedItems.size());
        }
    }

    /**
     * Reverses showSelectionView: clears the selection and search, hides the bar and bottom bar,
     * brings the menu back and takes the adapter out of selection mode.
     */
    protected void hideSelectionView() {
        mShowSelectionView = false;
        if (mSelectedItems != null) {
            mSelectedItems.clear();
        }
        if (mCommonViews != null) {
            mCommonViews.resetSearchBar();
        }
        if (mSelectionView != null) {
            mSelectionView.setVisibility(View.GONE);
        }
        if (vaultFloatingButton != null) {
            vaultFloatingButton.showMenu();
        }
        hideBottomBar();
        if (mAdapter != null) {
            mAdapter.hideSelectionView();
        }
    }

    public void updateSelection(VaultListItem selectedItem, int selectedIndex) {
        if (selectedItem != null && mAdapter != null && mSelectedItems != null) {
            // The adapter is asked to flip the item's state, and the branch below reads
            // isSelected() afterwards, so it follows whatever state the adapter left on the item;
            // contains() keeps the item from being listed twice.
            mAdapter.setItemSelection(selectedIndex, !selectedItem.isSelected());
            if (selectedItem.isSelected()) {
                if (!mSelectedItems.contains(selectedItem)) {
                    mSelectedItems.add(selectedItem);
                }
                displayBottomBar();
            } else {
                mSelectedItems.remove(selectedItem);
            }
            setSelectionNumber(mSelectedItems.size());
        }
    }

    /**
     * When true, back presses leave selection mode instead of closing the screen.
     */
    protected void setBackPressHidesSelction(boolean hides) {
        mBackPressHidesSelection = hides;
    }

    protected void initSearchView(int searchIntResID) {
        initSearchView(searchIntResID, null);
    }

    protected void initSearchView(int searchIntResID, final SearchBarListener listener) {
        // Needs mCommonViews set by the subclass; without it no search bar is set up.
        if (mCommonViews != null) {
            mCommonViews.getToolbar().setupSearchBar(this, searchIntResID, false, new SearchBarListener() {
                @Override
                public void onTextChanged(final String query) {
                    // Each text change filters the adapter first and is then passed on to the
                    // caller's listener.
                    if (mAdapter != null) {
                        //Filter the data based on the search text
                        mAdapter.getFilter().filter(query);
                    }
                    if (listener != null) {
                        listener.onTextChanged(query);
                    }
                }

                @Override
                public void onSearchModeActive(final boolean searchModeActive) {
                    MPRLog.d(TAG, "onSearchModeActive() called with: active = [" + searchModeActive + "]");
                    if (listener != null) {
                        listener.onSearchModeActive(searchModeActive);
                    }
                    // In selection mode the menu is already hidden and stays so; otherwise it
                    // hides while searching and returns when search ends.
                    if (mShowSelectionView || vaultFloatingButton == null) {
                        return;
                    }
                    if (searchModeActive) {
                        vaultFloatingButton.hideMenu();
                    } else {
                        vaultFloatingButton.showMenu();
                    }
                }
            });
        }
    }

    /**
     * The menu is placed in vaultMenuContainer and built right away; the single-argument overload
     * passes null menu items.
     */
    protected void initFloatingButton(ArrayList<VaultMenuItem> menuItems,
                                      VaultFloatingButton.FloatingBtnClickListener listener) {
        vaultFloatingButton = new VaultFloatingButton(this,
                findViewById(R.id.vaultMenuContainer),
                menuItems, listener);
        vaultFloatingButton.buildMenu();
    }

    protected void initFloatingButton(VaultFloatingButton.FloatingBtnClickListener listener) {
        initFloatingButton(null, listener);
    }

    /**
     * Toggles the menu: closes it if open, otherwise opens it; does nothing before
     * initFloatingButton.
     */
    protected void callOnFloatingButtonClick() {
        if (vaultFloatingButton != null) {
            if (vaultFloatingButton.isMenuOpen()) {
                vaultFloatingButton.close();
            } else {
                vaultFloatingButton.open();
            }
        }
    }

    /**
     * Callbacks for the selection bar's select all and clear buttons.
     */
    public interface ItemSelectionListener {
        void selectAllItems();
        void clearItemSelection();
    }
}
