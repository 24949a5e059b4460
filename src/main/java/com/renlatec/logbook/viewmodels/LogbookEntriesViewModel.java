/*
 * Feeds the logbook entries screen through one ViewState LiveData that holds the entry list. The
 * constructor publishes null. onScreenStarted removes expired entries, publishes an empty list at
 * once, or refreshes the entries' app package details on an IO thread behind a progress binding
 * and then republishes the list on the main thread. onReturnFromSettings republishes the manager's
 * current list without that refresh.
 */
package com.renlatec.logbook.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.NotifyLiveData;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.logbook.managers.LogbookEntriesManager;
import com.renlatec.logbook.model.LogbookEntry;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class LogbookEntriesViewModel extends ViewModel {
    private static final String TAG = "LogbookEntriesViewModel";

    /**
     * One ViewState is created here and never replaced: setViewState changes its list and then
     * calls notifyObservers.
     */
    private NotifyLiveData<ViewState> mViewState = new NotifyLiveData<>(new ViewState());
    private LogbookEntriesManager mEntryManager = LogbookEntriesManager.instance();

    private ViewModelExtensions mExtensions = new ViewModelExtensions();
    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    public void onScreenStarted() {
        MPRLog.d(TAG, "onScreenStarted() called");
        // Expired entries are dropped first, so neither the size check nor the package update sees
        // them.
        mEntryManager.clearExpiredEntries();

        List<LogbookEntry> entries = mEntryManager.getEntries();
        // An empty list skips the background work and the progress display.
        if (entries.size() == 0)
            setEntries(entries);
        else {
            Completable load = Completable
                    .fromCallable(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            // Runs on an IO thread because of subscribeOn. Completable ignores the
                            // returned value.
                            mEntryManager.updateAllEntriesAppPackageDetails();
                            return true;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            mExtensions.bindGeneralRequestToProgress(load)
                    .subscribe(() -> {
                        MPRLog.d(TAG, "LogbookEntriesViewModel: onScreenStarted: loaded");
                        // Runs on the main thread because of observeOn, and reads the list again
                        // so the updated entries are shown.
                        setEntries(mEntryManager.getEntries());
                    });
        }
    }

    public void onReturnFromSettings() {
        MPRLog.d(TAG, "onReturnFromSettings() called");
        // Could be that the Logbook has been disabled, in which case
        // it will be empty now and we need to refresh in order to remove the current entries.
        setEntries(mEntryManager.getEntries());
    }


    public class ViewState {
        /**
         * Last Access entries.
         */
        public List<LogbookEntry> mEntries;
    }

    public LogbookEntriesViewModel() {
        // Starts with null, which observers can tell apart from the empty list that a load with no
        // entries publishes.
        setEntries(null);
    }

    public LiveData<ViewState> getViewState() {
        return mViewState;
    }

    private void setViewState(List<LogbookEntry> entries) {
        // getValue() is not null here because the LiveData is built with an initial ViewState.
        mViewState.getValue().mEntries = entries;
        mViewState.notifyObservers();
    }


    private void setEntries(List<LogbookEntry> entries) {
        setViewState(entries);
    }
}
