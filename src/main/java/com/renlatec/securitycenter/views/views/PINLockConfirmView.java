/*
 * Two-step PIN lock setup. It passes the superclass a PIN lock factory and the onboarding flag,
 * and supplies only the header content for each step. setHeader picks PIN-specific strings and
 * icons for the steps of TwoStepLockConfirmViewModel.
 */
package com.renlatec.securitycenter.views.views;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.viewmodels.TwoStepLockConfirmViewModel;
import com.renlatec.securitycenter.views.views.factories.PINLockFactory;

public class PINLockConfirmView extends TwoStepLockConfirmView {

    public PINLockConfirmView(AppCompatActivity parentActivity, boolean onboarding) {
        super(parentActivity, new PINLockFactory(parentActivity), onboarding, false);
    }

    @Override
    protected void setHeader(TwoStepLockConfirmViewModel.Step step, SecurityCenterHeaderView header) {
        Context context = getContext();
        context.getString(R.string.securitycenter_locktype_pin);
        // Any step not listed here leaves the header as it was.
        switch (step) {
            case INITIAL:
                // During onboarding the header shows two lines of guidance. Changing an existing
                // lock shows a single line.
                if (isOnboarding()) {
                    header.setTopAndBottomText(
                            context.getString(R.string.securitycenter_setlock_onboarding_upper_text_pin),
                            context.getString(R.string.securitycenter_setlock_onboarding_bottom_text_pin));
                } else {
                    header.setTopTextOnly(context.getString(R.string.securitycenter_setlock_change_middle_text_pin));
                }
                break;
            case CONFIRM:
                header.setTopTextOnly(context.getString(R.string.securitycenter_setlock_confirm_middle_text_pin));
                break;
            case SUCCESS:
                // The SUCCESS and FAILURE steps add a positive or negative icon beside the
                // message.
                header.setTopTextAndIcon(
                        context.getString(R.string.securitycenter_setlock_success_middle_text_pin),
                        R.drawable.renlatec_ic_positive);
                break;
            case FAILURE:
                header.setTopTextAndIcon(
                        context.getString(R.string.securitycenter_setlock_failure_middle_text_pin),
                        R.drawable.renlatec_ic_negative_2);
                break;
        }
    }
}
