package com.renlatec.common.notification.menu;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The ViewModel which will contain all logic for the custom bell notification.
 */
public class RenlaTecBellNotificationViewModel extends ViewModel {

    private RenlaTecBellNotificationManager mRenlaTecBellNotificationManager;

    public RenlaTecBellNotificationViewModel() {
        super();
        // Uses the shared singleton, so it sees features registered through getInstance elsewhere.
        mRenlaTecBellNotificationManager = RenlaTecBellNotificationManager.getInstance();
    }

    /**
     * Takes the Feature for the notification being activated, and calls the method of {@link RenlaTecBellNotificationManager}
     * to check if the notification condition has been met.
     */
    public MutableLiveData<Boolean> checkFeatureBellNotificationConditions(RenlaTecBellNotificationManager.Feature feature) {
        // For an unregistered feature this LiveData stays false.
        return mRenlaTecBellNotificationManager.checkFeatureBellNotificationConditions(feature);
    }
}
