/*
 * Shows the onboarding agreement text, with the terms-and-conditions and privacy-policy phrases
 * turned into tappable spans. Tapping agree stores acceptance in RenlaTecPrefs, opens the lock
 * setup screen with a fade transition, finishes this screen and logs TERMS_ACCEPTED. Leaving by
 * back press stores nothing.
 */
package com.renlatec.ui.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.renlatec.R;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.managers.RenlaTecTermsAndConditionsManager;
import com.renlatec.preferences.RenlaTecPrefs;
import com.renlatec.utils.AppAnalyticsUtils;
import com.renlatec.viewHelper.RenlaTecViewHelper;

public class RenlaTecOnBoardingTermsAndConditionsActivity extends RenlaTecBaseActivity {

    private static final String TAG = RenlaTecOnBoardingTermsAndConditionsActivity.class.getSimpleName();

    private TextView mAgreementTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renlatec_onboarding_terms_and_conditions_layout);
        initView();
    }

    private void initView() {
        String agreementString = getString(R.string.renlatec_onboarding_terms_and_conditions_agreement_text);
        mAgreementTextView = findViewById(R.id.agreementText);
        SpannableString ss = new SpannableString(agreementString);
        // Both spans are applied to the same SpannableString, using the plain agreement string to
        // locate the text they cover.
        RenlaTecTermsAndConditionsManager.INSTANCE.setTermsAndConditionsSpan(this, ss, agreementString);
        RenlaTecTermsAndConditionsManager.INSTANCE.setPrivacyPolicySpan(this, ss, agreementString);
        // LinkMovementMethod is what lets the clickable spans receive taps. Without it, the text
        // would display but the links would not respond.
        mAgreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreementTextView.setText(ss);

        TextView agreeButton = findViewById(R.id.agreementBtn);
        agreeButton.setOnClickListener(view -> {
            // Acceptance is persisted before the next screen opens, so it is already recorded
            // whatever that screen does.
            RenlaTecPrefs.getInstance().ON_BOARDING_TERMS_AND_CONDITIONS_STATE.set(true);
            RenlaTecViewHelper.openLockSetupScreen(this);
            // The fade transition is set right after starting the next activity and before finish,
            // so it applies to that switch.
            RenlaTecUiUtils.setupActivityFadeTransition(this);
            finish();
            AnalyticsManager.getInstance().logEvent(AppAnalyticsUtils.TERMS_ACCEPTED);
        });
    }

}
