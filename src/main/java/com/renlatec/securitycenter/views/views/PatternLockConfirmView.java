/*
 * Supplies the header text for the pattern version of the two-step lock setup screen. It gives the
 * shared two-step view a PatternLockFactory, with waiting to confirm turned off. It then maps each
 * step the view model reports to one of the header's three layouts.
 */
package com.renlatec.securitycenter.views.views;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.viewmodels.TwoStepLockConfirmViewModel;
import com.renlatec.securitycenter.views.views.factories.PatternLockFactory;

public class PatternLockConfirmView extends TwoStepLockConfirmView {

  public PatternLockConfirmView(AppCompatActivity activity, boolean onboarding) {
    // Passing false for waitToConfirm means the base class adds no Clear or Confirm buttons on the
    // CONFIRM step for patterns. The factory supplies both the pattern widget and the validator
    // handed to the view model.
    super(activity, new PatternLockFactory(activity), onboarding, false);
  }

  @Override
  protected void setHeader(TwoStepLockConfirmViewModel.Step step, SecurityCenterHeaderView header) {
    Context context = getContext();
    CharSequence lockTypeLabel_firstLetterCapital = context.getString(R.string.securitycenter_locktype_pattern);
    // Each step shares its header with its waiting state, so the header stays the same while a
    // drawn pattern is held for Next. Onboarding alone adds the second line on the first step.
    switch (step) {
      case INITIAL:
      case INITIAL_WAITING:
        if (isOnboarding()) {
          header.setTopAndBottomText(
              context.getString(R.string.securitycenter_setlock_onboarding_upper_text_pattern),
              context.getString(R.string.securitycenter_setlock_onboarding_bottom_text_pattern));
        } else {
          header.setTopTextOnly(context.getString(R.string.securitycenter_setlock_change_middle_text_pattern));
        }
        break;
      case CONFIRM:
      case CONFIRM_WAITING:
        header.setTopTextOnly(context.getString(R.string.securitycenter_setlock_confirm_middle_text_pattern));
        break;
      // SUCCESS and FAILURE are the only steps that show the icon, and each sets its own image
      // over the one the base class set at start-up.
      case SUCCESS:
        header.setTopTextAndIcon(context.getString(R.string.securitycenter_setlock_success_middle_text_pattern),
            R.drawable.renlatec_ic_positive);
        break;
      case FAILURE:
        header.setTopTextAndIcon(context.getString(R.string.securitycenter_setlock_failure_middle_text_pattern),
            R.drawable.renlatec_ic_negative_2);
        break;
    }
  }

}
