package com.renlatec.securitycenter.models;

import com.renlatec.common.analytics.model.Event;

public class SecurityCenterAnalytics {

    public static final Event EMAIL_SKIP = new Event("securitycenter_email_skip");
    public static final Event EMAIL_SET = new Event("securitycenter_email_set");
    public static final Event APP_UNLOCKED = new Event("securitycenter_app_unlocked");
    public static final Event SET_PATTERN = new Event("securitycenter_set_pattern");
}
