/*
 * View model for the example screen. It exposes its ViewModelExtensions as the common streams.
 * Each async sample click starts a ProgressStateAsyncTask tied to the extensions' progress state;
 * the task sleeps 1.5 seconds and returns its input. The input flips on every click, so clicks
 * publish success and a general error in turn, starting with success.
 */
package com.renlatec.common.example;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.threading.ProgressStateAsyncTask;
import com.renlatec.common.ui.model.ErrorCodes;

public class RenlaTecExampleViewModel extends ViewModel {

    ViewModelExtensions mExtensions;
    boolean mAsyncTaskParam;

    {
        mExtensions = new ViewModelExtensions();
        mAsyncTaskParam = false;
    }

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    public void onAsyncTaskSampleClicked() {
        // createAsyncTask flips mAsyncTaskParam before execute reads it, so the first click passes
        // true, the second false, and so on.
        ProgressStateAsyncTask<Boolean, Boolean> asyncTask = createAsyncTask();

        asyncTask.execute(mAsyncTaskParam);
    }

    private ProgressStateAsyncTask<Boolean, Boolean> createAsyncTask() {

        // alternate states
        mAsyncTaskParam = !mAsyncTaskParam;

        return new ProgressStateAsyncTask<Boolean, Boolean>(mExtensions.mProgressState) {
            @Override
            protected @NonNull Boolean doInBackground(Boolean... booleans) {
                try {
                    // An interruption is only printed; the input is still returned.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // execute always passes exactly one value here, so index 0 is present.
                return booleans[0]; // just return what we've got on the input
            }

            @Override
            protected void onPostExecute(@NonNull Boolean result) {
                // true leads to publishSuccess, false to publishError with GENERAL_ERROR.
                if (result) {
                    publishSuccess();
                } else {
                    publishError(ErrorCodes.GENERAL_ERROR);
                }
            }
        };
    }

}
