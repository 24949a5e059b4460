package com.renlatec.common.notification.menu;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

/**
 * This class will contain a hash map of Features that use bell menu icon notification conditions.
 * As we add new features down the road they can be added here.
 */
public class RenlaTecBellNotificationManager {

    // ----------------------------------------
    // Static Fields
    // ----------------------------------------
    private static RenlaTecBellNotificationManager sInstance;

    /**
     * Singleton initializer for RenlaTecBellNotificationManager.
     */
    public static synchronized RenlaTecBellNotificationManager getInstance() {
        //Keeps the hash map for the life of the app.
        if (sInstance == null) {
            // Created once per process on first call, so registrations made through it last as
            // long as the process.
            sInstance = new RenlaTecBellNotificationManager();
        }

        return sInstance;
    }

    // ----------------------------------------
    // Public Enums
    // ----------------------------------------
    /**
     * This enum contains the list of all Renlatec Features that will use a bell notification.
     * When a new feature needs a bell notification, an enum for the feature should be added below.
     */
    public enum Feature {
        /**
         * Each constant can have at most one conditions object registered.
         */
        SECURITY_CENTER
    }

    // ----------------------------------------
    // Fields
    // ----------------------------------------

    /**
     * The map of all registered features that will use a bell notification, against their specific notification conditions.
     * The key is the identifier for the feature being used, and the value is FeatureBellNotificationConditions that will contain specific logic on how to decide if the notification symbol will be active or not, for that feature.
     */
    private HashMap<Feature, FeatureBellNotificationConditions> mBellNotificationConditionsHashMap;

    // ----------------------------------------
    // Constructor
    // ----------------------------------------

    /**
     * Creates an instance of {@link RenlaTecBellNotificationManager}.
     */
    public RenlaTecBellNotificationManager() {
        // A manager built with this public constructor has its own empty map; features added to it
        // are not seen through getInstance.
        mBellNotificationConditionsHashMap = new HashMap<>();
    }

    // ----------------------------------------
    // Public Methods
    // ----------------------------------------

    /**
     * Add a new feature that will use a bell notification, along with the code that outlines the specific conditions
     * for the notification to be active.
     *
     * @param featureName                     The Feature that will use a bell notification.
     * @param bellNotificationConditionsClass A Class that contains the logic for all the conditions that must be met for the notification to show.
     */
    public void addFeature(Feature featureName, FeatureBellNotificationConditions bellNotificationConditionsClass) {
        // Registering the same feature again replaces its earlier conditions.
        mBellNotificationConditionsHashMap.put(featureName, bellNotificationConditionsClass);
    }

    /**
     * Checks the conditions of the specific Feature and returns whether or not a notification will be shown.
     */
    public MutableLiveData<Boolean> checkFeatureBellNotificationConditions(Feature feature) {
        // Delegates on every call, so whether a new LiveData is created each time is up to the
        // feature. An unregistered feature gets a fresh LiveData holding false that nothing
        // updates.
        if (mBellNotificationConditionsHashMap.containsKey(feature)) {
            return mBellNotificationConditionsHashMap.get(feature).checkBellNotificationConditions();
        }
        // If the feature does not have any notifications return a default value of false
        return new MutableLiveData<>(false);
    }
}
