/*
 * Keeps one shared registry of attribution providers, one per ProviderType, and merges their
 * update streams into a single stream. addProvider stores the provider and forwards every type it
 * emits to the shared PublishSubject, so subscribers to getOnUpdateObservable see updates from all
 * providers. Since a PublishSubject does not replay, a subscriber only receives updates emitted
 * after it subscribes. getMediaSources and getCampaigns read each registered provider once, in
 * HashMap order.
 */
package com.renlatec.common.analytics.attribution;

import com.renlatec.common.analytics.model.ProviderType;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributionManager {
    private static final String TAG = "AttributionManager";
    /**
     * Volatile so the double-checked locking in instance() never hands another thread a half-built
     * object.
     */
    private static volatile AttributionManager sInstance;
    private Map<ProviderType, AttributionProvider> mProviders = new HashMap<>();
    private PublishSubject<ProviderType> mOnUpdatePublishSubject;

    private AttributionManager() {
        mOnUpdatePublishSubject = PublishSubject.create();
    }

    public static AttributionManager instance() {
        if (sInstance == null) {
            synchronized (AttributionManager.class) {
                if (sInstance == null) {
                    sInstance = new AttributionManager();
                }
            }
        }
        return sInstance;
    }

    public void addProvider(AttributionProvider provider) {
        MPRLog.d(TAG, "addProvider() called with: provider = [" + provider + "]");
        // A provider with an already registered type replaces the earlier map entry.
        mProviders.put(provider.getProviderType(), provider);
        // The subscription is never disposed, so this provider's updates keep feeding the shared
        // subject for the life of the manager.
        provider.getOnUpdateObservable().subscribe(providerType -> mOnUpdatePublishSubject.onNext(providerType));
    }

    public AttributionProvider getProvider(ProviderType type) {
        return mProviders.get(type);
    }

    public List<String> getMediaSources() {
        List<String> values = new ArrayList<>();
        // One entry per registered provider, including any null a provider returns; an empty
        // registry gives an empty list.
        for (AttributionProvider provider : mProviders.values()) {
            values.add(provider.getMediaSource());
        }
        return values;
    }

    public List<String> getCampaigns() {
        List<String> values = new ArrayList<>();
        for (AttributionProvider provider : mProviders.values()) {
            values.add(provider.getCampaign());
        }
        return values;
    }

    public Observable<ProviderType> getOnUpdateObservable() {
        return mOnUpdatePublishSubject;
    }
}
