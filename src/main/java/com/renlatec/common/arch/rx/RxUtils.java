/*
 * Helpers that connect RxJava streams to LiveData. The bind methods add side effects: subscribing
 * posts a loading state, success or completion posts a success state, and an error posts an error
 * state carrying the code from the error adapter. The stream's own value or error still reaches
 * the subscriber. Other helpers run work on a given scheduler with results on the main thread,
 * turn a LiveData into a BehaviorSubject, and pair each emission with the one before it.
 */
package com.renlatec.common.arch.rx;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.ui.model.DefaultErrorAdapter;
import com.renlatec.common.ui.model.ErrorAdapter;
import com.renlatec.common.ui.model.ProgressState;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import kotlin.Pair;

public class RxUtils {
    public static <T> Single<T> bindSingleToProgressState(Single<T> input, MutableLiveData<ProgressState> progressState) {
        // Uses DefaultErrorAdapter when the caller gives no adapter.
        return bindSingleToProgressState(input, progressState, new DefaultErrorAdapter());
    }

    // Binds input to input progress state
    public static <T> Single<T> bindSingleToProgressState(Single<T> input, MutableLiveData<ProgressState> progressState, ErrorAdapter errorAdapter) {
        // Nothing is posted until the returned Single is subscribed, and postValue lets these
        // callbacks run on any scheduler thread.
        return input
                .doOnSubscribe(d -> progressState.postValue(ProgressState.createLoading()))
                .doOnSuccess(o -> progressState.postValue(ProgressState.createSuccess()))
                .doOnError(e -> progressState.postValue(ProgressState.createError(errorAdapter.throwableToErrorCode(e))));
    }

    // Binds input to input progress state
    public static Completable bindCompletableToProgressState(Completable input, MutableLiveData<ProgressState> progressState, ErrorAdapter errorAdapter) {
        return input
                .doOnSubscribe(d -> progressState.postValue(ProgressState.createLoading()))
                .doOnComplete(() -> progressState.postValue(ProgressState.createSuccess()))
                .doOnError(e -> progressState.postValue(ProgressState.createError(errorAdapter.throwableToErrorCode(e))));
    }

    // Executes input single in input io scheduler an observes in main thread
    public static <T> Single<T> runAsync(Single<T> input, Scheduler scheduler) {
        // subscribeOn chooses the thread where the upstream work runs, and observeOn moves the
        // result and any error to the Android main thread.
        return input
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    // Creates a subject from input live data to allow full control over its stream
    // Subject needs to be never disposed
    public static <T> BehaviorSubject<T> behaviorSubjectFromLiveData(LiveData<T> input) {
        // The subject starts with the LiveData's current value, so a new subscriber receives it at
        // once, and every later LiveData value is forwarded through onNext.
        final BehaviorSubject<T> output = BehaviorSubject.createDefault(input.getValue());

        // Observe forever, the live data observer is never removed
        input.observeForever(output::onNext);

        // return a subject
        return output;
    }

    public static <T> Observable<Pair<T, T>> observeWithPreviousItems(Observable<T> input) {
        // buffer(2, 1) emits overlapping windows: for a, b, c and then completion it gives [a, b],
        // [b, c], [c], which map to (a, b), (b, c), (c, c).
        return input.buffer(2, 1).map(list -> {
            if (list.size() == 2)
                return new Pair<>(list.get(0), list.get(1));
            else {
                // A one-item window only appears when the stream ends, and the item is then paired
                // with itself.
                return new Pair<>(list.get(0), list.get(0));
            }
        });
    }

    public static <T> Observable<Pair<T, T>> observeLiveDataWithPreviousItems(LiveData<T> input) {
        // The subject is never completed here, so the LiveData observer stays registered and the
        // pairs keep coming for as long as the subject is subscribed.
        return observeWithPreviousItems(behaviorSubjectFromLiveData(input));
    }
}
