/*
 * Holds shared analytics constants. Each Event is built once from the module prefix plus an action
 * name. Callers put values into a Bundle under the EventKey names and then log one of these
 * events.
 */
package com.renlatec.mypermissions.utils;

import com.renlatec.common.analytics.model.Event;

public class PermissionsAnalyticsUtils {
    public class Module {
        /**
         * Prepended to every event name below, so CONNECT's name is this prefix followed by
         * "account_connect".
         */
        public static final String SOCIAL_PERMISSIONS = "sperm_";
    }

    public class EventKey {
        /**
         * SERVICE is the key under which the view models store a service's display name before
         * logging an event.
         */
        public static final String SERVICE = "service";
        public static final String ACTION = "action";
    }

    // Events
    public static final Event CONNECT = new Event(Module.SOCIAL_PERMISSIONS + "account_connect");
    public static final Event DISCONNECT = new Event(Module.SOCIAL_PERMISSIONS + "account_disconnect");
    public static final Event REVOKE_COMPLETED = new Event(Module.SOCIAL_PERMISSIONS + "account_revoke_completed");
    public static final Event REVOKE_BUTTON_CLICKED = new Event(Module.SOCIAL_PERMISSIONS + "account_revoke_clicked");
    public static final Event NOTIFICATION_THREATS_DETECTED = new Event(Module.SOCIAL_PERMISSIONS + "threats_detected");

    public class EventData {
        /**
         * Plain string values for notification outcomes, kept separate from the Event objects
         * above.
         */
        public static final String NOTIFICATION_CLICKED = "notification_clicked";
        public static final String NOTIFICATION_CANCELED = "notification_canceled";
    }
}
