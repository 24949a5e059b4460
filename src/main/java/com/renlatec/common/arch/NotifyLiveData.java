package com.renlatec.common.arch;

import androidx.lifecycle.MutableLiveData;

public class NotifyLiveData<T> extends MutableLiveData<T> {

    public NotifyLiveData() {
        super();
    }

    public NotifyLiveData(T value) {
        super(value);
    }

    //tells live data to notify all the observers on main thread with its current value
    public void notifyObservers() {
        // Re-sets the same object so observers run after it was changed in place. setValue has to
        // be called on the main thread.
        super.setValue(getValue());
    }

    //tells live data to notify all the observers with its current value, callable from any thread
    public void postNotifyObservers() {
        // Values posted in quick succession may be merged, so only the last one is delivered.
        super.postValue(getValue());
    }
}
