/*
 * Onboarding screen that asks for a recovery email or lets the user skip. Tapping Set passes the
 * typed text to the inherited view model, and the screen finishes once the base class reports that
 * the email-sent dialog was closed. Skip, back and that dismissal all finish with RESULT_OK. Skip
 * and set each log their own analytics event.
 */
package com.renlatec.securitycenter.views.activities;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.models.SecurityCenterAnalytics;
import com.renlatec.securitycenter.views.views.SecurityCenterHeaderView;

public class EmailSetupOnboardingActivity extends EmailSetupBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before this class's initViews looks up its views. The base
        // class's initViews is private and only builds CommonViews.
        setContentView(R.layout.securitycenter_recoveryemail_onboarding);
        initViews();
    }

    private void initViews() {
        final SecurityCenterHeaderView securityCenterHeaderView = (SecurityCenterHeaderView) findViewById(R.id.header);
        securityCenterHeaderView.mTvTop.setVisibility(View.VISIBLE);
        securityCenterHeaderView.mTvTop.setText(R.string.securitycenter_v2_recoveryemail_onboarding_header);

        TextInputLayout tilEmail = (TextInputLayout) findViewById(R.id.til_recovery_email);
        final EditText etEmail = tilEmail.getEditText();
        // The email-address input type gives the user a keyboard suited to typing addresses.
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

        Button btnSet = (Button)findViewById(R.id.btn_set);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString();
                mViewModel.setupEmail(email);
            }
        });

        Button btnSkip = (Button)findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping still reports RESULT_OK, the same result a successful setup gives.
                finishWithResult();
                AnalyticsManager.getInstance().logEvent(SecurityCenterAnalytics.EMAIL_SKIP);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close the screen: it reports RESULT_OK like skip, so the caller
        // cannot tell the two apart.
        finishWithResult();
    }

    @Override
    protected void onEmailSentPopupDismissed() {
        finishWithResult();
        AnalyticsManager.getInstance().logEvent(SecurityCenterAnalytics.EMAIL_SET);
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }
}
