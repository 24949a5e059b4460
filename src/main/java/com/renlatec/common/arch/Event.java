package com.renlatec.common.arch;

// Event is a wrapper that helps to avoid repetetively handled live data
// ex. observing network call with error = server error. Once we rotate device, call of the same server would fail
public class Event<T> {
    private T mValue;
    private boolean mPending;

    /**
     * Starts not pending, so handle() returns null until set() is called.
     */
    public Event() {
        this(null, false);
    }

    public Event(T value) {
        this(value, true);
    }

    public Event(T value, boolean pending) {
        mValue = value;
        mPending = pending;
    }

    public synchronized void set(T value) {
        mValue = value;
        mPending = true;
    }

    /**
     * Returns the value only once. Later calls return null until set() runs again. A pending null
     * value also returns null, so it looks the same as an already handled one.
     */
    public synchronized T handle() {
        if(!mPending) {
            return null;
        }

        mPending = false;
        return mValue;
    }

    public synchronized void handle(Handler<T> handler) {
        T data = handle();

        if(data != null) {
            handler.handle(data);
        }
    }

    /**
     * Reads without clearing the pending flag and without locking.
     */
    public T peek() {
        return mValue;
    }

    public boolean isPending() {
        return mPending;
    }

    public interface Handler<T> {
        //function that is being called if data is not handle yet
        void handle(T data);
    }

    @Override
    public String toString() {
        return "mValue: " + mValue + " mPending: " + mPending;
    }
}
