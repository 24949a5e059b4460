package com.renlatec.utils;

import com.renlatec.common.analytics.model.Event;
import com.renlatec.common.analytics.util.AnalyticsConstants;

/**
 * Analytics events of the app shell: start, terms, about, settings and the code-leeches paywall.
 */
public class AppAnalyticsUtils {

    public class Module {
        public static final String APP = "app_";
    }

    public static final Event FIRST_LAUNCH = new Event(Module.APP + "first_launch");
    public static final Event TERMS_ACCEPTED = new Event(Module.APP + "terms_accepted");
    public static final Event SHARE_RENLATEC_CLICKED = new Event(Module.APP + "share_click");
    public static final Event GO_PREMIUM_CLICK = new Event(Module.APP + "go_premium_click");
    public static final Event PAYWALL_ANXIOUS_OPEN = new Event(AnalyticsConstants.Module.PAYWALL + "anxious_open");
}
