/*
 * Holds one loader LiveData per vault component, plus a one-shot email reminder event, in a single
 * shared instance. getLoaderLiveData creates a component's LiveData and must run first.
 * requestLoader, updateCurrentItem and requestHideLoader do nothing for a component that has no
 * LiveData yet.
 */
package com.renlatec.myvault.managers;

import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.arch.SingleLiveEvent;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.models.Loader;

import java.util.HashMap;

public class VaultUIManager {

    public enum Component {
        Contacts, Files, Notes, Passwords, Photos
    }

    private static volatile VaultUIManager sInstance;

    private HashMap<Component, MutableLiveData<Loader>> mLoaderObservers;

    private SingleLiveEvent<Void> emailReminderEvent;


    public static VaultUIManager getInstance() {

        if (sInstance == null) {
            synchronized (VaultUIManager.class) {
                if (sInstance == null) {
                    sInstance = new VaultUIManager();
                }
            }
        }
        return sInstance;
    }

    private VaultUIManager() {
        mLoaderObservers = new HashMap<>();
        emailReminderEvent = new SingleLiveEvent<Void>();
    }


    /**
     * Creates the LiveData on first request and seeds it with a default Loader through setValue,
     * so this first call has to run on the main thread. Later calls return the same object.
     */
    public MutableLiveData<Loader> getLoaderLiveData(Component component) {
        if (mLoaderObservers.get(component) == null) {
            MutableLiveData<Loader> live = new MutableLiveData<>();
            live.setValue(new Loader());
            mLoaderObservers.put(component, live);
        }

        return mLoaderObservers.get(component);
    }

    public void requestLoader(Component component, String msg) {

        MutableLiveData<Loader> live = mLoaderObservers.get(component);
        if (live != null) {

            // Uses postValue so the call works from background threads. Each call replaces the
            // Loader with a new one in DISPLAY state, which drops any earlier item counts.
            live.postValue(new Loader(msg, Loader.LoaderState.DISPLAY));
        }
    }

    /**
     * Changes the current Loader in place without posting, so observers are not notified; they see
     * the counts at the next post, such as the one from requestHideLoader.
     */
    public void updateCurrentItem(Component component, int currentItem, int totalItems) {

        MutableLiveData<Loader> live = mLoaderObservers.get(component);
        if (live != null) {
            Loader loader = live.getValue();
            if (loader != null) {
                loader.setTotalItems(totalItems);
                loader.setCurrentItem(currentItem);
            }
        }
    }

    /**
     * Sets HIDE on the existing Loader and posts that same object again, so the counts stored by
     * updateCurrentItem are kept.
     */
    public void requestHideLoader(Component component) {
        MPRLog.d("MyVault", "LoaderManager: requestHideLoader(): " + component.name());
        MutableLiveData<Loader> live = mLoaderObservers.get(component);
        if (live != null) {
            MPRLog.d("MyVault", "LoaderManager: requestHideLoader(): loader live data not null");
            Loader loader = live.getValue();
            if (loader != null) {
                MPRLog.d("MyVault", "LoaderManager: requestHideLoader(): loader not null hide");
                loader.setState(Loader.LoaderState.HIDE);
                live.postValue(loader);
            }
        }
    }
}
