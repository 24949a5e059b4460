package com.renlatec.common.repository;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of repository classes that are RxJava enabled.
 *
 */

public class BaseRxRepository<T> {

    /**
     * Creates a Single that subscribes to the emitting task on a IO thread
     * and consumes the results on the MainThread.
     * To be used as a base for subclass implementation of networkRequest calls.
     */
    protected Single<T> networkRequestCommonSetup(Single<T> emittingTask) {
        // subscribeOn runs the task on the IO pool wherever it sits in the chain. observeOn moves
        // only the later callbacks, so results and errors reach subscribers on the main thread.
        return emittingTask
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * @see #networkRequestCommonSetup(Single).
     *
     * Same as above, but for Completable.
     */
    protected Completable networkRequestCommonSetup(Completable emittingTask) {
        // Same scheduler rules as the Single overload.
        return emittingTask
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
