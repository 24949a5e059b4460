package com.renlatec.securitycenter.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.arch.Event;
import com.renlatec.common.arch.TriggerEvent;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.securitycenter.models.locks.LockValidator;

/**
 * View model for two step confirmation setup like that of pin or passwords. Supports both immediate
 * and waiting confirmations.
 */
public class TwoStepLockConfirmViewModel extends BaseLockConfirmViewModel {

  private static final int FAILURE_DELAY = 1000;

  private MutableLiveData<ViewState> mViewState = new MutableLiveData<>();

  /**
   * When false, a valid entry moves straight to the next step; when true, it stops in a waiting
   * step until onNextClicked.
   */
  private boolean mWaitToConfirm = false;
  /**
   * First valid entry, compared against the confirmation; cleared by reset and by going back from
   * a confirm step.
   */
  private CharSequence mInitialResult;

  // region Getters
  public LiveData<ViewState> getViewState() {
    return mViewState;
  }

  public void setWaitToConfirm(boolean waitToConfirm) {
    mWaitToConfirm = waitToConfirm;
  }
  //endregion

  public TwoStepLockConfirmViewModel() {
    reset();
  }

  /**
   * Only waiting steps move back to their edit step; any other step is posted again unchanged.
   */
  public void onClearClicked() {
    ViewState state = mViewState.getValue();

    //For waiting steps: go back to the corresponding edit step
    switch (state.step) {
      case INITIAL_WAITING:
        state.step = Step.INITIAL;
        break;
      case CONFIRM_WAITING:
        state.step = Step.CONFIRM;
        break;
    }

    mViewState.postValue(state);
  }

  public void onNextClicked(CharSequence result) {
    // handle logic of when button is clicked or public entry point for non immediate flow
    handleStep(result);
  }

  public void onLockResult(CharSequence result) {
    // public entry point for immediate flow
    handleStep(result);
  }

  private void handleStep(CharSequence result) {
    //Process the current entry
    ViewState state = mViewState.getValue();
    //Validate this step's entry
    switch (state.step) {
      case INITIAL:
        // An invalid entry keeps INITIAL and shows a toast; the state is still posted so the view
        // can refresh.
        if (validateLockResult(result)) {
          mInitialResult = result;
          state.step = mWaitToConfirm ? Step.INITIAL_WAITING : Step.CONFIRM;
        }

        mViewState.postValue(state);
        break;
      case CONFIRM:
        // Switch depending on the waiting mode:
        // If mWaitToConfirm is true then it waits for the user to click "next"
        // If mWaitToConfirm is false then it needs to validate the result then confirm
        // has been met
        if (validateLockResult(result)) {
          if (mWaitToConfirm) {
            state.step = Step.CONFIRM_WAITING;
            mViewState.postValue(state);
          } else {
            confirmLockResult(result);
          }
        } else {
          mViewState.postValue(state);
        }
        break;
      // The confirmation is compared to the first entry without another validation.
      case CONFIRM_WAITING:
        confirmLockResult(result);
        break;

      // Here only INITIAL_WAITING advances, and it ignores the result passed in; SUCCESS and
      // FAILURE neither change nor post.
      default:
        // handle passive (waiting) events on the view model side
        switch (state.step) {
          case INITIAL_WAITING:
            // move to next step
            state.step = Step.CONFIRM;
            mViewState.postValue(state);
            break;
        }
        break;
    }
  }

  private boolean validateLockResult(CharSequence result) {
    // Process the results from two-step lock UI
    // Check if result meets criteria
    LockValidator.Result validationStatus = validate(result);
    if (validationStatus.isSuccessful) {
      return true;
    } else {
      mExtensions.requestToast(validationStatus.errorMessage);
      return false;
    }
  }

  private void confirmLockResult(CharSequence result) {
    // Process the result from last step in two-step lock ui
    ViewState state = mViewState.getValue();
    if (result.equals(mInitialResult)) {
      state.step = Step.SUCCESS;
      state.resultEvent.set(result);
      mViewState.postValue(state);
    } else {
      state.step = Step.FAILURE;
      state.failureEvent.trigger();
      mViewState.postValue(state);
      // The runnable reuses this state object and keeps mInitialResult, so after 1000 ms only the
      // confirmation has to be entered again.
      UiHandler.get().postDelayed(new Runnable() {
        @Override
        public void run() {
          // keep the same state, and go back to confirmation step
          state.step = Step.CONFIRM;
          mViewState.postValue(state);
        }
      }, FAILURE_DELAY);
    }
  }

  public void reset() {
    ViewState state = new ViewState();
    state.step = Step.INITIAL;
    state.resultEvent = new Event<>(null, false);
    state.cancelEvent = new TriggerEvent(false);
    state.failureEvent = new TriggerEvent(false);

    mViewState.setValue(state);
    mInitialResult = null;
  }

  /**
   * Handling back event. Either ends the view model (triggering cancel event) when on initial step,
   * or go to initial step.
   */
  public void goBack() {
    ViewState state = mViewState.getValue();

    // Back in SUCCESS or FAILURE changes nothing and only posts the state again.
    switch (state.step) {
      case INITIAL_WAITING:
      case INITIAL:
        state.cancelEvent.trigger();
        break;
      case CONFIRM_WAITING:
      case CONFIRM:
        // The first entry is dropped so it must be entered and validated again.
        mInitialResult = null;
        state.step = Step.INITIAL;
        break;
      default:
        break;
    }

    mViewState.postValue(state);
  }

  public class ViewState {
    // Step we're at
    public Step step;

    // Publish the result
    public Event<CharSequence> resultEvent;

    // Handle cancel exit events
    public TriggerEvent cancelEvent;

    // Handle failure behavior
    public TriggerEvent failureEvent;
  }

  public enum Step {
    INITIAL, INITIAL_WAITING, CONFIRM, CONFIRM_WAITING,

    SUCCESS,

    //Error step will hold on the error view state for ~1 second
    FAILURE
  }
}
