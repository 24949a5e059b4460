/*
 * Drives the recovery-email setup screen: it checks and submits a new address, resends the
 * confirmation mail and refreshes the verification status. Every network call is wrapped by
 * mExtensions.bindNetworkRequestToProgress before it is subscribed, so progress shows on the
 * common streams. Submitting and resending both report through one boolean event: true on
 * completion, false on error. The status itself comes as LiveData from the
 * RecoveryEmailVerificationManager singleton. queryEmailStatus only logs what it receives.
 */
package com.renlatec.securitycenter.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.SingleLiveEvent;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.util.StringUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.managers.RecoveryEmailVerificationManager;
import com.renlatec.securitycenter.models.EmailSetupStatus;
import com.renlatec.securitycenter.network.repositories.RecoveryEmailVerifiedRepository;
import com.renlatec.securitycenter.network.repositories.ResendRecoveryEmailConfirmationRepository;
import com.renlatec.securitycenter.network.repositories.SetNewRecoveryEmailRepository;

public class EmailSetupViewModel extends ViewModel {

    private static final String TAG = "EmailSetupViewModel";

    /**
     * One-shot result shared by setupEmail and resendEmail, so an observer cannot tell which call
     * produced a given true or false.
     */
    private SingleLiveEvent<Boolean> mEmailSetupResultEvent = new SingleLiveEvent<>();
    private ViewModelExtensions mExtensions = new ViewModelExtensions();

    private SetNewRecoveryEmailRepository mSetNewEmailRepository = new SetNewRecoveryEmailRepository();
    private ResendRecoveryEmailConfirmationRepository mResendRepository =
            new ResendRecoveryEmailConfirmationRepository();
    private RecoveryEmailVerifiedRepository mEmailStatusRepository = new RecoveryEmailVerifiedRepository();

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    public LiveData<Boolean> getEmailSetupResultEvent() {
        return mEmailSetupResultEvent;
    }

    public LiveData<EmailSetupStatus> getEmailSetupStatus() {
        return RecoveryEmailVerificationManager.instance().getEmailSetupStatus();
    }

    /**
     * Only starts the request and logs its outcome. Screens watch getEmailSetupStatus for the
     * status.
     */
    public void queryEmailStatus() {
        mExtensions
                .bindNetworkRequestToProgress(mEmailStatusRepository.doRequest())
                .subscribe(
                        status -> MPRLog.d(TAG, "EmailSetupViewModel: queryEmailStatus: " + status),
                        e -> MPRLog.e(TAG, "EmailSetupViewModel: queryEmailStatus: ", e));
    }

    public void resendEmail() {
        MPRLog.d(TAG, "resendEmail() called");

        // postValue is used because the callbacks may run off the main thread.
        mExtensions
                .bindNetworkRequestToProgress(mResendRepository.doRequest())
                .subscribe(() -> mEmailSetupResultEvent.postValue(true), e -> mEmailSetupResultEvent.postValue(false));
    }

    public void setupEmail(String email) {
        MPRLog.d(TAG, "setupEmail() called with: email = [" + email + "]");
        // A badly formed address shows a toast and returns before any request is made, so no
        // result event is posted for it.
        if (!StringUtils.validateEmail(email)) {
            mExtensions.requestToast(new StringModel(R.string.securitycenter_v2_recoveryemail_invalid_email));
            return;
        }

        // The address goes to the server only after it passes validation. Success and error are
        // reported through the same event as resendEmail.
        mExtensions
                .bindNetworkRequestToProgress(mSetNewEmailRepository.doRequest(email))
                .subscribe(() -> mEmailSetupResultEvent.postValue(true), e -> mEmailSetupResultEvent.postValue(false));
    }
}
