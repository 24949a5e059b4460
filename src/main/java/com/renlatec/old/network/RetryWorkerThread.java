package com.renlatec.old.network;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 后台异步线程，用于重试通信请求
 *
 */
public class RetryWorkerThread extends HandlerThread {
    private Handler mWorkerHandler;

    public RetryWorkerThread(String name) {
        super(name);
    }

    @Override
    protected void onLooperPrepared() {
        mWorkerHandler = new Handler(getLooper());
    }

    /**
     * The handler exists only after the looper is prepared. Until then, posted tasks are silently
     * dropped.
     */
    public void postTask(Runnable task, long delayMillis) {
        if (mWorkerHandler != null) {
            mWorkerHandler.postDelayed(task, delayMillis);
        }
    }
}
