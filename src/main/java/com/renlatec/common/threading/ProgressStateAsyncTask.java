/*
 * Base async task that reports its progress as ProgressState values into a LiveData: loading
 * before the background work, then success or error as subclasses publish them.
 */
package com.renlatec.common.threading;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.ui.model.ErrorCodes;
import com.renlatec.common.ui.model.ProgressState;

public abstract class ProgressStateAsyncTask<Params, Result> extends AsyncTask<Params, ProgressState, Result> {
    private MutableLiveData<ProgressState> mProgressState;

    public ProgressStateAsyncTask(MutableLiveData<ProgressState> liveData) {
        mProgressState = liveData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        publishProgress(ProgressState.createLoading());
    }

    @Override
    protected void onProgressUpdate(ProgressState... values) {
        // Only the first value of each publish is forwarded; postValue lets the LiveData accept it
        // from any thread.
        mProgressState.postValue(values[0]);
    }

    protected void publishSuccess() {
        publishProgress(ProgressState.createSuccess());
    }

    protected void publishError(final ErrorCodes code) {
        publishProgress(ProgressState.createError(code));
    }
}
