/*
 * Names a user property and the ProviderTypes it should reach, built the same way as Event.
 * AnalyticsManager.setProperty(Property, String) sends the value to these types.
 */
package com.renlatec.common.analytics.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Property {
    public String propertyName;
    public ArrayList<ProviderType> providers;

    public Property(String propertyName) {
        this(propertyName, true);
    }

    public Property(String propertyName, boolean addDefaultProviders) {
        // True takes Providers.getDefaultProviders(); false leaves the list empty.
        this(propertyName, addDefaultProviders ? Providers.getDefaultProviders() : new ArrayList<>());
    }

    public Property(String eventName, ProviderType... _providers) {
        this(eventName, Arrays.asList(_providers));
    }

    public Property(String eventName, List<ProviderType> providers) {
        this.propertyName = eventName;
        // Copied so the caller's list is not shared with this property.
        this.providers = new ArrayList<>(providers);
    }
}
