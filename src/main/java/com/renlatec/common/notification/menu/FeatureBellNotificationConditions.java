package com.renlatec.common.notification.menu;

import androidx.lifecycle.MutableLiveData;

/**
 * All Features that will use a bell notification will have their own version of this interface.
 */
public interface FeatureBellNotificationConditions {

    /**
     * Gives the LiveData the bell observes; true means the feature's indicator should be active.
     */
    MutableLiveData<Boolean> checkBellNotificationConditions();
}
