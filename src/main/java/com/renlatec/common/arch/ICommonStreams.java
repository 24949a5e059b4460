/*
 * Read-only streams a screen observes for toasts, modal messages, loading, errors, progress and
 * finishing. RESULT_OK is -1 and RESULT_CANCELED is 0.
 */
package com.renlatec.common.arch;

import androidx.lifecycle.LiveData;

import com.renlatec.common.resource.StringModel;
import com.renlatec.common.ui.model.ErrorCodes;
import com.renlatec.common.ui.model.ProgressState;

public interface ICommonStreams {
    int RESULT_OK = -1;
    int RESULT_CANCELED = 0;

    LiveData<Event<StringModel>> getToastEvent();

    LiveData<Event<StringModel>> getModalMessageEvent();

    LiveData<Boolean> getLoadingState();

    LiveData<Event<ErrorCodes>> getErrorEvent();

    LiveData<ProgressState> getProgressState();

    LiveData<Integer> getFinishEvent();
}
