/*
 * Builds the PIN versions of the lock widget, setup screen and validator, creating a new object on
 * each call.
 */
package com.renlatec.securitycenter.views.views.factories;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.renlatec.securitycenter.models.locks.LockValidator;
import com.renlatec.securitycenter.models.locks.PINLockValidator;
import com.renlatec.securitycenter.views.views.BaseLockConfirmView;
import com.renlatec.securitycenter.views.views.BaseLockView;
import com.renlatec.securitycenter.views.views.RenlaTecPinLockView;
import com.renlatec.securitycenter.views.views.PINLockConfirmView;

public class PINLockFactory extends LockFactory {

  public PINLockFactory(Context context) {
    super(context);
  }

  @Override public BaseLockView createLockView(boolean applyUserPrefs) {
    // applyUserPrefs is ignored, so the PIN widget is built the same way either way.
    return new RenlaTecPinLockView(mContext);
  }

  @Override public BaseLockConfirmView createLockConfirmView(AppCompatActivity activity, boolean onboarding) {
    // The activity and the onboarding flag go straight to the setup screen.
    return new PINLockConfirmView(activity, onboarding);
  }

  @Override public LockValidator createLockValidator() {
    return new PINLockValidator();
  }
}
