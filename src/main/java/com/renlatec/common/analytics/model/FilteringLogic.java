package com.renlatec.common.analytics.model;

/**
 * A yes-or-no decision; AnalyticsManager only stores and returns one.
 */
public interface FilteringLogic {
    boolean shouldReport();
}
