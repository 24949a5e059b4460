/*
 * Names an event and the ProviderTypes it should reach. AnalyticsManager clones it before passing
 * it to evaluators.
 */
package com.renlatec.common.analytics.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Event implements Cloneable {
    public String eventName;
    public ArrayList<ProviderType> providers;

    public Event(String eventName) {
        this(eventName, true);
    }

    public Event(String eventName, boolean addDefaultProviders) {
        // True takes Providers.getDefaultProviders(); false starts with no target providers.
        this(eventName, addDefaultProviders ? Providers.getDefaultProviders() : new ArrayList<>());
    }

    public Event(String eventName, ProviderType... _providers) {
        // Calling with no ProviderType arguments gives an empty provider list.
        this(eventName, Arrays.asList(_providers));
    }

    public Event(String eventName, List<ProviderType> providers) {
        this.eventName = eventName;
        // Copied so later changes to the caller's list do not affect this event.
        this.providers = new ArrayList<>(providers);
    }

    @Override
    public String toString() {
        return "name=" + eventName + " providers=" + providers;
    }

    @Override
    public Event clone() {
        // Starts from the default providers, which the next line replaces with a shallow copy of
        // this event's own list.
        Event event = new Event(eventName);
        event.providers = (ArrayList<ProviderType>) providers.clone();
        return event;
    }
}
