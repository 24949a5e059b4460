/*
 * Retries failed Retrofit calls on one worker thread, shared by all instances and started when the
 * class loads, before reporting failure. Subclasses implement onResponse and the one-argument
 * onFailure, which the final two-argument onFailure calls once retrying stops.
 */
package com.renlatec.old.network;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class CallbackWithRetry<T> implements Callback<T> {

    private static final int TOTAL_RETRY = 3;//重试3次
    private static final int INTERVAL = 1000;//间隔1秒
    private int retryCount = 0;

    private static final RetryWorkerThread retryThread;

    static {
        retryThread = new RetryWorkerThread("RestClient");
        retryThread.start();
    }

    @Override
    public final void onFailure(final Call<T> call, Throwable t) {
        // A socket timeout is reported at once, without any retry.
        if (t instanceof SocketTimeoutException) {
            onFailure(t);
        } else {
            // The count lives in this callback, which every clone reuses, so the delays run 1000,
            // 2000 and 3000 ms and the fourth failure is reported.
            if (++retryCount > TOTAL_RETRY) {
                onFailure(t);
            } else {
                retryThread.postTask(new Runnable() {
                    @Override
                    public void run() {
                        call.clone().enqueue(CallbackWithRetry.this);
                    }
                }, retryCount * INTERVAL);
            }
        }
    }

    public abstract void onFailure(Throwable t);
}
