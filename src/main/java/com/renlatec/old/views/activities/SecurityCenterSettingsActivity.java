/*
 * Hosts the security center settings list and gates it behind the internal lock screen. init
 * creates the presenter, binds each row's click to a presenter method, subscribes to feature
 * status, common stream and logbook LiveData, and then asks for the lock screen for result.
 * onActivityResult finishes the screen unless the lock returned RESULT_OK, in which case an
 * optional EXTRA_TARGET jumps straight to the recovery email flow. Both onCreate and onNewIntent
 * run init, so every new intent rebuilds the presenter and bindings and asks for the lock again.
 * onResume refreshes the email status and tells the logbook view model the screen is back.
 */
package com.renlatec.old.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.lifecycle.ViewModelProviders;

import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.status.RenlaTecStatusManager;
import com.renlatec.common.status.RenlaTecStatusViewModel;
import com.renlatec.common.status.RenlaTecUIStatus;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.views.RenlaTecSwitchView;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.logbook.managers.LogbookCaptureManager;
import com.renlatec.logbook.viewmodels.LogbookSettingsViewModel;
import com.renlatec.logbook.views.activities.LogbookEntriesActivity;
import com.renlatec.old.presenters.SecurityCenterSettingsPresenter;
import com.renlatec.old.presenters.SecurityCenterSettingsPresenterImpl;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.interfaces.LockScreenBehavior;
import com.renlatec.securitycenter.managers.InternalLockScreenManager;
import com.renlatec.securitycenter.viewmodels.EmailSetupViewModel;

public class SecurityCenterSettingsActivity extends RenlaTecBaseActivity implements LockScreenBehavior {

    /**
     * Intent extra naming a screen to open right after unlocking; TARGET_EMAIL_SETUP is the only
     * value acted on.
     */
    public static final String EXTRA_TARGET = "EXTRA_TARGET";
    public static final String TARGET_EMAIL_SETUP = "TARGET_EMAIL_SETUP";
    /**
     * Request code checked in onActivityResult to recognise the lock screen's answer.
     */
    private static final int LOCK_REQUEST_CODE = 1;
    private static final String TAG = "SecurityCenterSettingsActivity";

    private SecurityCenterSettingsPresenter presenter;
    private RenlaTecSwitchView mLogbookSwitch;
    private RenlaTecStatusViewModel mStatusViewModel;
    private EmailSetupViewModel mRecoveryEmailViewModel;
    private LogbookSettingsViewModel mLogbookSettingsViewModel;
    private CommonViews mCommonViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.securitycenter_settings);
        // ViewModelProviders scopes these to this activity, so the same instances survive
        // configuration changes.
        mStatusViewModel = ViewModelProviders.of(this).get(RenlaTecStatusViewModel.class);
        mRecoveryEmailViewModel = ViewModelProviders.of(this).get(EmailSetupViewModel.class);
        mLogbookSettingsViewModel = ViewModelProviders.of(this).get(LogbookSettingsViewModel.class);
        init(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRecoveryEmailViewModel.queryEmailStatus();
        mLogbookSettingsViewModel.onScreenResumed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(intent);
    }

    private void init(Intent intent) {
        presenter = new SecurityCenterSettingsPresenterImpl(this);
        initView();
        observeViewModel();
        // Requested after the presenter is created, since a successful unlock calls launchTarget,
        // which uses the presenter.
        InternalLockScreenManager.instance().startLockScreenForResult(this, LOCK_REQUEST_CODE);
    }

    private void initView() {
        mCommonViews = new CommonViews(this);
        RenlaTecToolbar toolBar = mCommonViews.getToolbar();
        toolBar.setTitle(getString(R.string.securitycenter_settings_title));
        toolBar.setBackIcon();

        ViewGroup recoveryEmailLayout = findViewById(R.id.securitycenter_recoveryemail);
        RenlaTecUiUtils.setupIconTextPair(recoveryEmailLayout, R.drawable.v2_ic_recovery_email,
                R.string.securitycenter_recoveryemail, (view) -> presenter.onRecoveryEmailClick());
        ViewGroup briefExitLayout = findViewById(R.id.securitycenter_briefexit);
        RenlaTecUiUtils.setupIconTextPair(briefExitLayout, R.drawable.v2_ic_brief_exit,
                R.string.securitycenter_briefexit, (view) -> presenter.onBriefExitClick());
        ViewGroup lockTypeLayout = findViewById(R.id.securitycenter_locktype);
        RenlaTecUiUtils.setupIconTextPair(lockTypeLayout, R.drawable.v2_ic_lock_type,
                R.string.securitycenter_locktype, (view) -> presenter.onChangeLockTypeClick());
        ViewGroup preventUninstallLayout = findViewById(R.id.securitycenter_prevent_uninstall);
        View preventUninstallDividerView = findViewById(R.id.preventUninstallDivider);
        RenlaTecUiUtils.setupIconTextPair(preventUninstallLayout, R.drawable.v2_ic_prevent_uninstall,
                R.string.securitycenter_preventuninstall, (view) -> presenter.onPreventUninstallClick());

        ViewGroup logBookLayout = findViewById(R.id.securitycenter_logbook);
        RenlaTecUiUtils.setupIconTextPair(logBookLayout, R.drawable.v2_ic_logbook,
                R.string.securitycenter_logbook, (view) -> presenter.onLogBookClick());
        // The row's switch is made visible here and kept in step with the logbook setting in
        // observeViewModel.
        mLogbookSwitch = logBookLayout.findViewById(R.id.switchView);
        mLogbookSwitch.setVisibility(View.VISIBLE);

        // In production the prevent-uninstall row and its divider are hidden, so its click handler
        // above can't be reached there.
        if (DebugLevelManager.instance().isProduction()) {
            MPRLog.w(TAG, "SecurityCenterSettingsActivity: initView: disabling feature in production: prevent uninstall");
            preventUninstallDividerView.setVisibility(View.GONE);
            preventUninstallLayout.setVisibility(View.GONE);
        }
    }

    private void observeViewModel() {
        mCommonViews.observeCommonStreams(mLogbookSettingsViewModel.getCommonStreams());
        // Only recovery email, brief exit and lock type get status text; the prevent-uninstall and
        // logbook rows have no status observer.
        mStatusViewModel.getFeatureUIStatus(RenlaTecStatusManager.Feature.RECOVERY_EMAIL).observe(this,
                (uiStatus) -> setupStatus(uiStatus, findViewById(R.id.securitycenter_recoveryemail)));
        mStatusViewModel.getFeatureUIStatus(RenlaTecStatusManager.Feature.BRIEF_EXIT).observe(this,
                (uiStatus) -> setupStatus(uiStatus, findViewById(R.id.securitycenter_briefexit)));
        mStatusViewModel.getFeatureUIStatus(RenlaTecStatusManager.Feature.LOCK_TYPE).observe(this,
                (uiStatus) -> setupStatus(uiStatus, findViewById(R.id.securitycenter_locktype)));
        mLogbookSettingsViewModel.getLogbookEnabled().observe(this, enabled -> {
            // Detaching the listener before setChecked keeps this programmatic update from calling
            // onLogbookSwitchChange and writing the same value back to the view model; a fresh
            // listener is attached afterwards.
            mLogbookSwitch.setOnCheckedChangeListener(null);
            mLogbookSwitch.setChecked(enabled);
            mLogbookSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onLogbookSwitchChange(isChecked);
                }
            });
        });
    }

    private void setupStatus(RenlaTecUIStatus uiStatus, ViewGroup viewGroup) {
        RenlaTecUiUtils.setupStatus(viewGroup, uiStatus.getText(), uiStatus.getTextColor());
    }

    /**
     * Turning the logbook on without camera permission opens LogbookEntriesActivity with
     * EXTRA_ENABLE_LOGBOOK set instead of changing the setting; turning it off, or on with
     * permission, updates the view model directly.
     */
    private void onLogbookSwitchChange(boolean checked) {
        MPRLog.d(TAG, "onLogbookSwitchChange() called with: checked = [" + checked + "]");
        if (checked && !LogbookCaptureManager.instance().areCameraPermissionsGranted()) {
            startActivity(new Intent(this, LogbookEntriesActivity.class)
                    .putExtra("EXTRA_ENABLE_LOGBOOK", true));
        } else {
            mLogbookSettingsViewModel.setLogbookEnabled(checked);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled lock screen, closes the settings
        // screen; other request codes are ignored here.
        if (requestCode == LOCK_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                launchTarget();
            } else {
                finish();
            }
        }
    }

    /**
     * onNewIntent never calls setIntent, so getIntent here returns the intent that first started
     * the activity.
     */
    private void launchTarget() {
        final Bundle intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
            return;
        }

        // The empty default means a missing key simply matches no target.
        String target = intentExtras.getString(EXTRA_TARGET, "");
        if (target.equals(TARGET_EMAIL_SETUP)) {
            presenter.onRecoveryEmailClick();
        }
    }

    @Override
    public BehaviorType getLockScreenBehavior() {
        return BehaviorType.FINISH_AND_POSTPONE;
    }
}
