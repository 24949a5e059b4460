/*
 * Builds the password versions of the lock widget, setup screen and validator, creating a new
 * object on each call.
 */
package com.renlatec.securitycenter.views.views.factories;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.renlatec.securitycenter.models.locks.LockValidator;
import com.renlatec.securitycenter.models.locks.PasswordLockValidator;
import com.renlatec.securitycenter.views.views.BaseLockConfirmView;
import com.renlatec.securitycenter.views.views.BaseLockView;
import com.renlatec.securitycenter.views.views.RenlaTecPasswordLockView;
import com.renlatec.securitycenter.views.views.PasswordLockConfirmView;

public class PasswordLockFactory extends LockFactory {

  public PasswordLockFactory(Context context) {
    super(context);
  }

  @Override public BaseLockView createLockView(boolean applyUserPrefs) {
    // applyUserPrefs has no effect on the password widget.
    return new RenlaTecPasswordLockView(mContext);
  }

  @Override public BaseLockConfirmView createLockConfirmView(AppCompatActivity activity, boolean onboarding) {
    // onboarding is not passed on, so the password setup screen is built the same way in and out
    // of onboarding.
    return new PasswordLockConfirmView(activity);
  }

  @Override public LockValidator createLockValidator() {
    return new PasswordLockValidator();
  }
}
