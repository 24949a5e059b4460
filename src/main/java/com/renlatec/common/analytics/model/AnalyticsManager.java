/*
 * Fans analytics calls out to registered providers, chosen by ProviderType. Events and properties
 * are queued on a BehaviorSubject until initializeProvider has initialized every provider and
 * emitted, then are sent to each chosen provider that reports itself enabled. Before dispatch,
 * logEvent lets each EventEvaluator edit a copy of the Event and the caller's Bundle. The user id
 * and the enabled flag live in AnalyticsPrefs, so they survive restarts.
 */
package com.renlatec.common.analytics.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.renlatec.common.analytics.preferences.AnalyticsPrefs;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AnalyticsManager implements AnalyticsProvider {
    private static final String TAG = "AnalyticsManager";
    private static volatile AnalyticsManager sInstance;

    private HashMap<ProviderType, AnalyticsProvider> mAnalyticsProviders = new HashMap<>();
    private ArrayList<EventEvaluator> mEventEvaluators = new ArrayList<>();
    private FilteringLogic mUninstallReportsFilteringLogic;
    /**
     * Replays its last value, so events and properties sent before initializeProvider wait until
     * it emits and run at once afterwards; each subscription runs only once.
     */
    private BehaviorSubject<AnalyticsManager> mWhenProvidersInitialized = BehaviorSubject.create();

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        if (sInstance == null) {
            synchronized (AnalyticsManager.class) {
                if (sInstance == null)
                    sInstance = new AnalyticsManager();
            }
        }
        return sInstance;
    }

    public void registerProvider(AnalyticsProvider provider) {
        MPRLog.d(TAG, "AnalyticsManager: registerProvider(): " + provider.getProviderType());
        // Registering a second provider of the same type replaces the first.
        mAnalyticsProviders.put(provider.getProviderType(), provider);
    }

    public void unregisterProvider(AnalyticsProvider provider) {
        MPRLog.d(TAG, "AnalyticsManager: unregisterProvider(): " + provider.getProviderType());
        mAnalyticsProviders.remove(provider.getProviderType());
    }

    public void addEventEvaluator(EventEvaluator evaluator) {
        MPRLog.d(TAG, "addEventEvaluator() called with: evaluator = [" + evaluator + "]");
        mEventEvaluators.add(evaluator);
        MPRLog.d(TAG, "AnalyticsManager: mEventEvaluators=" + mEventEvaluators);
    }

    public void setUninstallReportsFilteringLogic(FilteringLogic uninstallReportsFilteringLogic) {
        mUninstallReportsFilteringLogic = uninstallReportsFilteringLogic;
    }

    public FilteringLogic getUninstallReportsFilteringLogic() {
        return mUninstallReportsFilteringLogic;
    }

    @Override
    public ProviderType getProviderType() {
        return ProviderType.NONE;
    }

    @Override
    public void initializeProvider() {
        MPRLog.i(TAG, "AnalyticsManager: init(): init all registered Providers");
        initializeProviders(mAnalyticsProviders.keySet());
        // Emitted only after every provider is initialized, so queued events and properties never
        // reach an uninitialized provider.
        mWhenProvidersInitialized.onNext(this);
    }

    public void initializeProviders(Collection<ProviderType> providerTypes) {
        MPRLog.d(TAG, "init() called with: providerTypes = [" + providerTypes + "]");

        // Computed once before the loop so every provider receives the same id, set after its own
        // initialization.
        String userId = getAnalyticsId();
        for (AnalyticsProvider provider : getProviders(providerTypes)) {
            provider.initializeProvider();
            provider.setUserID(userId);
        }

        boolean startupEnabledState = AnalyticsPrefs.getInstance().SEND_ANALYTICS.get();
        MPRLog.d(TAG, "AnalyticsManager: init: startupEnabledState=" + startupEnabledState);
        // Only the given types receive the saved state, and the preference itself is left
        // unchanged.
        enableAnalytics(startupEnabledState, providerTypes);
    }

    public String getAnalyticsId() {
        String userId = AnalyticsPrefs.getInstance().ANALYTICS_USER_ID.get();
        // An empty or missing id is replaced by a random UUID and saved, so later calls and later
        // launches return the same value.
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString();
            AnalyticsPrefs.getInstance().ANALYTICS_USER_ID.set(userId);
            MPRLog.d(TAG, "AnalyticsManager: init(): successfully generate user id");
        }
        return userId;
    }

    @Override
    public void setUserID(String id) {
        MPRLog.d(TAG, "AnalyticsManager: setUserID(): Set userID for all providers");
        for (AnalyticsProvider analyticsProvider : mAnalyticsProviders.values()) {
            analyticsProvider.setUserID(id);
        }
    }

    @Override
    public void enableAnalytics(boolean enable) {
        // Saved first so the next initializeProviders applies the same state; the two-argument
        // overload does not save it.
        AnalyticsPrefs.getInstance().SEND_ANALYTICS.set(enable);
        enableAnalytics(enable, mAnalyticsProviders.keySet());

    }

    public void enableAnalytics(boolean enable, Collection<ProviderType> types) {
        for (AnalyticsProvider provider : getProviders(types)) {
            // Skips providers already in the requested state, so each provider is called only when
            // its state actually changes.
            if (provider.isAnalyticsEnabled() != enable) {
                provider.enableAnalytics(enable);
            }
        }
        MPRLog.i(TAG, "AnalyticsManager: enableAnalytics(): analytics is " + ((enable) ? "enabled" : "disabled") + " on this device");
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // Reports the saved preference, not the live state of the providers.
        return AnalyticsPrefs.getInstance().SEND_ANALYTICS.get();
    }

    public boolean isAnalyticsEnabled(Collection<ProviderType> types) {
        Collection<AnalyticsProvider> providers = getProviders(types);
        // Returns true for an empty collection, or when none of the types is registered.
        for (AnalyticsProvider provider : providers) {
            if (!provider.isAnalyticsEnabled())
                return false;
        }
        return true;
    }

    @Override
    public void logEvent(String eventName, Bundle params) {
        logEvent(new Event(eventName), params);
    }

    public void logEvent(Event event) {
        logEvent(event, null);
    }

    public void logEvent(Event event, Bundle params) {
        MPRLog.d(TAG, "logEvent() called with: event = [" + event + "], params = [" + params + "]");

        //let some EventEvaluator evaluate the event and add params if needed
        if (!mEventEvaluators.isEmpty()) {
            // The clone keeps evaluators' changes to the provider list out of the caller's Event;
            // params is not copied, so evaluators edit the caller's Bundle, which is null when
            // logEvent(Event) was used.
            event = event.clone();
            for (EventEvaluator evaluator : mEventEvaluators) {
                evaluator.evaluateEvent(event, params);
            }

            MPRLog.d(TAG, "AnalyticsManager: logEvent: after evaluating: event = [" + event + "], params = [" + params + "]");
        }

        logEventImpl(event.eventName, params, event.providers);
    }

    public void logEventImpl(String event, Bundle params) {
        logEventImpl(event, params, mAnalyticsProviders.keySet());
    }

    public void logEventImpl(String event, Bundle params, Collection<ProviderType> types) {
        // take(1) runs the block once: before initialization it waits for the emission; afterwards
        // the replayed value runs it synchronously on this thread. Providers and their enabled
        // flags are looked up when the block runs, not when it was queued.
        mWhenProvidersInitialized.take(1).subscribe(input -> {
            for (AnalyticsProvider provider : getProviders(types)) {
                if (provider.isAnalyticsEnabled()) {
                    provider.logEvent(event, params);
                }
            }
        });
    }

    public void setProperty(Property property, String value) {
        setProperty(property.propertyName, value, property.providers);
    }

    @Override
    public void setProperty(String propertyName, String value) {
        setProperty(propertyName, value, mAnalyticsProviders.keySet());
    }

    public void setProperty(String propertyName, String value, Collection<ProviderType> types) {
        mWhenProvidersInitialized.take(1).subscribe(input -> {
            for (AnalyticsProvider provider : getProviders(types)) {
                if (provider.isAnalyticsEnabled()) {
                    provider.setProperty(propertyName, value);
                }
            }
        });
    }

    private Collection<AnalyticsProvider> getProviders(Collection<ProviderType> types) {
        // Null selects every registered provider, as the map's values view.
        if (types == null)
            return mAnalyticsProviders.values();

        List<AnalyticsProvider> providers = new ArrayList<>();
        // Types with no registered provider are skipped; a repeated type adds its provider twice,
        // so for example [A, A] makes logEventImpl send the event to A twice.
        for (ProviderType type : types) {
            AnalyticsProvider analyticsProvider = mAnalyticsProviders.get(type);
            if (analyticsProvider != null) {
                providers.add(analyticsProvider);
            }
        }
        return providers;
    }


}
