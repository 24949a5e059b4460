/*
 * Runs the lock screen for one locked package. It checks typed passwords through CryptoManager on
 * a computation thread, handles biometric results, counts wrong entries and, after enough of them,
 * starts the recovery-email flow. Results reach the UI as one-shot events plus two LiveData flags
 * for button visibility. setLockedPackage has to be called before any attempt, because unlock and
 * the published attempt events use mLockedPackage. A successful unlock tells the internal or
 * external lock screen manager, fires mUnlockEvent, then publishes a successful attempt.
 */
package com.renlatec.securitycenter.viewmodels;

import androidx.biometric.BiometricPrompt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.SingleLiveEvent;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.arch.rx.RxUtils;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.managers.BiometricLockTypeManager;
import com.renlatec.securitycenter.managers.CryptoManager;
import com.renlatec.securitycenter.managers.ExternalLockScreenManager;
import com.renlatec.securitycenter.managers.InternalLockScreenManager;
import com.renlatec.securitycenter.managers.LockScreenEvents;
import com.renlatec.securitycenter.models.EmailSetupStatus;
import com.renlatec.securitycenter.network.repositories.RecoveryEmailVerifiedRepository;
import com.renlatec.securitycenter.network.repositories.SendPasswordRecoveryEmailRepository;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;
import com.renlatec.securitycenter.system.PackageManagerHelper;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import javax.crypto.Cipher;

/**
 * View model for the lock screen shown for a locked package.
 */
public class LockScreenViewModel extends ViewModel {

    private static final String TAG = "LockScreenViewModel";
    /**
     * Package the screen is guarding. unlock compares it with SELF_LOCKED_PACKAGE to choose the
     * manager to notify.
     */
    private String mLockedPackage;

    /**
     * Number of wrong password attempts after which the password recovery flow starts.
     */
    public static final int WRONG_PASSWORD_ATTEMPTS = 4;

    /**
     * Resolved once, when the class is loaded, from PackageManagerHelper.
     */
    public static final String SELF_LOCKED_PACKAGE = PackageManagerHelper.instance().getSelfPackage();

    /**
     * Handed to the view through getBiometricPromptCallback to be passed to BiometricPrompt.
     */
    private final BiometricPrompt.AuthenticationCallback mBiometricPromptCallback =
            new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    MPRLog.d(TAG, "onAuthenticationError() called with: errorCode = [" + errorCode + "], errString = [" + errString + "]");
                    // The error is only logged, not shown to the user.
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                /* Only the cipher of the crypto object is used. */
                    if (result != null
                            && result.getCryptoObject() != null
                            && result.getCryptoObject().getCipher() != null) {
                        Cipher cipher = result.getCryptoObject().getCipher();
                        // The invalidated flag chooses between two paths. In the normal path the
                        // cipher is stored as the biometric password. After an invalidation it is
                        // used only if a password from an earlier successful entry is still in
                        // RAM.
                        if (SecurityCenterPrefs.instance().BIOMETRIC_KEYSTORE_INVALIDATED.get()) {
                            // If we had the password cached on RAM (due to the user entering it sometime
                            // earlier), then we'd go ahead and reset the biometric cipher. If not,
                            // then we'd store the pending cipher for the later cached password.
                            if (CryptoManager.instance().getLockStringInRAM() != null) {
                                CryptoManager.instance().onNewBiometricCipherAuthenticated(cipher);
                                unlock();
                            } else {
                                // The screen stays locked on this path. The cipher is kept pending
                                // and a modal message is shown instead of unlocking.
                                CryptoManager.instance().storePendingBiometricPassword(cipher);

                                mExtensions.requestModalMessage(
                                        new StringModel(
                                                R.string.securitycenter_lockscreen_biometric_method_invalidated));
                            }
                        } else {
                            CryptoManager.instance().setBiometricPassword(cipher);
                            unlock();
                        }
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    mExtensions.requestToast(new StringModel(R.string.securitycenter_lockscreen_biometric_failed));
                    // A failed biometric match publishes a failed attempt but does not touch
                    // mWrongPasswordAttempts, so only typed passwords can start the recovery flow.
                    LockScreenEvents.instance().publishLockAttemptEvent(mLockedPackage, false);
                }
            };

    private SingleLiveEvent<Void> mUnlockEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<Void> mResetLockEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<Void> mShowBiometricPrompt = new SingleLiveEvent<>();

    // Show the UI for the password recovery flow.
    private SingleLiveEvent<Void> mShowPasswordRecovery = new SingleLiveEvent<>();

    // Show a message that the user needs to configure email for the password recovery flow.
    private SingleLiveEvent<Void> mShowNoRecovery = new SingleLiveEvent<>();

    // Show a message that the user's email is still unverified.
    private SingleLiveEvent<Void> mShowEmailNotVerified = new SingleLiveEvent<>();

    // Show message that the recovery email has been sent successfully.
    private SingleLiveEvent<Void> mShowSendRecoveryEmailSuccessful = new SingleLiveEvent<Void>();

    private MutableLiveData<Boolean> mShowBiometricButton = new MutableLiveData<>();
    private MutableLiveData<Boolean> mShowCancelButton = new MutableLiveData<>();

    private SingleLiveEvent<Void> mDisplayWrongPassword = new SingleLiveEvent<>();

    /**
     * Wrong typed passwords for the current package. Only onPackageChanged resets it, so a
     * successful unlock leaves the count as it is.
     */
    private int mWrongPasswordAttempts = 0;

    private RecoveryEmailVerifiedRepository mEmailVerifiedRepository =
            new RecoveryEmailVerifiedRepository();
    private SendPasswordRecoveryEmailRepository mSendRecoveryRepository =
            new SendPasswordRecoveryEmailRepository();

    private ViewModelExtensions mExtensions = new ViewModelExtensions();

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    /**
     * Call once the screen is built. isCancellable chooses between an automatic biometric prompt
     * with a biometric button, and a cancel button with no prompt.
     */
    public void onScreenCreated(boolean isCancellable) {
        SecurityCenterPrefs.instance().logLockStateForDebugging("LockScreenLaunch");

        /* The biometric prompt pops up on its own only on non-cancellable screens
          with an active biometric lock. */
        boolean isBiometricLockActive = BiometricLockTypeManager.instance().isBiometricLockActive();
        if (!isCancellable && isBiometricLockActive) {
            mShowBiometricPrompt.postCall();
        }

        // Cancellable screens show the cancel button instead of the biometric one.
        if (isCancellable) {
            mShowBiometricButton.setValue(false);
            mShowCancelButton.setValue(true);
        } else {
            // The biometric button is shown only when a biometric lock is active. With no
            // biometric lock, neither button is shown.
            mShowBiometricButton.setValue(BiometricLockTypeManager.instance().isBiometricLockActive());
            mShowCancelButton.setValue(false);
        }
    }

    /**
     * verifyPassword runs on the computation scheduler. A true result caches the password in RAM
     * and unlocks, while false or an error counts as one wrong attempt.
     */
    public void onLockResult(CharSequence lockString) {
        MPRLog.d(TAG, "onLockResult() called");
        RxUtils.runAsync(
                Single.fromCallable(() -> CryptoManager.instance().verifyPassword(lockString.toString())),
                Schedulers.computation())
                .subscribe(
                        (final Boolean verified) -> {
                            MPRLog.d(TAG, "LockScreenViewModel: onLockResult: " + verified);
                            if (verified) {
                                // This cached string is what the biometric-invalidation path
                                // checks before it uses a new cipher.
                                CryptoManager.instance().setLockStringInRAM(lockString.toString());
                                unlock();
                            } else {
                                onWrongAttempt();
                            }
                        },
                        // verifyPassword throws when no lock is set yet: nothing can match.
                        e -> {
                            MPRLog.e(TAG, "LockScreenViewModel: onLockResult: ", e);
                            onWrongAttempt();
                        });
    }

    /**
     * The lock type comes from the stored legacy setting, not from the package being guarded.
     */
    public int getLockType() {
        return SecurityCenterPrefs.instance().LEGACY_SELECTED_LOCK_TYPE.get();
    }

    /**
     * packageName must be non-null. On the first call mLockedPackage is null, equals returns false
     * and the counter is reset.
     */
    public void setLockedPackage(String packageName) {
        // we reset the state upon package change, such as wrong password, etc
        if (!packageName.equals(mLockedPackage)) {
            onPackageChanged();
        }

        mLockedPackage = packageName;
    }

    public String getLockedPackage() {
        return mLockedPackage;
    }

    public LiveData<Void> getUnlockEvent() {
        return mUnlockEvent;
    }

    public LiveData<Void> getResetLockEvent() {
        return mResetLockEvent;
    }

    public LiveData<Void> getShowBiometricPrompt() {
        return mShowBiometricPrompt;
    }

    public LiveData<Void> getShowPasswordRecovery() {
        return mShowPasswordRecovery;
    }

    public LiveData<Void> getShowNoRecovery() {
        return mShowNoRecovery;
    }

    public LiveData<Void> getShowNotVerified() {
        return mShowEmailNotVerified;
    }

    public LiveData<Void> getSendRecoveryEmailSuccessful() {
        return mShowSendRecoveryEmailSuccessful;
    }

    public LiveData<Boolean> getShowBiometricButton() {
        return mShowBiometricButton;
    }

    public LiveData<Boolean> getShowCancelButton() {
        return mShowCancelButton;
    }

    public LiveData<Void> getShowWrongPassword() {
        return mDisplayWrongPassword;
    }

    public BiometricPrompt.AuthenticationCallback getBiometricPromptCallback() {
        return mBiometricPromptCallback;
    }

    /**
     * mLockedPackage must already be set. The manager is told first, then the view gets the unlock
     * event, then the success is published.
     */
    private void unlock() {
        if (mLockedPackage.equals(SELF_LOCKED_PACKAGE)) {
            InternalLockScreenManager.instance().untriggerLockScreen();
        } else {
            ExternalLockScreenManager.instance().onLockScreenUnlocked(mLockedPackage);
        }
        mUnlockEvent.call();
        LockScreenEvents.instance().publishLockAttemptEvent(mLockedPackage, true);
    }

    /**
     * Each wrong entry shows the error and clears the input before counting. With
     * WRONG_PASSWORD_ATTEMPTS at 4, the fourth wrong entry and every later one start the recovery
     * flow.
     */
    private void onWrongAttempt() {
        mDisplayWrongPassword.call();
        mResetLockEvent.call();
        mWrongPasswordAttempts++;
        if (mWrongPasswordAttempts >= WRONG_PASSWORD_ATTEMPTS) {
            startForgotPasswordFlow();
        }
        LockScreenEvents.instance().publishLockAttemptEvent(mLockedPackage, false);
    }

    /**
     * Called after too many wrong entries and also directly from the view. Every path ends in
     * handleEmailVerifiedResult, which fires exactly one of three events.
     */
    public void startForgotPasswordFlow() {
        // Use the cached status when it already has a verified email; otherwise ask the server.
        EmailSetupStatus status = mEmailVerifiedRepository.getCached();
        // A cached status with a verified, non-empty email skips the network. mEmail must be
        // non-null here.
        if (status.mVerified && !status.mEmail.isEmpty()) {
            handleEmailVerifiedResult(status);
        } else {
            mExtensions
                    .bindNetworkRequestToProgress(mEmailVerifiedRepository.doRequest())
                    .subscribe((status1) -> handleEmailVerifiedResult(status1), e -> {
                        // On a request error, fall back to the cached status.
                        MPRLog.e(TAG, "LockScreenViewModel: startForgotPasswordFlow: ", e);
                        // The cached status used here is not verified or has an empty email, so
                        // this fallback leads to the not-verified or no-recovery message.
                        handleEmailVerifiedResult(status);
                    });
        }
    }

    /**
     * Only success is reported, through mShowSendRecoveryEmailSuccessful. A failed send gives the
     * view no event.
     */
    public void sendRecoveryEmail() {
        MPRLog.d(TAG, "sendRecoveryEmail() called");
        mExtensions
                .bindNetworkRequestToProgress(mSendRecoveryRepository.doRequest())
                .subscribe(
                        () -> {
                            MPRLog.d(TAG, "LockScreenViewModel: sendRecoveryEmail: success");
                            mShowSendRecoveryEmailSuccessful.call();
                        },
                        e -> {
                            // Errors are ignored here.
                        });
    }

    /**
     * Maps a status to one event: an empty email shows no-recovery, an unverified email shows
     * not-verified, and a verified email starts password recovery.
     */
    private void handleEmailVerifiedResult(EmailSetupStatus status) {
        if (!status.mEmail.isEmpty()) {
            if (status.mVerified) {
                mShowPasswordRecovery.call();
            } else {
                mShowEmailNotVerified.call();
            }
        } else {
            // No recovery email configured
            mShowNoRecovery.call();
        }
    }

    /**
     * Runs from setLockedPackage when the package differs, so each package gets its own count of
     * wrong attempts.
     */
    private void onPackageChanged() {
        mWrongPasswordAttempts = 0;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        MPRLog.d(TAG, "onCleared() called");
    }
}
