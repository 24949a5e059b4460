/*
 * Validates a password and its confirmation in a single call, first through PasswordLockValidator
 * and then by comparing the two entries. Success sets step SUCCESS and puts the password in the
 * result event. Any failure sets FAILURE, triggers the failure event with a message and, after a
 * delay, replaces the state with a fresh INITIAL one. One ViewState object is changed in place and
 * reposted, so observers read its fields on each emission.
 */
package com.renlatec.securitycenter.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.arch.Event;
import com.renlatec.common.arch.TriggerEvent;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.models.locks.LockValidator;
import com.renlatec.securitycenter.models.locks.PasswordLockValidator;

/**
 * Extends {@link BaseLockConfirmViewModel} for lock confirmation without the need for a two-step
 * process.
 */
public class PasswordLockConfirmViewModel extends BaseLockConfirmViewModel {
  private static final String TAG = "PasswordLockConfirmViewModel";

  /**
   * Delay before the failed state is reset, passed to postDelayed.
   */
  private static final int FAILURE_DELAY = 1000;

  private MutableLiveData<ViewState> mViewState = new MutableLiveData<>();

  /**
   * reset runs first so getValue in onLockSet never sees a null state.
   */
  public PasswordLockConfirmViewModel() {
    reset();
    setValidator(new PasswordLockValidator());
  }

  // region Getters
  public LiveData<ViewState> getViewState() {
    return mViewState;
  }
  // endregion

  public void onLockSet(CharSequence password, CharSequence confirmion) {
    MPRLog.d(TAG, "onLockSet() called");
    ViewState state = mViewState.getValue();
    // Entries arriving in SUCCESS or FAILURE are ignored, for example during the delay after a
    // failure.
    if (state.step == Step.INITIAL) {
      LockValidator.Result validationResult = validate(password);
      if (validationResult.isSuccessful) {
        if (password.equals(confirmion)) {
          state.step = Step.SUCCESS;
          state.publishResult.set(password);
          mViewState.postValue(state);
        } else {
          failureBehavior(state, new StringModel(R.string.securitycenter_password_select_dont_match));
        }
      } else {
        failureBehavior(state, validationResult.errorMessage);
      }
    }
  }

  public void reset() {
    ViewState state = new ViewState();
    state.step = Step.INITIAL;
    state.publishResult = new Event<>(null);
    state.publishFailure = new TriggerEvent(false);
    state.failureErrorMessage = new StringModel("");

    // setValue needs the main thread, which holds for the delayed reset posted through UiHandler.
    mViewState.setValue(state);
  }
  /**
   * Marks the shared state failed and publishes it, then schedules a reset that discards this
   * state object, its error message included.
   */
  private void failureBehavior(ViewState state, StringModel errorMessage) {
    MPRLog.d(TAG, "failureBehavior() called with: state = [" + state + "], errorMessage = [" + errorMessage + "]");
    state.step = Step.FAILURE;
    state.publishFailure.trigger();
    state.failureErrorMessage = errorMessage;
    mViewState.postValue(state);
    UiHandler.get().postDelayed(new Runnable() {
      @Override
      public void run() {
        reset();
      }
    }, FAILURE_DELAY);
  }

  public class ViewState {
    // Step we're at
    public Step step;

    // Publish the result
    public Event<CharSequence> publishResult;

    // Publish failure events
    public TriggerEvent publishFailure;

    // Error message to show
    public StringModel failureErrorMessage;

  }

  public enum Step {
    INITIAL, SUCCESS, FAILURE

  }
}
