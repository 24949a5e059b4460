/*
 * Hosts the lock entry screen that sets a new lock in one of three modes: onboarding, password
 * reset or lock change. Intent extras pass the lock type, mode and recovery token into
 * LockSetupViewModel. A LockFactory builds the confirm view for the view model's lock type, and
 * that view's listener hands the confirmed lock back to the view model. The view model answers
 * through a ViewState whose events decide whether to return a result, show an error, reset the
 * input or move on. After onboarding registration, an email setup screen runs and must return OK
 * before the configured next activity opens.
 */
package com.renlatec.securitycenter.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.util.VibrateUtil;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.interfaces.LockScreenBehavior;
import com.renlatec.securitycenter.managers.SecurityCenterConfig;
import com.renlatec.securitycenter.models.SecurityCenterAnalytics;
import com.renlatec.securitycenter.viewmodels.LockSetupViewModel;
import com.renlatec.securitycenter.views.views.BaseLockConfirmView;
import com.renlatec.securitycenter.views.views.factories.LockFactory;

public class LockSetupActivity extends SecurityCenterBaseActivity implements LockScreenBehavior {

    /**
     * Request code for the email setup screen started after onboarding registration;
     * onActivityResult matches on it.
     */
    private static final int ONBOARDING_RECOVERY_SETUP_REQUEST_CODE = 1;
    private static final String TAG = "LockSetupActivity";

    /**
     * Keys for launching this screen. EXTRA_MODE must hold the name() of a LockSetupViewModel.Mode
     * constant, as LockTypeSettingActivity sends for LOCK_CHANGE.
     */
    public static final String EXTRA_LOCK_TYPE = "LockSetupActivity.EXTRA_LOCK_TYPE";
    public static final String EXTRA_MODE = "LockSetupActivity.EXTRA_MODE";
    public static final String EXTRA_LINK_TOKEN = "LockSetupActivity.EXTRA_LINK_TOKEN";

    private LockSetupViewModel mViewModel;
    private BaseLockConfirmView mLockConfirmView;
    private LockSetupViewModel.Mode mMode;
    private CommonViews mCommonViews;

    /**
     * A confirmed lock goes to the view model. A failed confirmation only vibrates and leaves the
     * view as it is. A cancel ends the screen with RESULT_CANCELED.
     */
    private BaseLockConfirmView.LockConfirmListener mLockConfirmListener = new BaseLockConfirmView.LockConfirmListener() {
        @Override
        public void onLockConfirmed(CharSequence lockResult) {
            // lockResult is the entered lock itself, so it goes through the sensitive debug log.
            MPRLog.debugLogSensitive(TAG, "onLockConfirmed() called with: lockResult = [" + lockResult + "]");
            mViewModel.onLockSetupSuccess(lockResult);
        }

        @Override
        public void onFailure() {
            VibrateUtil.shortVibrate();
        }

        @Override
        public void onCancel() {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView reads the lock type and mode that initExtras stores, and
        // observeViewModel needs the mCommonViews that initView creates.
        mViewModel = ViewModelProviders.of(this).get(LockSetupViewModel.class);
        initExtras();
        initView();
        observeViewModel();
    }

    private void initExtras() {
        // A missing extra gives -1, which is handed to the view model unchanged.
        int lockType = getIntent().getIntExtra(EXTRA_LOCK_TYPE, -1);
        mViewModel.setLockType(lockType);

        String mode = getIntent().getStringExtra(EXTRA_MODE);
        // Enum.valueOf needs the exact constant name: a null mode throws NullPointerException and
        // an unknown name throws IllegalArgumentException during onCreate.
        mMode = Enum.valueOf(LockSetupViewModel.Mode.class, mode);
        mViewModel.setMode(mMode);

        // The token is null when the extra is absent, and it is stored whatever the mode.
        String linkToken = getIntent().getStringExtra(EXTRA_LINK_TOKEN);
        mViewModel.setPasswordRecoveryLinkToken(linkToken);
    }

    private void initView() {
        // The view is built for the view model's getLockTypeForView value rather than the raw
        // extra; the boolean argument is true only in ONBOARDING mode.
        mLockConfirmView = LockFactory.create(this, mViewModel.getLockTypeForView())
                .createLockConfirmView(this, mMode == LockSetupViewModel.Mode.ONBOARDING);
        setContentView(mLockConfirmView);

        mLockConfirmView.setLockConfirmListener(mLockConfirmListener);

        mCommonViews = new CommonViews(this);
    }

    private void observeViewModel() {
        mViewModel.getViewState().observe(this, this::handleViewState);
        mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());
    }

    /**
     * Each event is checked in turn, not with else-if, so a single state can fire several actions,
     * such as a reset together with a success.
     */
    private void handleViewState(LockSetupViewModel.ViewState state) {
        if (state.eventLockChangeSuccess.handle()) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        if (state.eventPasswordResetFailed.handle()) {
            Toast.makeText(this, R.string.securitycenter_error_password_reset, Toast.LENGTH_SHORT).show();
            finish();
        }
        // Clears the entered lock while the screen stays open, so the user can try again.
        if (state.eventResetOnError.handle()) {
            mLockConfirmView.reset();
        }
        if (state.eventPasswordResetSuccessfully.handle()) {
            navigateAfterRecoverySuccess();
        }
        if (state.eventRegisterSuccess.handle()) {
            navigateAfterRegisterSuccess();
        }
    }

    /**
     * The next screen comes from SecurityCenterConfig. When none is configured, the activity just
     * finishes and returns to whatever started it.
     */
    private void navigateAfterRecoverySuccess() {
        Class<?> nextActivity = SecurityCenterConfig.instance().getPasswordRecoverySuccessNextActivity();
        if (nextActivity != null) {
            startActivity(new Intent(this, nextActivity));
        }
        finish();
    }

    /**
     * Onboarding does not finish here; it waits for the email setup result in onActivityResult.
     */
    private void navigateAfterRegisterSuccess() {
        startActivityForResult(new Intent(this, EmailSetupOnboardingActivity.class), ONBOARDING_RECOVERY_SETUP_REQUEST_CODE);
        AnalyticsManager.getInstance().logEvent(SecurityCenterAnalytics.SET_PATTERN);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MPRLog.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as backing out of email setup, leaves this screen open on the
        // lock view.
        if (requestCode == ONBOARDING_RECOVERY_SETUP_REQUEST_CODE && resultCode == RESULT_OK) {
            Class<?> nextActivity = SecurityCenterConfig.instance().getRegisterUserSuccessNextActivity();
            if (nextActivity != null) {
                startActivity(new Intent(this, nextActivity));
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the lock view, which decides what going back means; the activity does
        // not finish on its own here.
        mLockConfirmView.goBack();
    }

    @Override
    public BehaviorType getLockScreenBehavior() {
        BehaviorType behavior;
        // ONBOARDING and PASSWORD_RESET only postpone the lock screen, while LOCK_CHANGE also
        // finishes; any other mode throws.
        switch (mMode) {
            case ONBOARDING:
            case PASSWORD_RESET:
                behavior = BehaviorType.POSTPONE;
                break;
            case LOCK_CHANGE:
                behavior = BehaviorType.FINISH_AND_POSTPONE;
                break;
            default:
                throw new IllegalStateException();
        }
        return behavior;
    }
}
