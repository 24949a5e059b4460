/*
 * Contract each analytics backend implements; AnalyticsManager also implements it and forwards the
 * calls to the registered providers.
 */
package com.renlatec.common.analytics.model;

import android.os.Bundle;

public interface AnalyticsProvider {
    public ProviderType getProviderType();

    public void setUserID(String id);

    public void initializeProvider();

    public void enableAnalytics(boolean enable);

    public boolean isAnalyticsEnabled();

    public void logEvent(String event, Bundle params);

    public void setProperty(String propertyName, String value);
}
