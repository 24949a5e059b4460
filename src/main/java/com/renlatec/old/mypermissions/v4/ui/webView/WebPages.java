package com.renlatec.old.mypermissions.v4.ui.webView;

import com.mypermissions.core.R;

/**
 * The in-app web pages: the side menu's Help (FAQ) and the terms and privacy links.
 */
public enum WebPages {
    FAQ("https://vendor.example/faq", R.string.V4_MenuItem_Help, "/v4/PM/Web/FAQ"),
    TermsOfUse("https://vendor.example/privacyterms/", R.string.V4_Text__TermsOfUse, "/v4/PM/Web/TermsOfUse"),
    PrivacyPolicy("https://vendor.example/privacypolicy/", R.string.V4_Text__PrivacyPolicy, "/v4/PM/Web/PrivacyPolicy");

    public final String url;
    public final int titleId;
    public final String screenName;

    WebPages(String url, int titleId, String screenName) {
        this.url = url;
        this.titleId = titleId;
        this.screenName = screenName;
    }
}
