/*
 * Contract for deciding whether a featured item applies, and for adding it to or removing it from
 * an IDataModel.
 */
package com.renlatec.old.mypermissions.managers.recommendedAppsManager;

import com.renlatec.old.mypermissions.managers.storage.IDataModel;

public interface FeatureManager<T>
{
    boolean isFeatureEnabled();
    boolean isFeaturedObject(T object);
    boolean shouldApplyFeature();

    void applyFeature(IDataModel<T> dataModel);

    void unApplyFeature(IDataModel<T> dataModel);
}
