/*
 * Declares page lifecycle callbacks matching the WebViewClient methods of the same names: page
 * start and finish, the URL override decision, resource loads, load errors with an int code, and
 * history updates.
 */
package com.renlatec.old.mypermissions.web.api;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * The interface for handling {@link android.webkit.WebViewClient} lifecycle
 * by a WebView
 *
 */
public interface WebViewPageHandler {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onLoadResource(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void doUpdateVisitedHistory(WebView view, String url, boolean isReload);

}
