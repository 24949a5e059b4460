package com.renlatec.old.mypermissions.v4.ui.webView;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.core.MPBaseFragment;

/**
 * Shows one of the {@link WebPages} inside the app, with a back button in the toolbar.
 */
public class FragmentV4_WebView extends MPBaseFragment {

    private static final String Key_WebPage = "Key_WebPage";

    private WebView webView;

    /**
     * Used when the system re-creates the fragment; the page comes back from the arguments.
     */
    public FragmentV4_WebView() {
        this(WebPages.FAQ);
    }

    public FragmentV4_WebView(WebPages page) {
        super(R.layout.oldv4_fragment__web_view, AppTheme.Permissions, MenuType.Back, page.titleId, page.screenName);
        Bundle args = new Bundle();
        args.putString(Key_WebPage, page.name());
        setArguments(args);
    }

    public WebPages getPage() {
        return WebPages.valueOf(getArguments().getString(Key_WebPage, WebPages.FAQ.name()));
    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        webView = (WebView) rootView.findViewById(R.id.oldv4_web_view);
        // Links on the page open inside this view, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getPage().url);
    }

    @Override
    public boolean onBackPressed() {
        // Back walks the page history first, then leaves the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressed();
    }
}
