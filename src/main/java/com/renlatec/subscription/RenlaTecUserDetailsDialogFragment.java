package com.renlatec.subscription;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.renlatec.R;
import com.renlatec.common.subscription.network.model.GeneralPartnerUserDetails;
import com.renlatec.common.subscription.ui.BaseUserDetailsDialogFragment;
import com.renlatec.common.ui.util.DialogUtils;

/**
 * Asks for the customer's details that a partner requires after its code was redeemed, and sends
 * them to the partner server. Success completes the subscription; failure keeps the dialog open.
 */
public class RenlaTecUserDetailsDialogFragment extends BaseUserDetailsDialogFragment {

    private View mRoot;
    private EditText mEtName;
    private EditText mEtEmail;
    private EditText mEtPhone;
    private View mTvError;

    public static RenlaTecUserDetailsDialogFragment create(Bundle args) {
        RenlaTecUserDetailsDialogFragment fragment = new RenlaTecUserDetailsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.subscription_user_details_layout, null);
        mEtName = mRoot.findViewById(R.id.etName);
        mEtEmail = mRoot.findViewById(R.id.etEmail);
        mEtPhone = mRoot.findViewById(R.id.etPhone);
        mTvError = mRoot.findViewById(R.id.tvUserDetailsError);
        mRoot.findViewById(R.id.btnSendDetails).setOnClickListener(v -> {
            mTvError.setVisibility(View.GONE);
            submit(new GeneralPartnerUserDetails(mEtName.getText().toString().trim(),
                    mEtEmail.getText().toString().trim(), mEtPhone.getText().toString().trim()));
        });

        return DialogUtils.setupFullScreenDialog(getActivity(), mRoot);
    }

    @Override
    protected void onSubmitCompleted(boolean success) {
        if (success) {
            // The partner subscription is active now: run the feature that was waiting for it.
            getMSubscriptionUiHelper().getViewModel().onSubscriptionSuccess();
            dismiss();
        } else {
            mTvError.setVisibility(View.VISIBLE);
        }
    }
}
