/*
 * Backs the lock-type screen, exposing three radio options (PIN id 1, pattern id 2, password id
 * 3), the stored selection, pattern visibility and biometric state as LiveData. Picking or editing
 * an option only fires a one-shot navigation event carrying its id. The shown selection is always
 * re-read from the stored lock type, when it is first observed and again after returning from the
 * edit screen. Turning biometrics on checks the device, creates a new key and fires a prompt
 * event. The view then runs a BiometricPrompt with this class's callback, whose outcome sets the
 * state in BiometricLockTypeManager.
 */
package com.renlatec.securitycenter.viewmodels;

import android.os.Build;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.SingleLiveEvent;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.ui.model.RadioItemModel;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.managers.BiometricLockTypeManager;
import com.renlatec.securitycenter.managers.CryptoManager;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;
import com.renlatec.securitycenter.utils.BiometricPromptHelper;

import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

/** View model for lock type screen */
public class LockTypeViewModel extends ViewModel {
  private static final String TAG = "LockTypeViewModel";
  /**
   * Set from the last radio selection and forwarded as the navigation value; the displayed
   * selection never reads it.
   */
  private Integer mPendingLockType;

  // AuthenticationCallback to receive the user's authentication via
  // BiometricPrompt
  private BiometricPrompt.AuthenticationCallback mBiometricPromptCallback = new BiometricPrompt.AuthenticationCallback() {
    // Any prompt error, a user cancel included, turns biometrics off, so the toggle ends up
    // unchecked.
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
      // disable biometric feature ..
      BiometricLockTypeManager.instance().setBiometricState(false);
      // display authentication exception reason
      mCommonStreams.requestToast(new StringModel(errString));
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
      // The feature is enabled only when the result carries a cipher; a result without one leaves
      // the biometric state as it was.
      if (result != null && result.getCryptoObject() != null &&
            result.getCryptoObject().getCipher() != null) {
        // get a handle on the authenticated Cipher object
        Cipher cipher = result.getCryptoObject().getCipher();
        // The authenticated cipher goes to CryptoManager before the state flips to enabled.
        CryptoManager.instance().onNewBiometricCipherAuthenticated(cipher);
        // enable biometric feature
        BiometricLockTypeManager.instance().setBiometricState(true);
      }
    }

    @Override
    public void onAuthenticationFailed() {
      // A single unrecognised attempt only shows a toast; the prompt stays open and the biometric
      // state is unchanged.
      mCommonStreams.requestToast(
            new StringModel(R.string.securitycenter_setup_biometric_authentication_failed));
    }
  };

  private MutableLiveData<Boolean> mPatternVisibile = new MutableLiveData<>();
  private MutableLiveData<Integer> mCurrentSelectionId = new MutableLiveData<>();
  private SingleLiveEvent<Integer> mNavigateToLockEdit = new SingleLiveEvent<>();
  private SingleLiveEvent<Void> mShowBiometricPrompt = new SingleLiveEvent<>();

  /**
   * Ids 1, 3 and 2 are what the navigation events carry; list order below sets the display order,
   * not id order.
   */
  private RadioItemModel mItemPinCode = new RadioItemModel(
      1,
      new StringModel(R.string.securitycenter_locktype_pin)
  );

  private RadioItemModel mItemPassword = new RadioItemModel(
      3,
      new StringModel(R.string.securitycenter_locktype_password));

  private RadioItemModel mItemPattern = new RadioItemModel(
      2,
      new StringModel(R.string.securitycenter_locktype_pattern)
  );

  private List<RadioItemModel> mRadioList = Arrays.asList(
      mItemPinCode,
      mItemPassword,
      mItemPattern
  );

  private ViewModelExtensions mCommonStreams = new ViewModelExtensions();

  public ICommonStreams getCommonStreams() {
    return mCommonStreams;
  }

  public List<RadioItemModel> getRadioOptions() {
    return mRadioList;
  }

  /**
   * Each call re-reads the preference and sets the value again, so every new observer gets a fresh
   * emission; setValue must run on the main thread.
   */
  public LiveData<Integer> getCurrentSelectionId() {
    // update so view can observe
    updateSelectionFromPreferences();
    return mCurrentSelectionId;
  }

  public LiveData<Boolean> getPatternVisible() {
    return mPatternVisibile;
  }

  public LiveData<Boolean> getBiometricActive() {
    return BiometricLockTypeManager.instance().getBiometricActive();
  }

  public LiveData<Integer> getNavigateToLockEditEvent() {
    return mNavigateToLockEdit;
  }

  public LiveData<Void> getShowBiometricPrompt() {
    return mShowBiometricPrompt;
  }

  /**
   * The id is cast to Integer, so a non-Integer id throws ClassCastException; the selection is not
   * changed until the stored lock type changes.
   */
  public void onSelectionChanged(Object selectionId) {
    mPendingLockType = (Integer) selectionId;
    mNavigateToLockEdit.setValue(mPendingLockType);
  }

  public void onEditClicked(Object childId) {
    mNavigateToLockEdit.setValue((Integer) childId);
  }

  /**
   * If the edit screen was left without saving, this snaps the radio back to the stored type.
   */
  public void onBackFromLockEdit() {
    // force the selection to match the stored lock type
    updateSelectionFromPreferences();
  }

  public BiometricPrompt.AuthenticationCallback getBiometricPromptCallback() {
    return mBiometricPromptCallback;
  }

  /**
   * Persisted first, then published, so the preference and LiveData stay in step.
   */
  public void setPatternVisible(boolean isVisible) {
    SecurityCenterPrefs.instance().PATTERN_VISIBLE.set(isVisible);
    mPatternVisibile.setValue(isVisible);
  }

  /** Trigger biometric authentication prompt */
  public void onBiometricChecked(boolean isChecked) {
    // Proceeding needs API 23 or higher and biometric hardware. HW_UNAVAILABLE or NONE_ENROLLED
    // give the "not set on device" toast; any other result, success included, tries to generate a
    // key. Example: API 28 with no fingerprints enrolled gives NONE_ENROLLED, so canProceed
    // becomes false, a toast shows and biometrics are turned off.
    if (isChecked) {
      int canAuthResult = BiometricPromptHelper.canAuthenticate();
      MPRLog.d(TAG, "LockTypeViewModel: onBiometricChecked: canAuthenticate=" + canAuthResult);
      boolean canProceed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
          (canAuthResult != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE);
      if (canProceed) {
        switch (canAuthResult) {
          case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
          case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            canProceed = false;
            mCommonStreams.requestToast(new StringModel(
                R.string.securitycenter_setup_biometric_authentication_not_set_on_device));
            break;
          default:
            canProceed = CryptoManager.instance().generateNewBiometricKey();
            if (canProceed) {
              // Posted rather than set, so it is safe off the main thread; biometrics are enabled
              // later, only by a successful prompt.
              mShowBiometricPrompt.postCall();
            } else {
              mCommonStreams.requestToast(new StringModel(
                  R.string.securitycenter_setup_biometric_authentication_unavailable_for_device));
            }
        }
      } else {
        mCommonStreams.requestToast(new StringModel(
            R.string.securitycenter_setup_biometric_authentication_unavailable_for_device));
      }

      // Every path that does not reach the prompt forces the state off, so the checked toggle
      // reverts.
      if (!canProceed) {
        BiometricLockTypeManager.instance().setBiometricState(false);
      }
    } else {
      // disable the biometric feature
      BiometricLockTypeManager.instance().setBiometricState(false);
    }
  }

  public LockTypeViewModel() {
    // initial visibility comes from the stored preference
    mPatternVisibile.setValue(SecurityCenterPrefs.instance().PATTERN_VISIBLE.get());
  }

  /**
   * Reads the legacy stored lock type and pushes it as the current selection id.
   */
  private void updateSelectionFromPreferences() {
    int lockTypeSelection = SecurityCenterPrefs.instance().LEGACY_SELECTED_LOCK_TYPE.get();
    mCurrentSelectionId.setValue(lockTypeSelection);
  }
}
