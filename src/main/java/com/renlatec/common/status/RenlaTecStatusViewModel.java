/*
 * Gives the UI each feature's status from the shared RenlaTecStatusManager singleton, typed as
 * LiveData rather than MutableLiveData.
 */
package com.renlatec.common.status;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

public class RenlaTecStatusViewModel extends ViewModel {
    RenlaTecStatusManager renlaTecStatusManager = RenlaTecStatusManager.getInstance();

    public LiveData<RenlaTecUIStatus> getFeatureUIStatus(RenlaTecStatusManager.Feature renlaTecFeature){
        return renlaTecStatusManager.getFeatureUIStatus(renlaTecFeature);
    }
}
