package com.renlatec.common.status;

import androidx.lifecycle.MutableLiveData;

/**
 * One implementation per feature is registered with RenlaTecStatusManager and looked up by
 * Feature.
 */
public interface RenlaTecStatus {
    MutableLiveData<RenlaTecUIStatus> getUIStatus();
}
