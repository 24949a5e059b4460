/*
 * Implements the common screen streams with mutable LiveData fields that a view model writes to
 * and a view observes through the read-only getters. Each request method posts with postValue, so
 * it may be called from any thread and observers receive the value later on the main thread. Toast
 * and modal messages are wrapped in a pending Event so they are handled once. The bind methods
 * wrap Rx requests so that subscribing, success and error are mirrored into mProgressState.
 */
package com.renlatec.common.arch;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.arch.rx.RxUtils;
import com.renlatec.common.network.NetworkErrorAdapter;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.ui.model.DefaultErrorAdapter;
import com.renlatec.common.ui.model.ErrorCodes;
import com.renlatec.common.ui.model.ProgressState;

import io.reactivex.Completable;
import io.reactivex.Single;

//Implementation of ViewModel extensions.
public class ViewModelExtensions implements ICommonStreams {
    /**
     * These fields are public and writable, while the getters below return the same objects typed
     * as read-only LiveData.
     */
    public MutableLiveData<Event<StringModel>> mToastEvent = new MutableLiveData<>();
    public MutableLiveData<Event<StringModel>> mModalEvent = new MutableLiveData<>();
    public MutableLiveData<Boolean> mLoadingState = new MutableLiveData<>();
    public MutableLiveData<Event<ErrorCodes>> mErrorEvent = new MutableLiveData<>();
    public MutableLiveData<ProgressState> mProgressState = new MutableLiveData<>();
    public SingleLiveEvent<Integer> mFinishEvent = new SingleLiveEvent<>();

    @Override
    public LiveData<Event<StringModel>> getToastEvent() {
        return mToastEvent;
    }

    @Override
    public LiveData<Event<StringModel>> getModalMessageEvent() {
        return mModalEvent;
    }

    @Override
    public LiveData<Boolean> getLoadingState() {
        return mLoadingState;
    }

    @Override
    public LiveData<Event<ErrorCodes>> getErrorEvent() {
        return mErrorEvent;
    }

    @Override
    public LiveData<ProgressState> getProgressState() {
        return mProgressState;
    }

    @Override
    public LiveData<Integer> getFinishEvent() {
        return mFinishEvent;
    }

    public void requestToast(StringModel message) {
        // postValue keeps only the latest value: if two toasts are requested before the main
        // thread runs, observers receive only the second.
        mToastEvent.postValue(new Event<>(message));
    }

    public void requestModalMessage(StringModel message) {
        mModalEvent.postValue(new Event<>(message));
    }

    public void requestProgressState(ProgressState progressState) {
        mProgressState.postValue(progressState);
    }

    public void requestFinish() {
        mFinishEvent.postCall();
    }

    public void requestFinishWithResult(int finishResult) {
        // The posted code is what observers of getFinishEvent receive, for example -1 from
        // requestFinishWithResultOk.
        mFinishEvent.postValue(finishResult);
    }

    public void requestFinishWithResultOk() {
        requestFinishWithResult(Activity.RESULT_OK);
    }

    public void requestFinishWithResultCanceled() {
        requestFinishWithResult(Activity.RESULT_CANCELED);
    }

    // binds network requests to progress state
    public <T> Single<T> bindNetworkRequestToProgress(Single<T> req) {
        // Throwables from a network request are turned into error codes by a NetworkErrorAdapter
        // built with its no-argument constructor.
        return RxUtils.bindSingleToProgressState(req, mProgressState, new NetworkErrorAdapter());
    }

    // binds network requests to progress state
    public Completable bindNetworkRequestToProgress(Completable req) {
        // Same as the two-argument overload with withMessage set to false.
        return bindNetworkRequestToProgress(req, false);
    }

    // binds network requests to progress state
    public Completable bindNetworkRequestToProgress(Completable req, boolean withMessage) {
        // withMessage is passed on to the NetworkErrorAdapter that converts the error into the
        // posted error state.
        return RxUtils.bindCompletableToProgressState(req, mProgressState, new NetworkErrorAdapter(withMessage));
    }

    // binds general requests to progress state
    public <T> Single<T> bindGeneralRequestToProgress(Single<T> req) {
        // Non-network work uses DefaultErrorAdapter to map failures into the error state.
        return RxUtils.bindSingleToProgressState(req, mProgressState, new DefaultErrorAdapter());
    }

    // binds general requests to progress state
    public <T> Completable bindGeneralRequestToProgress(Completable req) {
        return RxUtils.bindCompletableToProgressState(req, mProgressState, new DefaultErrorAdapter());
    }
}
