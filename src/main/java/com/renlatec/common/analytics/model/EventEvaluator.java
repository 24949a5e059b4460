package com.renlatec.common.analytics.model;

import android.os.Bundle;

/**
 * Hook that may change an Event's providers or add params before dispatch.
 */
public interface EventEvaluator {
    public void evaluateEvent(Event event, Bundle params);
}
