package com.renlatec.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.ViewModelExtensions;

/**
 * The debug options screen's common streams (toasts, loading, errors).
 */
public class RenlaTecDebugOptionsViewModel extends ViewModel {

    private final ViewModelExtensions mExtensions = new ViewModelExtensions();

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }
}
