package com.renlatec.old.mypermissions.web.api;

import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * The interface for System callbacks to be invoked by a WebView
 *
 */

public interface WebViewSystemHandler {

    /**
     * Returning true keeps the WebView from handling this key event.
     */
    boolean shouldOverrideKeyEvent(WebView view, KeyEvent event);

    void onUnhandledKeyEvent(WebView view, KeyEvent event);

    void onScaleChanged(WebView view, float oldScale, float newScale);

}
