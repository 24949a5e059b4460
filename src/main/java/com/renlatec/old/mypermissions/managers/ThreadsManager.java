/*
 * Keeps one started HandlerThread and one Handler per tag, created on first request and reused
 * after that. getDefaultHandler builds its handler on the looper of the tag's thread, creating and
 * starting that thread when needed. dispose removes both entries and quits the thread's looper, so
 * a later request for the same tag starts a new thread.
 */
package com.renlatec.old.mypermissions.managers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.renlatec.old.mypermissions.ui.BaseManager;

import java.util.HashMap;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ThreadsManager extends BaseManager {
    //region =============== Members ==============================================================================================================
    private HashMap<String, HandlerThread> threads = new HashMap<>();
    private HashMap<String, Handler> handlers = new HashMap<>();

    @Override
    public void init() {

    }
    //endregion

    //region =============== Public Methods ==============================================================================================================
    // One cached handler per thread name
    public final Handler getDefaultHandler(String tag) {
        Handler handler = handlers.get(tag);
        if (handler == null) {
            // The handler shares the thread kept under the same tag, so work posted through it
            // runs on that thread.
            handler = new Handler(getLopper(tag));
            handlers.put(tag, handler);
        }
        return handler;
    }

    public final Looper getLopper(String tag) {
        HandlerThread thread = threads.get(tag);
        if (thread == null) {
            thread = createNewThread(tag);
        }
        // HandlerThread.getLooper waits until the started thread has prepared its looper.
        return thread.getLooper();
    }

    public final HandlerThread getHandlerThread(String tag) {
        HandlerThread thread = threads.get(tag);
        if (thread == null) {

            thread = createNewThread(tag);
        }
        return thread;
    }


    public void dispose(String threadName) {
        logInfo("Disposing of thread: " + threadName);
        HandlerThread thread = threads.remove(threadName);
        handlers.remove(threadName);
        if (thread != null) {
            // Quitting ends the thread's loop; messages still queued on it are dropped.
            thread.getLooper().quit();
        }
    }
    //endregion

    //region =============== Private Methods ==============================================================================================================
    private final HandlerThread createNewThread(String tag) {
        logInfo("Creating new thread: " + tag);
        HandlerThread thread = new HandlerThread(tag);
        // The thread is started before it is cached, so every cached thread can supply a looper.
        thread.start();
        threads.put(tag, thread);
        return thread;
    }
    //endregion
}
