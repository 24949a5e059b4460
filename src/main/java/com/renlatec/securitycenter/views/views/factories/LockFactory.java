/*
 * Abstract factory that builds the matching lock widget, setup screen and validator for one lock
 * kind. The static create maps a numeric lock type to its concrete factory. Subclasses keep the
 * Context given here and use it to build their widgets.
 */
package com.renlatec.securitycenter.views.views.factories;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.renlatec.securitycenter.models.locks.LockValidator;
import com.renlatec.securitycenter.views.views.BaseLockConfirmView;
import com.renlatec.securitycenter.views.views.BaseLockView;

public abstract class LockFactory {

  // lock types: 1 = PIN, 2 = pattern, 3 = password
  public static LockFactory create(Context context, int lockType) {
    switch (lockType) {
      case 1:
        return new PINLockFactory(context);
      case 2:
        return new PatternLockFactory(context);
      case 3:
        return new PasswordLockFactory(context);
      default:
        // Any type other than 1, 2 or 3 fails at once rather than returning null.
        throw new IllegalArgumentException("Unsupported lock type " + lockType);
    }
  }

  protected Context mContext;

  public LockFactory(Context context) {
    mContext = context;
  }

  /**
   * applyUserPrefs lets a factory apply stored user settings to the widget; the two-step setup
   * screen passes false.
   */
  abstract public BaseLockView createLockView(boolean applyUserPrefs);
  abstract public BaseLockConfirmView createLockConfirmView(AppCompatActivity activity, boolean onboarding);
  abstract public LockValidator createLockValidator();

}
