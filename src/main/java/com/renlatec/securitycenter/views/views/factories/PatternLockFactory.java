/*
 * Builds the pattern versions of the lock widget, setup screen and validator. Unlike the other two
 * factories, it can apply a stored user setting to the widget.
 */
package com.renlatec.securitycenter.views.views.factories;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.renlatec.securitycenter.models.locks.LockValidator;
import com.renlatec.securitycenter.models.locks.PatternLockValidator;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;
import com.renlatec.securitycenter.views.views.BaseLockConfirmView;
import com.renlatec.securitycenter.views.views.BaseLockView;
import com.renlatec.securitycenter.views.views.RenlaTecPatternLockView;
import com.renlatec.securitycenter.views.views.PatternLockConfirmView;

public class PatternLockFactory extends LockFactory {

  public PatternLockFactory(Context context) {
    super(context);
  }

  @Override public BaseLockView createLockView(boolean applyUserPrefs) {
    RenlaTecPatternLockView lock = new RenlaTecPatternLockView(mContext);
    // The pattern-visible preference is read only when asked for. Otherwise the widget keeps its
    // default, which is what the setup screen gets since it passes false.
    if (applyUserPrefs) {
      lock.setPatternVisible(SecurityCenterPrefs.instance().PATTERN_VISIBLE.get());
    }
    return lock;
  }

  @Override public BaseLockConfirmView createLockConfirmView(AppCompatActivity activity, boolean onboarding) {
    // The onboarding flag is passed on, and PatternLockConfirmView uses it to choose the header
    // for its first step.
    return new PatternLockConfirmView(activity, onboarding);
  }

  @Override public LockValidator createLockValidator() {
    return new PatternLockValidator();
  }
}
