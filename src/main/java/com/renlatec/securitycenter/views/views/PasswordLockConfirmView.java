/*
 * Screen for choosing a password, typed into two fields. The set button passes both texts to
 * PasswordLockConfirmViewModel. The view model's answer returns as a ViewState. handleState
 * renders the header for the state's step and forwards any result or failure to the
 * LockConfirmListener. Cancel and goBack both report a cancel. The constructor must inflate the
 * views before it starts observing, because handleState uses the header and the resource provider.
 */
package com.renlatec.securitycenter.views.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputLayout;
import com.renlatec.common.resource.DefaultResourceProvider;
import com.renlatec.common.resource.ResourceProvider;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.viewmodels.PasswordLockConfirmViewModel;
import com.renlatec.securitycenter.viewmodels.PasswordLockConfirmViewModel.ViewState;

public class PasswordLockConfirmView extends BaseLockConfirmView<PasswordLockConfirmViewModel> {

    private SecurityCenterHeaderView mHeaderView;

    private TextInputLayout mPasswordInput;
    private TextInputLayout mPasswordConfirm;

    private ResourceProvider mResProvider;

    public PasswordLockConfirmView(AppCompatActivity parentActivity) {
        super(parentActivity, PasswordLockConfirmViewModel.class);
        // initView must come first. Observing LiveData with an active owner and an existing value
        // delivers that value at once, and handleState would then touch unset fields.
        initView();
        observeViewModel();
    }

    @Override
    public void goBack() {
        // Back behaves exactly like the cancel button.
        publishCancel();
    }

    @Override
    public void reset() {
        // Clears both fields before resetting the view model, so the next state rendered matches
        // empty input.
        mPasswordInput.getEditText().setText("");
        mPasswordConfirm.getEditText().setText("");
        mViewModel.reset();
    }

    private void initView() {
        inflate(getContext(), R.layout.securitycenter_password_select_layout, this);

        mHeaderView = findViewById(R.id.header);
        mPasswordInput = findViewById(R.id.passwordInput);
        mPasswordConfirm = findViewById(R.id.passwordConfirm);

        Button btnSetPassword = findViewById(R.id.btnSetPassword);
        btnSetPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mPasswordInput.getEditText().getText().toString();
                String confirm = mPasswordConfirm.getEditText().getText().toString();

                // Matching and validation happen in the view model. The outcome comes back only
                // through the observed ViewState.
                mViewModel.onLockSet(password, confirm);
            }
        });

        View btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                publishCancel();
            }
        });

        // The resource provider is created once here and is used only to resolve failure messages
        // in handleState.
        mResProvider = new DefaultResourceProvider(getContext());
    }

    private void observeViewModel() {
        mViewModel.getViewState().observe(getLifecycleOwner(), new Observer<ViewState>() {
            @Override
            public void onChanged(@Nullable ViewState viewState) {
                handleState(viewState);
            }
        });
    }

    private void handleState(ViewState viewState) {
        Context context = getContext();
        // Steps not listed leave the header unchanged.
        switch (viewState.step) {
            case INITIAL:
                mHeaderView.setTopAndBottomText(
                        context.getString(R.string.securitycenter_password_select_title),
                        context.getString(R.string.securitycenter_password_select_description));
                break;
            case SUCCESS:
                mHeaderView.setTopTextAndIcon(
                        context.getString(R.string.securitycenter_password_select_success),
                        R.drawable.renlatec_ic_positive);
                break;
            case FAILURE:
                // The failure message comes from the state and is resolved through the resource
                // provider. The description line stays underneath so the user still sees the
                // requirements.
                mHeaderView.setTopAndBottomText(
                        viewState.failureErrorMessage.loadString(mResProvider),
                        context.getString(R.string.securitycenter_password_select_description));
                break;
        }

        // handle() is called on every state delivery. Only a non-null result is forwarded as the
        // chosen password.
        CharSequence result = viewState.publishResult.handle();
        if (result != null) {
            publishLockResult(result);
        }

        // Checked independently of the result, so a single state could publish both.
        if (viewState.publishFailure.handle()) {
            publishFailure();
        }
    }
}
