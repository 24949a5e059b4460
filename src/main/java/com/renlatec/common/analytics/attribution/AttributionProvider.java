/*
 * Reads attribution results from one backend and signals through getOnUpdateObservable, with its
 * own type, when they change.
 */
package com.renlatec.common.analytics.attribution;

import com.renlatec.common.analytics.model.ProviderType;

import io.reactivex.Observable;

public interface AttributionProvider {
    boolean isOrganic();

    boolean isFirstLaunch();

    String getOutOfMarket();

    String getCampaign();

    String getMediaSource();


    String getCustomParameter(String key);

    ProviderType getProviderType();

    Observable<ProviderType> getOnUpdateObservable();

    boolean wasAttributionDataLoaded();
}
