/*
 * Callbacks for when a user views, clicks or dismisses a featured item.
 */
package com.renlatec.old.mypermissions.managers.recommendedAppsManager;

public interface FeatureInteraction<T>
{
    void onFeatureViewed(T object);
    void onFeatureClicked(T object);
    void onFeatureCancelled(T object);
}
