/*
 * Keeps one process-wide registry, created on first use by the synchronized getInstance, that maps
 * each Feature to the RenlaTecStatus registered for it. getFeatureUIStatus hands back the UI
 * status live data of the registered status.
 */
package com.renlatec.common.status;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

/**
 * Statuses that affect several features.
 */
public class RenlaTecStatusManager {
    private HashMap<Feature, RenlaTecStatus> mFeaturesStatusHashMap = new HashMap<>();
    private static RenlaTecStatusManager sInstance;

    private RenlaTecStatusManager() {
    }

    public static synchronized RenlaTecStatusManager getInstance() {
        if (sInstance == null) {
            sInstance = new RenlaTecStatusManager();
        }
        return sInstance;
    }

    public void addFeature(Feature feature, RenlaTecStatus renlaTecStatus) {
        // Registering the same feature again replaces the earlier status.
        mFeaturesStatusHashMap.put(feature, renlaTecStatus);
    }

    public enum Feature {
        RECOVERY_EMAIL,
        LOCK_TYPE,
        BRIEF_EXIT
    }

    public MutableLiveData<RenlaTecUIStatus> getFeatureUIStatus(Feature feature) {
        // A feature that is not registered gets a new, unshared MutableLiveData, so it never
        // receives updates from a status added later.
        if (mFeaturesStatusHashMap.containsKey(feature)) {
            return mFeaturesStatusHashMap.get(feature).getUIStatus();
        }

        return new MutableLiveData<>();
    }
}
