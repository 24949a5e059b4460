/*
 * Shows a full-screen lock that asks for the user's credential before a locked package, or this
 * app itself, can continue. The activity reads the locked package and the mode from the intent and
 * hands them to LockScreenViewModel. It builds the credential input through LockFactory, and each
 * entered value goes to the view model. The view model's LiveData events then drive unlocking,
 * status text, nav buttons, the biometric prompt and the recovery dialogs. Dialog answers return
 * through onDialogResult, keyed by tag, and every lifecycle event of this screen is published to
 * LockScreenEvents.
 */
package com.renlatec.securitycenter.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.common.util.IntentUtils;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.managers.LockScreenEvents;
import com.renlatec.securitycenter.models.SecurityCenterAnalytics;
import com.renlatec.securitycenter.utils.BiometricPromptHelper;
import com.renlatec.securitycenter.viewmodels.LockScreenViewModel;
import com.renlatec.securitycenter.views.views.BaseLockView;
import com.renlatec.securitycenter.views.views.factories.LockFactory;

/**
 * We can provide one of these in the intent:
 * EXTRA_LOCKED_PACKAGE - package name of the locked app; when absent, the app itself is locked.
 * EXTRA_SECURITY_CENTER_MODE - back press cancels the lock screen instead of going home.
 */
public class LockScreenActivity extends SecurityCenterBaseActivity implements RenlaTecDialogListener {

    /**
     * Intent extra naming the locked package; initExtras falls back to SELF_LOCKED_PACKAGE when it
     * is missing.
     */
    public static final String EXTRA_LOCKED_PACKAGE = "com.renlatec.securitycenter.LockScreenActivity.EXTRA_LOCKED_PACKAGE";
    public static final String EXTRA_SECURITY_CENTER_MODE = "com.renlatec.securitycenter.LockScreenActivity.EXTRA_SECURITY_CENTER_MODE";
    /**
     * Tags for the recovery dialogs; onDialogResult uses them to tell which dialog answered.
     */
    private static final String DIALOG_PASSWORD_RECOVERY = "DIALOG_PASSWORD_RECOVERY";
    private static final String DIALOG_NO_RECOVERY = "DIALOG_NO_RECOVERY";
    private static final String DIALOG_NOT_VERIFIED = "DIALOG_NOT_VERIFIED";
    private static final String TAG = "LockScreenActivity";

    /**
     * Local copy of the locked package; unlock reads the package back from the view model instead.
     */
    private String mLockedPackage;
    private LockScreenViewModel mViewModel;
    private CommonViews mCommonViews;

    private ImageView mIcon, mIvStatus;
    private TextView mTvStatus;
    private BaseLockView mLockView;
    /**
     * Re-read from each intent, so it reflects the latest launch, and decides what back does.
     */
    private boolean mExtraSecurityCenterMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MPRLog.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        // Order matters: initExtras needs the view model, and initView reads its lock type.
        // onScreenCreated runs only after every observer is registered.
        mViewModel = ViewModelProviders.of(this).get(LockScreenViewModel.class);
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());
        initExtras(getIntent());
        initView();
        observeViewModel();
        mViewModel.onScreenCreated(mExtraSecurityCenterMode);
        // Each later lifecycle event of this activity is republished through LockScreenEvents.
        getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                LockScreenEvents.instance().publishLifecycleEvent(event);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initExtras(intent);
        mViewModel.onScreenCreated(mExtraSecurityCenterMode);
    }

    @Override
    public void onBackPressed() {
        // In security-center mode, back cancels with RESULT_CANCELED; otherwise it sends the user
        // to the home screen instead of closing.
        if (mExtraSecurityCenterMode) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else {
            IntentUtils.goHome(this);
        }
    }

    private void initView(){
        setContentView(R.layout.securitycenter_lock_screen);

        // Alpha 254 of 255 keeps the theme background almost, but not fully, opaque.
        findViewById(R.id.lockScreenRoot).setBackgroundColor(
                ColorUtils.setAlphaComponent(ThemeUtils.getThemedColorValue(this, R.attr.MPTheme_BackgroundColor), 254));

        mIcon = (ImageView) findViewById(R.id.renlatecIcon);
        mTvStatus = (TextView) findViewById(R.id.tvLockStatus);
        mIvStatus = (ImageView) findViewById(R.id.ivLockStatus);

        mIcon.setImageResource(R.drawable.renlatec_ic_logo_red);

        // The input view depends on the lock type that the view model reports, so LockFactory
        // picks it.
        mLockView = LockFactory.create(this, mViewModel.getLockType()).createLockView(true);

        FrameLayout frame = (FrameLayout) findViewById(R.id.lock_view_frame);
        frame.addView(mLockView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // This needs mLockView, so it runs only after the lock view is created.
        showInitialStatusText();

        mLockView.setLockResultListener(new BaseLockView.LockViewListener() {
            @Override
            public void onLockResultReceived(CharSequence result) {
                // The view model judges each entered value; this listener makes no decision
                // itself.
                mViewModel.onLockResult(result);
            }

            @Override
            public void onNavButtonClicked(BaseLockView.NavButton buttonType) {
                MPRLog.d(TAG, "LockScreenActivity: onNavButtonClicked: ");
                // Only the primary button acts. The biometric prompt takes precedence over cancel
                // when both are showing, and cancel ends with RESULT_CANCELED.
                if (buttonType == BaseLockView.NAV_BUTTON_PRIMARY) {
                    if (mViewModel.getShowBiometricButton().getValue()) {
                        showBiometricPrompt();
                    } else if (mViewModel.getShowCancelButton().getValue()) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            }
        });

        if (mLockView.shouldPopupKeyboard()) {
            // Lock views that want the keyboard get it shown at start, with the window resized so
            // the input stays visible.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Start with all nav buttons hidden
        mLockView.setPrimaryNavButton(0);
        mLockView.setNavButton(BaseLockView.NavButton.LEFT, 0);
        mLockView.setNavButton(BaseLockView.NavButton.RIGHT, 0);

        findViewById(R.id.btnForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.startForgotPasswordFlow();
            }
        });
    }

    private void observeViewModel() {
        // Each view-model event maps to one UI action, and the two Boolean streams set button
        // visibility.
        mViewModel.getUnlockEvent().observe(this, v -> unlock());
        mViewModel.getResetLockEvent().observe(this, v -> mLockView.reset());
        mViewModel.getShowBiometricPrompt().observe(this, v -> showBiometricPrompt());
        mViewModel.getShowPasswordRecovery().observe(this, v -> showOfferPasswordRecovery());
        mViewModel.getShowNoRecovery().observe(this, v -> showNoRecoveryAvailable());
        mViewModel.getSendRecoveryEmailSuccessful().observe(this, v -> showSendRecoverySuccess());
        mViewModel.getShowNotVerified().observe(this, v -> showEmailNotVerified());
        mViewModel.getShowBiometricButton().observe(this, b -> showBiometricButton(b));
        mViewModel.getShowCancelButton().observe(this, b -> showCancelButton(b));
        mViewModel.getShowWrongPassword().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                showWrongPasswordStatusText();
            }
        });
    }

    private void initExtras(Intent intent) {
        mLockedPackage = intent.getStringExtra(EXTRA_LOCKED_PACKAGE);
        // A missing extra means this app itself is locked, so the view model never receives null
        // from here.
        if (mLockedPackage == null) {
            mLockedPackage = LockScreenViewModel.SELF_LOCKED_PACKAGE;
        }
        mViewModel.setLockedPackage(mLockedPackage);
        mExtraSecurityCenterMode = intent.getBooleanExtra(EXTRA_SECURITY_CENTER_MODE, false);
    }

    private void unlock() {
        // The package is read from the view model, which initExtras keeps in step with each
        // intent.
        String packageName = mViewModel.getLockedPackage();

        // External package: just finish; only the app itself gets a result
        if (packageName != null && !packageName.equals(LockScreenViewModel.SELF_LOCKED_PACKAGE)) {
            try {
                AnalyticsManager.getInstance().logEvent(SecurityCenterAnalytics.APP_UNLOCKED);
            } catch (Exception e) {
                MPRLog.e(TAG, "unlock: tried to launch activity for " + packageName + ", exception " + e);
                e.printStackTrace();
            }
        } else {
            setResult(RESULT_OK);
        }
        // Both branches finish, so a successful unlock always closes the lock screen.
        finish();
    }

    private void showBiometricPrompt() {
        MPRLog.d(TAG, "LockScreenActivity: showBiometricPrompt: ");

        // The helper returns whether it could show the prompt, and the view model's callback
        // receives the biometric outcome.
        boolean showed = BiometricPromptHelper.showBiometricPrompt(
                this,
                mViewModel.getBiometricPromptCallback(),
                getString(R.string.securitycenter_lockscreen_biometric_description),
                getString(R.string.securitycenter_lockscreen_biometric_cancel),
                getString(R.string.securitycenter_lockscreen_biometric_subtitle),
                getString(R.string.securitycenter_lockscreen_biometric_title)
        );

        // If the prompt could not be shown, a long toast reports it and the lock view stays as it
        // is.
        if (!showed) {
            Toast.makeText(this, R.string.securitycenter_lockscreen_biometric_method_error, Toast.LENGTH_LONG).show();
        }
    }

    private void showBiometricButton(boolean show) {
        mLockView.showBiometricButton(show);
    }

    private void showCancelButton(boolean show) {
        // Resource id 0 hides the primary button; initView uses the same value at start.
        mLockView.setPrimaryNavButton(show ? R.string.securitycenter_nav_button_cancel : 0);
    }

    /**
     * The lock view supplies the text, and image resource 0 clears any earlier error icon.
     */
    private void showInitialStatusText() {
        String text = mLockView.getInitialStatus();
        mTvStatus.setText(text);
        mIvStatus.setImageResource(0);
    }

    /**
     * A wrong entry swaps in the lock view's error text and a negative icon.
     */
    private void showWrongPasswordStatusText() {
        String text = mLockView.getWrongStatus();
        mTvStatus.setText(text);
        mIvStatus.setImageResource(R.drawable.renlatec_ic_negative_3);
    }

    /**
     * Offers a password reset: a single button whose click reaches onDialogResult under
     * DIALOG_PASSWORD_RECOVERY.
     */
    private void showOfferPasswordRecovery() {
        RenlaTecAlertDialogFragment fragment = new RenlaTecAlertDialogFragment();
        fragment.setShowXButton(true);
        fragment.setDialogAreaSolidBackground(true);
        fragment.setCancelOnBackgroundClick(true);
        fragment.setNumberOfButtons(1);
        fragment.setButtonLabels(new String[]{getString(R.string.securitycenter_reset_password_button)});
        fragment.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1});
        fragment.setTitleText(getString(R.string.securitycenter_reset_password_title));
        fragment.setContentText(getString(R.string.securitycenter_reset_password_content));
        RenlaTecUiUtils.showDialogWithTransition(this, fragment, DIALOG_PASSWORD_RECOVERY);
    }

    /**
     * Two-button dialog; onDialogResult acts only when which equals 1.
     */
    private void showNoRecoveryAvailable() {
        RenlaTecAlertDialogFragment fragment = new RenlaTecAlertDialogFragment();
        fragment.setShowXButton(true);
        fragment.setDialogAreaSolidBackground(true);
        fragment.setCancelOnBackgroundClick(true);
        fragment.setNumberOfButtons(2);
        fragment.setButtonLabels(new String[]{getString(R.string.securitycenter_no_recovery_button_1),
                getString(R.string.securitycenter_no_recovery_button_2)});
        fragment.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2});
        fragment.setTitleText(getString(R.string.securitycenter_no_recovery_title));
        fragment.setContentText(getString(R.string.securitycenter_no_recovery_content));
        RenlaTecUiUtils.showDialogWithTransition(this, fragment, DIALOG_NO_RECOVERY);
    }

    /**
     * Its single button opens the FAQ page through onDialogResult.
     */
    private void showEmailNotVerified() {
        RenlaTecAlertDialogFragment fragment = new RenlaTecAlertDialogFragment();
        fragment.setShowXButton(true);
        fragment.setDialogAreaSolidBackground(true);
        fragment.setCancelOnBackgroundClick(true);
        fragment.setNumberOfButtons(1);
        fragment.setButtonLabels(new String[]{getString(R.string.securitycenter_email_not_verified_button)});
        fragment.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1});
        fragment.setTitleText(getString(R.string.securitycenter_email_not_verified_title));
        fragment.setContentText(getString(R.string.securitycenter_email_not_verified_content));
        RenlaTecUiUtils.showDialogWithTransition(this, fragment, DIALOG_NOT_VERIFIED);
    }

    /**
     * Shown when the view model reports that sending the recovery email succeeded.
     */
    private void showSendRecoverySuccess() {
        RenlaTecAlertDialogFragment fragment = new RenlaTecAlertDialogFragment();
        fragment.setShowXButton(true);
        fragment.setDialogAreaSolidBackground(true);
        fragment.setCancelOnBackgroundClick(true);
        fragment.setNumberOfButtons(1);
        fragment.setButtonLabels(new String[]{getString(R.string.securitycenter_recovery_sent_button)});
        fragment.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1});
        fragment.setTitleText(getString(R.string.securitycenter_recovery_sent_title));
        fragment.setContentText(getString(R.string.securitycenter_recovery_sent_content));
        RenlaTecUiUtils.showDialogWithTransition(this, fragment, "");
    }

    @Override
    public void onDialogResult(String tag, int which, Bundle extras) {
        // Any answer from the recovery dialog, whichever button, sends the recovery email.
        if (tag.equals(DIALOG_PASSWORD_RECOVERY)) {
            mViewModel.sendRecoveryEmail();
        } else if (tag.equals(DIALOG_NO_RECOVERY)) {
            // With two buttons, only which equal to 1 opens the FAQ page; the other answer just
            // closes the dialog.
            if (which == 1) {
                IntentUtils.openBrowser(this, "https://vendor.example/faq");
            }
        } else if (tag.equals(DIALOG_NOT_VERIFIED)) {
            IntentUtils.openBrowser(this, "https://vendor.example/faq");
        }
    }

    @Override
    public void onDialogCancel(String tag, Bundle extras) {

    }
}
