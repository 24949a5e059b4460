/*
 * Analytics name constants: each event name is the "my_browser_" module prefix joined to a suffix,
 * so SESSION_START is named "my_browser_session_start".
 */
package com.garlavo.utils;

import com.renlatec.common.analytics.model.Event;

/**
 * Defines the analytics modules, events and associated keys.
 */
public class MyBrowserAnalyticsUtils {

    public class Module {
        public static final String MY_BROWSER = "my_browser_";
    }

    public class EventKey {
        public static final String TRACKERS_COUNT = "trackers_count";
    }

    public static final Event SESSION_START = new Event(Module.MY_BROWSER + "session_start");
    /**
     * Unlike SESSION_START this is only the name string, not a prebuilt Event.
     */
    public static final String TRACKERS_BLOCKED = Module.MY_BROWSER + "trackers_blocked";
}
