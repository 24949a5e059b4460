/*
 * Finishes setting a lock in one of three modes, chosen through setMode before onLockSetupSuccess
 * is called. Onboarding registers the user first and creates the password only after that
 * succeeds. Lock change stores the new lock at once and reports success after SUCCESS_DELAY.
 * Password reset sends the new password with the recovery-link token and stores the key the server
 * returns. Every outcome triggers one TriggerEvent on the single ViewState object, which is
 * changed in place and then pushed to observers again.
 */
package com.renlatec.securitycenter.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.NotifyLiveData;
import com.renlatec.common.arch.TriggerEvent;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.managers.CryptoManager;
import com.renlatec.securitycenter.managers.InternalLockScreenManager;
import com.renlatec.securitycenter.network.repositories.RegisterUserRepository;
import com.renlatec.securitycenter.network.repositories.RenewPasswordRepository;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;

import io.reactivex.Single;

public class LockSetupViewModel extends ViewModel {

    private static final String TAG = "LockSetupViewModel";

    /**
     * Milliseconds that UiHandler waits before it reports a lock change as successful.
     */
    private static final int SUCCESS_DELAY = 500;

    /** Lock type chosen for the new lock; -1 means none was chosen. */
    private int mLockType = -1;

    /**
     * Token from the password recovery link, used to renew the password.
     */
    private String mPasswordRecoveryLinkToken;

    /**
     * Must be set before onLockSetupSuccess, since a switch on a null enum throws
     * NullPointerException.
     */
    private Mode mMode;

    private RenewPasswordRepository mRenewPasswordRepository;
    private RegisterUserRepository mRegisterUserRepository;

    /**
     * Holds one ViewState for the whole life of the view model. Handlers change that object and
     * then re-notify, rather than posting a new one.
     */
    private NotifyLiveData<ViewState> mViewState = new NotifyLiveData<>();
    private ViewModelExtensions mExtensions;

    public LockSetupViewModel() {
        mRenewPasswordRepository = new RenewPasswordRepository();
        mRegisterUserRepository = new RegisterUserRepository();

        mExtensions = new ViewModelExtensions();

        // All five events start untriggered, so the first observation reports no outcome.
        ViewState viewState = new ViewState();
        viewState.eventLockChangeSuccess = new TriggerEvent(false);
        viewState.eventPasswordResetFailed = new TriggerEvent(false);
        viewState.eventPasswordResetSuccessfully = new TriggerEvent(false);
        viewState.eventResetOnError = new TriggerEvent(false);
        viewState.eventRegisterSuccess = new TriggerEvent(false);

        mViewState.setValue(viewState);
    }

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    public LiveData<ViewState> getViewState() {
        return mViewState;
    }

    /** Which lock type is active for this view - could be NEW lock type, or our existing one */
    public int getLockTypeForView() {
        // With mLockType at -1 the stored legacy type is returned. After setLockType(2) this
        // returns 2.
        return mLockType == -1
                ? SecurityCenterPrefs.instance().LEGACY_SELECTED_LOCK_TYPE.get()
                : mLockType;
    }

    /** Sets the lock type for the new lock */
    public void setLockType(int lockType) {
        mLockType = lockType;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** For the password recovery flow */
    public void setPasswordRecoveryLinkToken(String token) {
        mPasswordRecoveryLinkToken = token;
    }

    public void onLockSetupSuccess(CharSequence newString) {
        switch (mMode) {
            case ONBOARDING:
                setupOnboarding(newString);
                break;
            case LOCK_CHANGE:
                setupLockChange(newString);
                break;
            case PASSWORD_RESET:
                setupPasswordReset(newString);
                break;
        }
    }

    private void setupOnboarding(CharSequence newPassword) {
        MPRLog.debugLogSensitive(
                TAG, "setupOnboarding() called with: newPassword = [" + newPassword + "]");
        // The password is created only after registration completes. A failed request triggers
        // eventResetOnError and creates no lock.
        mExtensions
                .bindNetworkRequestToProgress(mRegisterUserRepository.doRequest())
                .subscribe(
                        () -> onRegistrationCompleted(newPassword),
                        (e) -> {
                            mViewState.getValue().eventResetOnError.trigger();
                            mViewState.notifyObservers();
                        });
    }

    private void onRegistrationCompleted(CharSequence newPassword) {
        // The password is created first. Then the lock type is stored, the internal lock screen is
        // released and success is reported.
        CryptoManager.instance().createNewP(newPassword);
        // createNewP stores no lock type: keep the one the new lock was entered with.
        SecurityCenterPrefs.instance().LEGACY_SELECTED_LOCK_TYPE.set(getLockTypeForView());
        InternalLockScreenManager.instance().untriggerLockScreen();
        mViewState.getValue().eventRegisterSuccess.trigger();
        mViewState.notifyObservers();
    }

    private void setupLockChange(CharSequence result) {
        MPRLog.debugLogSensitive(TAG, "setupLockChange() called with: result = [" + result + "]");
        // mLockType is passed as it stands, without the getLockTypeForView fallback used in
        // onboarding.
        CryptoManager.instance().changeLockSetting(result, mLockType);
        // Report success after a short delay
        UiHandler.get()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // This runs on the UI handler, so setValue can be used. The
                                // network callbacks below use postValue or notifyObservers.
                                ViewState value = mViewState.getValue();
                                value.eventLockChangeSuccess.trigger();
                                mViewState.setValue(value);
                            }
                        },
                        SUCCESS_DELAY);
    }

    private void setupPasswordReset(CharSequence newPassword) {
        MPRLog.debugLogSensitive(
                TAG, "setupPasswordReset() called with: newPassword = [" + newPassword + "]");
        // The token is whatever setPasswordRecoveryLinkToken last stored, and is null if it was
        // never called.
        Single<String> renewPasswordNetworkTask =
                mRenewPasswordRepository.doRequest(
                        newPassword.toString(), mPasswordRecoveryLinkToken);
        mExtensions
                .bindNetworkRequestToProgress(renewPasswordNetworkTask)
                .subscribe(
                        s -> handleRenewPasswordResult(s, newPassword),
                        e -> {
                            ViewState value = mViewState.getValue();
                            value.eventResetOnError.trigger();
                            mViewState.postValue(value);
                        });
    }

    private void handleRenewPasswordResult(String newKay, CharSequence newPassword) {
        MPRLog.debugLogSensitive(
                TAG,
                "handleRenewPasswordResult() called with: newKay = ["
                        + newKay
                        + "], newPassword = ["
                        + newPassword
                        + "]");
        ViewState viewState = mViewState.getValue();

        // A request that succeeds but returns a null or empty key is reported as a failed reset,
        // and nothing is stored.
        if (newKay != null && !newKay.isEmpty()) {
            // The returned key and the new password are stored together before the lock screen is
            // released.
            CryptoManager.instance().storeKayAndPasswordDirectly(newKay, newPassword);

            // If the reset was OK, then we'd also want to let the user continue in.
            InternalLockScreenManager.instance().untriggerLockScreen();
            viewState.eventPasswordResetSuccessfully.trigger();
        } else {
            viewState.eventPasswordResetFailed.trigger();
        }

        mViewState.postValue(viewState);
    }

    public enum Mode {
        ONBOARDING,
        LOCK_CHANGE,
        PASSWORD_RESET
    }

    /**
     * Inner class whose fields are all assigned in the constructor. Each field is one outcome
     * event that the view checks when the state is re-delivered.
     */
    public class ViewState {
        public TriggerEvent eventRegisterSuccess;
        public TriggerEvent eventLockChangeSuccess;
        public TriggerEvent eventPasswordResetSuccessfully;
        public TriggerEvent eventPasswordResetFailed;
        public TriggerEvent eventResetOnError;
    }
}
