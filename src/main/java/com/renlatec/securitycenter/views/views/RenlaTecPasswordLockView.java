/*
 * Password lock entry. It inflates a single text field with an Enter button. Pressing Enter
 * publishes the typed text as the lock result. Success and failure have no visual effect. A
 * keyboard-visibility callback hides the bottom buttons area while the soft keyboard is shown.
 */
package com.renlatec.securitycenter.views.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.renlatec.common.ui.util.KeyboardVisiblityHelper;
import com.renlatec.securitycenter.R;

public class RenlaTecPasswordLockView extends BaseLockView {

    private EditText mPasswordInputEditText;
    private View mBottomButtonsVisibilityView;

    public RenlaTecPasswordLockView(Context context) {
        super(context);
        init();
    }

    @Override
    public String getCurrentLockResult() {
        // Returns the typed text as-is. An empty field gives an empty string.
        return mPasswordInputEditText.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // nop
    }

    @Override
    public void reset() {
        mPasswordInputEditText.setText("");
    }

    @Override
    public void displaySuccess() {
        // nop
    }

    @Override
    public void displayFailure() {
    }

    @Override
    public boolean shouldPopupKeyboard() { return true; }

    @Override
    public String getInitialStatus() {
        return getContext().getString(R.string.securitycenter_lockscreen_status_initial_password);
    }

    @Override
    public String getWrongStatus() {
        return getContext().getString(R.string.securitycenter_lockscreen_status_wrong_password);
    }

    private void init() {
        inflate(getContext(), R.layout.securitycenter_password_lock_layout, this);
        TextInputLayout mPasswordInput = findViewById(R.id.passwordInput);
        mPasswordInputEditText = mPasswordInput.getEditText();
        Button mBtnEnter = findViewById(R.id.btnEnter);
        mBtnEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishes whatever is in the field, even an empty string. No length or content
                // check happens here.
                publishLockResult(getCurrentLockResult());
            }
        });

        // Hides the bottom buttons layout while the keyboard is visible and shows it again when hidden
        mBottomButtonsVisibilityView = findViewById(R.id.bottomButtonsVisibilityFrame);
        KeyboardVisiblityHelper.setKeyboardVisibilityListener(this, new KeyboardVisiblityHelper.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                // GONE rather than INVISIBLE, so the space is released while the keyboard takes up
                // the screen.
                mBottomButtonsVisibilityView.setVisibility(keyboardVisible ? View.GONE : View.VISIBLE);
            }
        });
    }
}
