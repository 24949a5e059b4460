package com.renlatec.common.network;

import java.util.HashMap;
import java.util.Map;

/**
 * The class that holds all necessary information to register base URLs for all environment types on
 * a per component basis.
 */
public class BaseUrl {
    /**
     * Identifies the component's stored URL in ServerEnvironmentManager, so changing it makes the
     * component register as new.
     */
    private String componentName;

    private Map<EnvironmentType, String> urlTypes;

    /**
     *
     * @param componentName The name of the component that this BaseUrl represents. This shouldn't
     *                      be easily changeable as it's used as the identifier for the base URLs.
     */
    public BaseUrl(String componentName) {
        this.componentName = componentName;
        urlTypes = new HashMap<>();
    }

    /**
     *
     * @param environmentType The environment type that the given url is for.
     * @param url The url for the given environment.
     */
    public void addUrl(EnvironmentType environmentType, String url) {
        // One URL per environment; adding another URL for the same environment replaces the
        // earlier one.
        urlTypes.put(environmentType, url);
    }

    public String getComponentName() {
        return componentName;
    }

    /**
     * Returns the live map, so caller edits change this BaseUrl.
     */
    public Map<EnvironmentType, String> getUrlTypes() {
        return urlTypes;
    }
}
