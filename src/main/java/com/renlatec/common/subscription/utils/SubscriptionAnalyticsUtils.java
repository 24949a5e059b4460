/*
 * Shared analytics names for subscription screens: two user properties, several purchase and popup
 * events, string keys for event data and module names, and a helper that writes a feature's source
 * and amount into a fragment or activity argument bundle.
 */
package com.renlatec.common.subscription.utils;

import android.os.Bundle;

import com.renlatec.common.analytics.model.Event;
import com.renlatec.common.analytics.model.Property;

public class SubscriptionAnalyticsUtils {

    public static final Property PARTNER = new Property("partner");
    public static final Property LAST_PARTNER_PURCHASE = new Property("last_partner_purchase");
    public static final Event PURCHASE_CLICKED = new Event("purchase_click");
    public static final Event PURCHASE_FAILED = new Event("purchase_failed");
    public static final Event PURCHASE_SUCCEEDED = new Event("purchase_succeeded");
    public static final Event PURCHASE_SUCCEEDED_PRODUCT = new Event("purchase_succeeded_product_id");
    public static final Event MONETIZATION_POPUP = new Event("monetization_popup");
    public static final Event APPSFLYER_PURCHASE_EVENT = new Event("af_purchase", false);

    /**
     * Writes into the bundle it is given and returns that same instance, so calls can be chained.
     * Existing ARG_SOURCE or ARG_AMOUNT entries are overwritten, and a null bundle throws.
     */
    public static Bundle addFeatureAnalyticsData(Bundle arguments, String source, int amount) {
        arguments.putString("ARG_SOURCE", source);
        arguments.putInt("ARG_AMOUNT", amount);
        return arguments;
    }

    public class EventData {
        /**
         * Serves both as the bundle key for the product id and as the text that
         * SubscriptionViewModel replaces inside the purchase_succeeded_product_id event name.
         */
        public static final String PRODUCT_ID = "product_id";
    }

    public class Module {
        public static final String MONETIZATION_POPUP = "monetization_popup";
        public static final String PURCHASE = "purchase_";
    }

}
