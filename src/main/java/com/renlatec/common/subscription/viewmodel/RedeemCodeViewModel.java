/*
 * Backs a screen where the user enters a partner redeem code and, separately, submits partner user
 * details. Code redemption moves a UI state from ZERO_STATE to SUCCESS or ERROR, fires a delayed
 * completion event after success, and counts failed attempts so that repeated wrong codes fire a
 * separate event. User details are seeded from stored preferences at construction, can be
 * refreshed from the provider, and submitting them reports true or false through a one-shot event.
 * Loading and error progress are exposed through the shared ICommonStreams object.
 */
package com.renlatec.common.subscription.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.SingleLiveEvent;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.exceptions.NoInternetConnectionException;
import com.renlatec.common.subscription.model.GeneralPartnerSubscriptionProvider;
import com.renlatec.common.subscription.model.RedeemCodeResult;
import com.renlatec.common.subscription.network.model.GeneralPartnerUserDetails;
import com.renlatec.common.subscription.prefs.SubscriptionPrefs;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.ui.model.ErrorCodes;
import com.renlatec.common.ui.model.ProgressState;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class RedeemCodeViewModel extends ViewModel {
    /**
     * Milliseconds between showing SUCCESS and firing the completion event, giving the UI time to
     * display the success state first.
     */
    public static final long SUCCESS_DELAY = 1000;
    /**
     * Errors other than no-internet increment the counter. The counter is only ever incremented,
     * so the second such error and every later one fires the code leech event.
     */
    public static final int WRONG_CODE_MAX_ATTEMPTS = 2;
    private static final String TAG = "RedeemCodeViewModel";

    private MutableLiveData<RedeemCodeUIState> mRedeemCodeState = new MutableLiveData<>();
    private SingleLiveEvent<RedeemCodeResult> mActivateCodeCompletionEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<Void> mCodeLeechEvent = new SingleLiveEvent<>();
    private MutableLiveData<GeneralPartnerUserDetails> mUserDetails = new MutableLiveData<>();
    private SingleLiveEvent<Boolean> mSendDetailsCompletionEvent = new SingleLiveEvent<>();
    private ViewModelExtensions mExtensions = new ViewModelExtensions();

    /**
     * Starts empty and holds the token of the most recent redeem that failed for a reason other
     * than no internet.
     */
    private String mLastRedeemedCodeWithError = "";
    private int mWrongCodeCounter = 0;

    public RedeemCodeViewModel() {
        mRedeemCodeState.setValue(RedeemCodeUIState.ZERO_STATE);
        // Uses the stored details right away so observers have a value before refreshUserDetails
        // returns anything.
        mUserDetails.setValue(SubscriptionPrefs.instance().GENERAL_PARTNER_USER_DETAILS.get());
    }

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    public LiveData<RedeemCodeUIState> getRedeemCodeState() {
        return mRedeemCodeState;
    }

    public LiveData<RedeemCodeResult> getCompletionEvent() {
        return mActivateCodeCompletionEvent;
    }

    public LiveData<Void> getCodeLeechEvent() {
        return mCodeLeechEvent;
    }

    public LiveData<GeneralPartnerUserDetails> getUserDetails() {
        return mUserDetails;
    }

    public LiveData<Boolean> getSendDetailsCompletionEvent() {
        return mSendDetailsCompletionEvent;
    }

    public void refreshUserDetails() {
        MPRLog.d(TAG, "refreshUserDetails() called");

        Single<GeneralPartnerUserDetails> userDetails = GeneralPartnerSubscriptionProvider.instance().getUserDetails();
        // Errors are swallowed, so a failed refresh leaves the previously stored details in
        // mUserDetails.
        mExtensions.bindGeneralRequestToProgress(userDetails)
                .subscribe(response -> mUserDetails.setValue(response),
                        error -> {
                        });
    }

    public String getLastRedeemedCodeWithError() {
        return mLastRedeemedCodeWithError;
    }

    public void redeemCode(final String token) {
        MPRLog.d(TAG, "redeemCode() called with: token = [" + token + "]");
        // Once a code succeeded, later calls do nothing. No shown method moves the state away from
        // SUCCESS.
        if (mRedeemCodeState.getValue() == RedeemCodeUIState.SUCCESS) {
            return;
        }
        // An empty token returns without showing progress; a null token throws here.
        if (token.isEmpty()) {
            return;
        }

        GeneralPartnerSubscriptionProvider.instance().redeemCode(token)
                .subscribe(new SingleObserver<RedeemCodeResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mExtensions.requestProgressState(ProgressState.createLoading());
                    }

                    @Override
                    public void onSuccess(final RedeemCodeResult result) {
                        mExtensions.requestProgressState(ProgressState.createSuccess());
                        mRedeemCodeState.setValue(RedeemCodeUIState.SUCCESS);
                        UiHandler.get().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mActivateCodeCompletionEvent.setValue(result);
                            }
                        }, SUCCESS_DELAY);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A connection failure only shows the no-internet error. The UI state,
                        // last failed code and attempt counter are left unchanged, so it does not
                        // count toward the limit.
                        if (e instanceof NoInternetConnectionException) {
                            mExtensions.requestProgressState(ProgressState.createError(ErrorCodes.NO_INTERNET_CONNECTION));
                            return;
                        }
                        // Progress is set to success to end the loading indicator. The failure
                        // itself is shown through the ERROR state instead.
                        mExtensions.requestProgressState(ProgressState.createSuccess());
                        mRedeemCodeState.setValue(RedeemCodeUIState.ERROR);
                        mLastRedeemedCodeWithError = token;

                        mWrongCodeCounter++;
                        MPRLog.d(TAG, "RedeemCodeViewModel: onError: mWrongCodeCounter=" + mWrongCodeCounter);
                        if (mWrongCodeCounter >= WRONG_CODE_MAX_ATTEMPTS) {
                            mCodeLeechEvent.call();
                        }
                    }
                });
    }

    public void submitUserDetails(GeneralPartnerUserDetails userDetails) {
        MPRLog.d(TAG, "submitUserDetails() called with: details = [" + userDetails + "]");

        Completable completable = GeneralPartnerSubscriptionProvider.instance().sendUserDetails(userDetails);
        // The completion event carries true when the upload completes and false on any error.
        mExtensions.bindGeneralRequestToProgress(completable)
                .subscribe(
                        () -> mSendDetailsCompletionEvent.setValue(true),
                        (error) -> mSendDetailsCompletionEvent.setValue(false));
    }

    public enum RedeemCodeUIState {
        ZERO_STATE, ERROR, SUCCESS
    }
}
