/*
 * Shows the lock type settings: a radio list of lock options, each with an extra clickable area
 * for editing, plus switches for pattern visibility and biometric unlock. User input flows from
 * the adapter and switch listeners into LockTypeViewModel. The view model's LiveData streams then
 * drive the selection, the switch states, navigation to the lock editor and the biometric prompt.
 * Editing a lock starts LockSetupActivity in LOCK_CHANGE mode. On return, the view model is told
 * through onBackFromLockEdit, whatever the result code. Switch states set from the view model are
 * applied with their listener detached, so the change is not sent back as user input.
 */
package com.renlatec.securitycenter.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.adapters.RenlaTecRadioGroupAdapter;
import com.renlatec.common.ui.layouts.RenlaTecSwitchLayout;
import com.renlatec.common.ui.model.RadioItemModel;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.interfaces.LockScreenBehavior;
import com.renlatec.securitycenter.utils.BiometricPromptHelper;
import com.renlatec.securitycenter.viewmodels.LockSetupViewModel;
import com.renlatec.securitycenter.viewmodels.LockTypeViewModel;

import java.util.List;

public class LockTypeSettingActivity extends RenlaTecBaseActivity implements LockScreenBehavior {

    /**
     * Request code for the LockSetupActivity launch; onActivityResult reacts only to this code.
     */
    private static final int LOCK_EDIT_REQUEST_CODE = 1;

    private LockTypeViewModel mViewModel;
    private RecyclerView mRadioGroup;
    private RenlaTecRadioGroupAdapter mRadioAdapter;
    private SwitchCompat mSwitchPatternVisibility;
    private SwitchCompat mSwitchBiometric;
    private CommonViews mCommonViews;

    /**
     * Only forwards input: a selection passes the item's value, and an extra-area tap passes the
     * item id to onEditClicked. The view model decides what follows.
     */
    private RenlaTecRadioGroupAdapter.RadioGroupListener mRadioListener = new RenlaTecRadioGroupAdapter.RadioGroupListener() {
        @Override
        public void onSelectionChanged(Object withValue) {
            mViewModel.onSelectionChanged(withValue);
        }

        @Override
        public void onExtraAreaClick(RadioItemModel item) {
            mViewModel.onEditClicked(item.getId());
        }
    };

    /**
     * User toggles of pattern visibility go straight to the view model as the new visibility.
     */
    private CompoundButton.OnCheckedChangeListener mPatternVisibilitySwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mViewModel.setPatternVisible(isChecked);
        }
    };

    /**
     * User toggles are reported to onBiometricChecked; turning it on can lead to a
     * showBiometricPrompt event from the view model.
     */
    private CompoundButton.OnCheckedChangeListener mBiometricSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mViewModel.onBiometricChecked(isChecked);
        }
    };

    @Override
    public LockScreenBehavior.BehaviorType getLockScreenBehavior() {
        // Fixed for this screen, and the same as LockSetupActivity uses in LOCK_CHANGE mode.
        return LockScreenBehavior.BehaviorType.FINISH_AND_POSTPONE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(LockTypeViewModel.class);
        mCommonViews = new CommonViews(this);
        // The common streams are observed before the layout is set, because CommonViews only needs
        // the activity.
        mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());
        initView();
        observeViewModel();
    }

    private void initView() {
        setContentView(R.layout.securitycenter_activity_lock_type);
        RenlaTecToolbar toolbar = RenlaTecUiUtils.getRenlaTecToolbar(this);
        toolbar.setTitle(R.string.securitycenter_locktype);
        toolbar.setBackIcon();

        // The options are read once when the view is built; later selection changes arrive through
        // getCurrentSelectionId.
        List<RadioItemModel> radioItems = mViewModel.getRadioOptions();
        mRadioAdapter = new RenlaTecRadioGroupAdapter(radioItems, mRadioListener);
        // Turning on the extra clickable area is what makes onExtraAreaClick reachable, and with
        // it the edit navigation.
        mRadioAdapter.setShowExtraClickableArea(true);
        mRadioAdapter.setShowDividerForLastItem(true);
        mRadioGroup = findViewById(R.id.radio_group);
        mRadioGroup.setAdapter(mRadioAdapter);

        RenlaTecSwitchLayout switchPatternVisibility = findViewById(R.id.switch_pattern_visible);
        mSwitchPatternVisibility = switchPatternVisibility.getSwitch();
        mSwitchPatternVisibility.setOnCheckedChangeListener(mPatternVisibilitySwitchListener);

        RenlaTecSwitchLayout switchBiometric = findViewById(R.id.switch_fingerprint);
        mSwitchBiometric = switchBiometric.getSwitch();
        mSwitchBiometric.setOnCheckedChangeListener(mBiometricSwitchListener);
    }

    private void observeViewModel() {
        // LiveData delivers values only while this activity is started, and again on restart, so
        // the views re-sync with the view model's current state.
        mViewModel.getCurrentSelectionId().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer selectionId) {
                mRadioAdapter.setCurrentSelection(selectionId);
            }
        });

        mViewModel.getPatternVisible().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPatternVisible) {
                setPatternVisibleSwitch(isPatternVisible);
            }
        });

        mViewModel.getBiometricActive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isBiometricActive) {
                setBiometricSwitch(isBiometricActive);
            }
        });

        // The emitted value is the lock type, which becomes EXTRA_LOCK_TYPE for the setup screen.
        mViewModel.getNavigateToLockEditEvent().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer lockType) {
                navigateToChangeLock(lockType);
            }
        });

        // The payload is Void; the emission itself is the signal to show the prompt.
        mViewModel.getShowBiometricPrompt().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                showBiometricPrompt();
            }
        });
    }

    private void showBiometricPrompt() {
        // showBiometricPrompt returns false when the prompt cannot be shown; otherwise the view
        // model's callback receives the outcome.
        if (!BiometricPromptHelper.showBiometricPrompt(
                this, mViewModel.getBiometricPromptCallback(),
                getString(R.string.securitycenter_setup_biometric_authentication_description),
                getString(R.string.securitycenter_setup_biometric_authentication_cancel),
                getString(R.string.securitycenter_setup_biometric_authentication_subtitle),
                getString(R.string.securitycenter_setup_biometric_authentication_title))) {
            // prompt could not be shown, so turn the switch back off
            setBiometricSwitch(false);
        }
    }

    /**
     * setChecked fires OnCheckedChangeListener. Detaching it first stops a value pushed by the
     * view model, for example true, from coming back as onBiometricChecked(true) and looping.
     */
    private void setBiometricSwitch(boolean checked) {
        mSwitchBiometric.setOnCheckedChangeListener(null);
        mSwitchBiometric.setChecked(checked);
        mSwitchBiometric.setOnCheckedChangeListener(mBiometricSwitchListener);
    }

    /**
     * Same detach and reattach as for the biometric switch, so setPatternVisible is not called
     * back for a value the view model already holds.
     */
    private void setPatternVisibleSwitch(boolean visible) {
        mSwitchPatternVisibility.setOnCheckedChangeListener(null);
        mSwitchPatternVisibility.setChecked(visible);
        mSwitchPatternVisibility.setOnCheckedChangeListener(mPatternVisibilitySwitchListener);
    }

    private void navigateToChangeLock(int type) {
        Intent intent = new Intent(this, LockSetupActivity.class);
        intent.putExtra(LockSetupActivity.EXTRA_LOCK_TYPE, type);
        // The mode is sent by name, which LockSetupActivity turns back into the enum with
        // Enum.valueOf.
        intent.putExtra(LockSetupActivity.EXTRA_MODE, LockSetupViewModel.Mode.LOCK_CHANGE.name());
        startActivityForResult(intent, LOCK_EDIT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled edit and a successful edit both call
        // onBackFromLockEdit.
        if (requestCode == LOCK_EDIT_REQUEST_CODE) {
            mViewModel.onBackFromLockEdit();
        }
    }
}
