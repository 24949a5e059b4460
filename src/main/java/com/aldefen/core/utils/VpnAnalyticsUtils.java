/*
 * Builds and logs analytics events for VPN actions through the shared AnalyticsManager. Connection
 * events are renamed per entry point: the door is mapped to a module name, and the connect or
 * disconnect event name is prefixed with it, keeping the original event's providers.
 */
package com.aldefen.core.utils;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.analytics.model.Event;

public class VpnAnalyticsUtils {

    public static final Event CONNECT = new Event("connect");
    public static final Event DISCONNECT = new Event("disconnect");

    /**
     * These names are the secure-location module name with the suffix appended directly, with no
     * separator.
     */
    public static final Event AUTO_WIFI_ON = new Event(Module.SECURE_LOCATION.toString() + "auto_wifi_on");
    public static final Event AUTO_WIFI_OFF = new Event(Module.SECURE_LOCATION.toString() + "auto_wifi_off");

    public static final Event VPN_QUOTA_POPUP = new Event("vpn_quota_popup");

    public class EventKey {
        public static final String ACTION_TAKEN = "action_taken";
        public static final String SOURCE = "source";
    }

    public class EventData {
        public static final String CONTACT_SUPPORT = "support_btn_clicked";
        public static final String CLOSE_POPUP = "popup_closed";
    }

    /**
     * toString returns the lowercase analytics name, which getModule and the event names above
     * build on.
     */
    public enum Module {
        HIDE_LOCATION("hide_location"),
        CHANGE_LOCATION("change_location"),
        SECURE_LOCATION("secure_location");

        private String name;

        private Module(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Example: door HIDE_LOCATION with isConnected true gives "hide_location_connect"; door NONE
     * maps to no module, so nothing is reported.
     */
    public static void reportConnectionState(VpnConstants.VpnDoor door, boolean isConnected) {
        String module = getModule(door);

        if(module != null) {
            Event event = isConnected ? CONNECT : DISCONNECT;

            Event eventWithModule = new Event(module + '_' + event.eventName, event.providers);
            reportEvent(eventWithModule);
        }

    }

    public static String getModule(VpnConstants.VpnDoor door) {
        Module module = null;
        switch (door) {
            case HIDE_LOCATION:
                module = Module.HIDE_LOCATION;
                break;

            case SECURE_WIFI_LOCATION:
                module = Module.SECURE_LOCATION;
                break;

            case CHANGE_LOCATION:
                module = Module.CHANGE_LOCATION;
                break;
        }

        // Returns null for NONE, the only door without a case.
        return module != null ? module.toString() : null;
    }

    public static void reportAutoWifiState(boolean isConnected) {
        Event event = isConnected ? AUTO_WIFI_ON : AUTO_WIFI_OFF;
        VpnAnalyticsUtils.reportEvent(event);
    }

    public static void reportEvent(Event event) {
        AnalyticsManager.getInstance().logEvent(event);
    }
}
