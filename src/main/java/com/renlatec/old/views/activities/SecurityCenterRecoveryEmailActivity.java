/*
 * Shows and edits the user's recovery email address, driven by the email setup status LiveData on
 * the inherited mViewModel. onCreate builds the views and subscribes, onResume and onNewIntent ask
 * the view model to refresh, and each emitted status re-renders the screen through
 * updateEmailSetupUIState. The local mEditMode flag chooses between a read-only view of a stored
 * address and an editable one, and setEditMode re-renders from the last emitted status. The first
 * bottom button saves, sends again or is hidden; the second is either "learn more" or cancel.
 */
package com.renlatec.old.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatec.common.ui.layouts.RenlaTecTextInputLayout;
import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.IntentUtils;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.interfaces.LockScreenBehavior;
import com.renlatec.securitycenter.models.EmailSetupStatus;
import com.renlatec.securitycenter.views.activities.EmailSetupBaseActivity;

public class SecurityCenterRecoveryEmailActivity extends EmailSetupBaseActivity implements LockScreenBehavior {
    public static final String TAG = "SecurityCenterRecoveryEmailActivity";

    Button mButton1;
    Button mButton2;

    TextView mRecoveryMailUpperText;
    TextView mRecoveryMailBottomText;

    ImageView mLeftIcon;

    EditText mRecoveryMailEditText;
    ViewGroup mChangeEmailBtn;

    /**
     * End padding, in pixels, applied to the field only while it is read-only, so the text stops
     * short of the change-email button.
     */
    int mRecoveryEmailPaddingEnd;

    /**
     * True while the user edits an address that is already stored; it has no effect when no
     * address is stored, because that state is always editable.
     */
    boolean mEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.securitycenter_recoveryemail);
        initView();
        observeViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewModel.queryEmailStatus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mViewModel.queryEmailStatus();
    }

    private void initView() {
        RenlaTecToolbar toolBar = findViewById(R.id.renlatec_toolbar);
        toolBar.setTitle(getString(R.string.securitycenter_recoveryemail_title));
        toolBar.setBackIcon();

        mButton1 = findViewById(R.id.btn_bottom_1);
        // showSave assigns this same handler again each time it runs.
        mButton1.setOnClickListener((view -> onSaveClicked()));

        mButton2 = findViewById(R.id.btn_bottom_2);

        mChangeEmailBtn = findViewById(R.id.changeEmail);

        mRecoveryMailUpperText = findViewById(R.id.tv_recoveryemail_top);
        mRecoveryMailBottomText = findViewById(R.id.tv_recoveryemail_bottom);
        mLeftIcon = findViewById(R.id.iv_icon);
        RenlaTecTextInputLayout editTextLayout = findViewById(R.id.til_recovery_email);
        editTextLayout.preventAutoFocus();
        mRecoveryMailEditText = editTextLayout.getEditText();
        // Must run after mChangeEmailBtn is looked up above, otherwise the method takes its null
        // branch and the padding is 0.
        mRecoveryEmailPaddingEnd = calculateRecoveryEmailPadding();
    }

    private void observeViewModel() {
        mViewModel.getEmailSetupStatus().observe(this, this::updateEmailSetupUIState);
    }

    /**
     * Re-renders from the last emitted status, so it relies on the LiveData already holding a
     * value, since the overload reads its fields directly.
     */
    private void updateEmailSetupUIState() {
        updateEmailSetupUIState(mViewModel.getEmailSetupStatus().getValue());
    }

    private void updateEmailSetupUIState(EmailSetupStatus emailSetupStatus) {
        // Three states: no stored email (editable, save plus learn more), edit mode over a stored
        // email (save plus cancel), or read-only display whose first button depends on
        // verification.
        if (emailSetupStatus.mEmail.isEmpty()) {
            bottomTextNotSent();
            mRecoveryMailEditText.setEnabled(true);
            showSave(getString(R.string.securitycenter_v2_recoveryemail_button_save));
            showLearnMore();
            enableRecoveryEmailAndHideEditButton();
        } else if (mEditMode) {
            bottomTextNotSent();
            enableRecoveryEmailAndHideEditButton();
            showSave(getString(R.string.securitycenter_v2_recoveryemail_button_save));
            showCancel();
        } else {
            if (emailSetupStatus.mVerified) {
                bottomTextVerified();
                mButton1.setVisibility(View.GONE);
            } else {
                bottomTextNotVerified();
                showSave(getString(R.string.securitycenter_v2_recoveryemail_button_send_again));
            }
            disableRecoveryEmailAndShowEditButton();
            // Overwrites the field with the stored address, which is how cancelling or leaving
            // edit mode discards an unsaved change.
            mRecoveryMailEditText.setText(emailSetupStatus.mEmail);
            showLearnMore();
        }
    }

    private void bottomTextNotSent() {
        mRecoveryMailBottomText.setText(R.string.securitycenter_v2_recoveryemail_bottom_not_sent);
        mLeftIcon.setImageResource(R.drawable.v2_ic_recoveryemail_pending);
    }

    private void bottomTextNotVerified() {
        mRecoveryMailBottomText.setText(R.string.securitycenter_v2_recoveryemail_bottom_not_confirmed);
        mLeftIcon.setImageResource(R.drawable.v2_ic_recoveryemail_pending);
    }

    private void bottomTextVerified() {
        mRecoveryMailBottomText.setText(R.string.securitycenter_v2_recoveryemail_bottom_confirmed);
        mLeftIcon.setImageResource(R.drawable.v2_ic_recoveryemail_sent);
    }

    private void showSave(String buttonText) {
        mButton1.setVisibility(View.VISIBLE);
        mButton1.setText(buttonText);
        mButton1.setOnClickListener((view -> onSaveClicked()));
    }

    private void disableRecoveryEmailAndShowEditButton() {
        mChangeEmailBtn.setVisibility(View.VISIBLE);
        mRecoveryMailEditText.setEnabled(false);
        // Sets the end padding to the measured button width plus gap, keeping the ellipsized
        // single-line text clear of the change-email button.
        mRecoveryMailEditText.setPaddingRelative(mRecoveryMailEditText.getPaddingStart(),
                mRecoveryMailEditText.getPaddingTop(), mRecoveryEmailPaddingEnd, mRecoveryMailEditText.getPaddingBottom());
        mRecoveryMailEditText.setEllipsize(TextUtils.TruncateAt.END);
        mRecoveryMailEditText.setSingleLine();
        // Removing the key listener stops typing into the field;
        // enableRecoveryEmailAndHideEditButton gets one back through setInputType.
        mRecoveryMailEditText.setKeyListener(null);
        mChangeEmailBtn.setOnClickListener((view -> setEditMode(true)));
    }

    private void enableRecoveryEmailAndHideEditButton() {
        mChangeEmailBtn.setVisibility(View.GONE);
        mRecoveryMailEditText.setEnabled(true);
        mRecoveryMailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        mRecoveryMailEditText.setEllipsize(null);
        mRecoveryMailEditText.setPaddingRelative(mRecoveryMailEditText.getPaddingStart(),
                mRecoveryMailEditText.getPaddingTop(), 0, mRecoveryMailEditText.getPaddingBottom());
    }

    private void showLearnMore() {
        mButton2.setText(R.string.securitycenter_v2_recoveryemail_button_learn_more);
        mButton2.setTextColor(ThemeUtils.getThemedColorValue(this, R.attr.MPTheme_HighlightColor_Positive));
        mButton2.setOnClickListener((view -> IntentUtils.openBrowser(this, "https://appvendor.example/faq")));
    }

    private void showCancel() {
        mButton2.setText(R.string.renlatec_button_cancel);
        mButton2.setTextColor(ThemeUtils.getThemedColorValue(this, R.attr.MPTheme_HighlightColor_Negative));
        mButton2.setOnClickListener((view -> setEditMode(false)));
    }


    /**
     * mEditMode must be updated before re-rendering, because updateEmailSetupUIState reads it to
     * pick the state.
     */
    private void setEditMode(boolean isEditing) {
        mEditMode = isEditing;
        updateEmailSetupUIState();
        if (!isEditing) {
            mRecoveryMailEditText.clearFocus();
            hideSoftKeyboard();
        } else {
            mRecoveryMailEditText.requestFocus();
            RenlaTecUiUtils.showKeyboard(mRecoveryMailEditText);
        }
    }

    /**
     * Resolves a save press in order: a debug easter-egg match only leaves edit mode; otherwise
     * trimmed input equal to the stored address leaves edit mode when verified or resends when
     * not; any different input, including an empty one, goes to setupEmail.
     */
    private void onSaveClicked() {
        hideSoftKeyboard();
        String mailInput = mRecoveryMailEditText.getText().toString().trim();
        if (DebugLevelManager.instance().checkForEasterEgg(this, mailInput)) {
            setEditMode(false);
            return;
        }
        EmailSetupStatus emailSetupStatus = mViewModel.getEmailSetupStatus().getValue();
        if (mailInput.equals(emailSetupStatus.mEmail)) {
            if (emailSetupStatus.mVerified) {
                setEditMode(false);
            } else {
                mViewModel.resendEmail();
            }
        } else {
            mViewModel.setupEmail(mailInput);
        }
    }

    /**
     * Hides the keyboard for whichever view holds focus, and does nothing when no view is focused.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Measures the change-email button with unspecified specs to get its natural width before
     * layout, then adds the gap from the scalable 3dp dimension after passing it through
     * convertDpToPixels; the sum is truncated to int.
     */
    private int calculateRecoveryEmailPadding() {
        if (mChangeEmailBtn != null) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mChangeEmailBtn.measure(widthMeasureSpec, heightMeasureSpec);
            return (int) (mChangeEmailBtn.getMeasuredWidth()
                    + RenlaTecUiUtils.convertDpToPixels(this, getResources().getDimension(R.dimen.renlatec_scalable_size_3dp)));
        } else {
            return 0;
        }
    }

    @Override
    public BehaviorType getLockScreenBehavior() {
        return BehaviorType.FINISH_AND_POSTPONE;
    }

    /**
     * Once the email-sent popup closes the screen goes back to read-only mode, which also clears
     * focus and hides the keyboard.
     */
    @Override
    protected void onEmailSentPopupDismissed() {
        setEditMode(false);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and restores the stored address; only a press outside edit
        // mode leaves the screen.
        if (mEditMode) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }
}
