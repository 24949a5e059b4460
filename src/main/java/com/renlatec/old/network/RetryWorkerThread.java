package com.renlatec.old.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 后台异步线程，用于重试通信请求
 *
 */
public class RetryWorkerThread extends HandlerThread {
    private volatile Handler mWorkerHandler;

    public RetryWorkerThread(String name) {
        super(name);
    }

    @Override
    protected void onLooperPrepared() {
        mWorkerHandler = new Handler(getLooper());
    }

    /**
     * The handler exists only after the looper is prepared. Until then, posting waits for the
     * looper of the started thread.
     */
    public void postTask(Runnable task, long delayMillis) {
        Handler handler = mWorkerHandler;
        if (handler == null) {
            Looper looper = getLooper();
            if (looper != null) {
                handler = new Handler(looper);
            }
        }
        if (handler != null) {
            handler.postDelayed(task, delayMillis);
        }
    }
}
