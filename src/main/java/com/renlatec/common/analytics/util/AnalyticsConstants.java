/*
 * Shared analytics names: user property and event objects built from fixed snake_case strings,
 * plus nested groups of data keys, module prefixes, event keys, action values and fallback values
 * used when composing event data. Everything here is a static constant with no behavior, so
 * callers read the names directly, for example AnalyticsConstants.EventKey.ACTION.
 */
package com.renlatec.common.analytics.util;

import com.renlatec.common.analytics.model.Event;
import com.renlatec.common.analytics.model.Property;

public class AnalyticsConstants {
    public static final long checkItemsInVaultInterval = 24;

    public static final Property IS_SUBSCRIBED = new Property("is_subscribed");
    public static final Property IS_TEST_DEVICE = new Property("is_test_device");
    public static final Property APP_LANGUAGE = new Property("app_language");
    public static final Property IS_DEBUG = new Property("is_debug");

    public static final Event PAYWALL_OPEN = new Event("paywall_open");

    public static final Event MYACCOUNT_OPEN = new Event("my_account_open");

    public static final Event CHANGE_PLAN_CLICK = new Event("change_plan_click");

    public static final Event CHANGE_LANGUAGE_OPEN = new Event("change_language_open");

    public static final Event CHANGE_LANGUAGE_CHANGE_OPTION = new Event("change_language_option");

    /**
     * Keys for locale data attached to events, plus fallbacks: DATA_UNKNOWN stands in for a
     * missing text value and AMOUNT_UNKNOWN (-1) for a missing count, since a real amount is not
     * expected to be negative.
     */
    public class EventData {
        public static final String APP_LOCALE = "app_locale";
        public static final String DEVICE_LOCALE = "device_locale";
        public static final String APP_PREV_LOCALE = "app_prev_locale";

        public static final String DATA_UNKNOWN = "unknown";
        public static final int AMOUNT_UNKNOWN = -1;
    }

    public class Module {
        /**
         * Each prefix ends with an underscore so it can be joined to an Action value; for example
         * PAYWALL plus Action.OPEN gives "paywall_open", the same string PAYWALL_OPEN holds.
         */
        public static final String PAYWALL = "paywall_";
        public static final String MY_ACCOUNT = "my_account_";
        public static final String CHANGE_PLAN = "change_plan_";
        public static final String CHANGE_LANGAUGE = "change_language_";
    }

    /**
     * Parameter names under which the action, source and amount of an event are stored.
     */
    public class EventKey {
        public static final String ACTION = "action";
        public static final String SOURCE = "source";
        public static final String AMOUNT = "amount";
    }

    public class Action {
        public static final String OPEN = "open";
        public static final String CLICK = "click";
        public static final String SUCCEEDED = "succeeded";
        public static final String FAILED = "failed";
        public static final String CANCELLED = "cancelled";
    }

    private static final String DEBUG_LOGGING_COMMAND = "adb shell setprop log.tag.GAv4 DEBUG\n" +
            "adb logcat -s GAv4";

    private static final String DEBUG_VIEW_COMMAND = "adb shell setprop debug.firebase.analytics.app com.renlatec";
    private static final String DISABLE_DEBUG_VIEW_COMMAND = "adb shell setprop debug.firebase.analytics.app .none.";
}
