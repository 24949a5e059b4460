/*
 * Holds the state of a progress display: a message, a LoaderState value, a total item count and
 * the index of the item now being processed. Only the current index is kept in MutableLiveData, so
 * observers of getCurrentItemLiveData are told of each change, while the message, state and total
 * are plain fields read on demand.
 */
package com.renlatec.myvault.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class Loader {

    private LoaderState state;
    private String msg;

    private int totalItems;

    private MutableLiveData<Integer> currentItem = new MutableLiveData<>();

    public Loader() {
    }

    public Loader(String msg, LoaderState state) {
        this.msg = msg;
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public LoaderState getState() {
        return state;
    }

    public void setState(LoaderState state) {
        this.state = state;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public LiveData<Integer> getCurrentItemLiveData() {
        return currentItem;
    }

    /**
     * postValue may be called from a background thread; observers get the value later on the main
     * thread, and if several posts arrive before that, they see only the last one.
     */
    public void setCurrentItem(int item) {
        currentItem.postValue(item);
    }

    public enum LoaderState {
        HIDE,
        DISPLAY,
        IN_PROCESS,
        DONE_PROCESS,
        DONE_PROCESS_WITH_ERROR
    }
}
