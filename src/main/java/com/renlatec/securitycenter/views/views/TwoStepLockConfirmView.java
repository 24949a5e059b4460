/*
 * Base screen for setting a new lock through an initial step and a confirm step, with the lock
 * kind chosen by a LockFactory. The factory supplies the validator given to the view model and the
 * lock widget placed in the frame. Input flows from the widget's listener callbacks into the view
 * model. Each view state it emits comes back through handleState, which sets the widget's buttons
 * and enabled state, asks the subclass for the header, and publishes result, cancel or failure
 * events.
 */
package com.renlatec.securitycenter.views.views;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.viewmodels.TwoStepLockConfirmViewModel;
import com.renlatec.securitycenter.views.views.factories.LockFactory;

public abstract class TwoStepLockConfirmView extends BaseLockConfirmView<TwoStepLockConfirmViewModel>
    implements BaseLockView.LockViewListener {

  private static final String TAG = "TwoStepLockConfirmView";

  private boolean mOnboarding;
  /**
   * When true, the CONFIRM step also shows Clear and Confirm buttons, both disabled at first. The
   * same flag is handed to the view model.
   */
  private boolean mWaitToConfirm;
  private LockFactory mFactory;
  private SecurityCenterHeaderView mHeaderView;
  private BaseLockView mLockView;

  public TwoStepLockConfirmView(AppCompatActivity activity, LockFactory factory, boolean onboarding, boolean waitToConfirm) {
    super(activity, TwoStepLockConfirmViewModel.class);
    mOnboarding = onboarding;
    mWaitToConfirm = waitToConfirm;
    mFactory = factory;
    // The validator and the wait flag reach the view model before observing starts, so the first
    // state delivered is handled with them in place. initView must run before observeViewModel
    // because handleState uses the lock widget and the header.
    mViewModel.setValidator(mFactory.createLockValidator());
    mViewModel.setWaitToConfirm(mWaitToConfirm);

    initView();
    observeViewModel();
  }

  @Override
  public void goBack() {
    mViewModel.goBack();
  }

  @Override
  public void reset() {
    mViewModel.reset();
  }

  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.securitycenter_2_step_lock_confirm, this, true);
    mHeaderView = findViewById(R.id.header);
    // false keeps stored user settings off the widget, so the pattern widget here ignores the
    // pattern-visible preference.
    mLockView = mFactory.createLockView(false);
    FrameLayout lockViewFrame = findViewById(R.id.lockViewFrame);
    lockViewFrame.addView(mLockView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    mLockView.setLockResultListener(this);
    // The biometric button stays hidden on this screen.
    mLockView.showBiometricButton(false);
    // Any later header call that shows an icon sets its own image over this one.
    mHeaderView.mIvIcon.setImageResource(R.drawable.renlatec_ic_approved);
  }

  private void observeViewModel() {
    // The observer is bound to the lifecycle owner, so LiveData delivers states only while the
    // owner is active and drops the observer when it is destroyed.
    mViewModel.getViewState().observe(getLifecycleOwner(), new Observer<TwoStepLockConfirmViewModel.ViewState>() {
      @Override public void onChanged(TwoStepLockConfirmViewModel.ViewState viewState) {
        handleState(viewState);
      }
    });
  }

  @Override public void onLockResultReceived(CharSequence result) {
    mViewModel.onLockResult(result);
  }

  /**
   * MIDDLE goes back, LEFT clears the entry, and RIGHT hands the widget's current input to the
   * view model for Next or Confirm.
   */
  @Override public void onNavButtonClicked(BaseLockView.NavButton navButton) {
    MPRLog.d(TAG, "onNavButtonClicked() called with: navButton = [" + navButton + "]");
    switch (navButton) {
      case MIDDLE:
        mViewModel.goBack();
        break;
      case LEFT:
        mViewModel.onClearClicked();
        break;
      case RIGHT:
        mViewModel.onNextClicked(mLockView.getCurrentLockResult());
    }
  }

  /**
   * Buttons are set per step, with 0 passed where a step shows no button. INITIAL and CONFIRM
   * reset and enable the widget for input. Their waiting states disable it and offer Clear plus
   * Next or Confirm. SUCCESS and FAILURE show the outcome and pass 0 for every button.
   */
  private void handleState(TwoStepLockConfirmViewModel.ViewState viewState) {
    switch (viewState.step) {
      case INITIAL:
        mLockView.reset();
        mLockView.setEnabled(true);
        // During onboarding the first step offers no cancel button; outside onboarding it shows
        // Cancel.
        mLockView.setPrimaryNavButton(mOnboarding ? 0 : R.string.securitycenter_nav_button_cancel);
        mLockView.setNavButton(BaseLockView.NavButton.LEFT, 0);
        mLockView.setNavButton(BaseLockView.NavButton.RIGHT, 0);
        break;
      case INITIAL_WAITING:
        mLockView.setPrimaryNavButton(mOnboarding ? 0 : R.string.securitycenter_nav_button_cancel);
        mLockView.setEnabled(false);
        mLockView.setNavButton(BaseLockView.NavButton.LEFT, R.string.securitycenter_nav_button_clear);
        mLockView.setNavButton(BaseLockView.NavButton.RIGHT, R.string.securitycenter_nav_button_next);
        mLockView.setNavButtonEnabled(BaseLockView.NavButton.LEFT, true);
        mLockView.setNavButtonEnabled(BaseLockView.NavButton.RIGHT, true);
        break;
      case CONFIRM:
        mLockView.reset();
        mLockView.setEnabled(true);
        mLockView.setPrimaryNavButton(R.string.securitycenter_nav_button_back);
        if (mWaitToConfirm) {
          mLockView.setNavButton(BaseLockView.NavButton.LEFT, R.string.securitycenter_nav_button_clear);
          mLockView.setNavButton(BaseLockView.NavButton.RIGHT, R.string.securitycenter_nav_button_confirm);
          mLockView.setNavButtonEnabled(BaseLockView.NavButton.LEFT, false);
          mLockView.setNavButtonEnabled(BaseLockView.NavButton.RIGHT, false);
        }
        break;
      case CONFIRM_WAITING:
        mLockView.setEnabled(false);
        mLockView.setPrimaryNavButton(R.string.securitycenter_nav_button_back);
        mLockView.setNavButton(BaseLockView.NavButton.LEFT, R.string.securitycenter_nav_button_clear);
        mLockView.setNavButton(BaseLockView.NavButton.RIGHT, R.string.securitycenter_nav_button_confirm);
        mLockView.setNavButtonEnabled(BaseLockView.NavButton.LEFT, true);
        mLockView.setNavButtonEnabled(BaseLockView.NavButton.RIGHT, true);
        break;
      case SUCCESS:
        mLockView.displaySuccess();
        mLockView.setEnabled(false);
        mLockView.setPrimaryNavButton(0);
        mLockView.setNavButton(BaseLockView.NavButton.LEFT, 0);
        mLockView.setNavButton(BaseLockView.NavButton.RIGHT, 0);
        break;
      case FAILURE:
        mLockView.displayFailure();
        mLockView.setEnabled(false);
        mLockView.setPrimaryNavButton(0);
        mLockView.setNavButton(BaseLockView.NavButton.LEFT, 0);
        mLockView.setNavButton(BaseLockView.NavButton.RIGHT, 0);
        break;
    }

    // The header follows the widget update so both reflect the same step.
    setHeader(viewState.step, mHeaderView);

    // handle() on the result event returns the lock result passed to publishLockResult, so
    // isPending guards it. For the cancel and failure events, handle() returns the boolean that
    // decides whether to publish.
    if (viewState.resultEvent.isPending()) {
      publishLockResult(viewState.resultEvent.handle());
    }
    if (viewState.cancelEvent.handle()) {
      publishCancel();
    }
    if (viewState.failureEvent.handle()) {
      publishFailure();
    }
  }

  protected abstract void setHeader(TwoStepLockConfirmViewModel.Step step, SecurityCenterHeaderView header);

  /**
   * Lets subclasses pick onboarding-specific header text.
   */
  protected boolean isOnboarding() {
    return mOnboarding;
  }
}
