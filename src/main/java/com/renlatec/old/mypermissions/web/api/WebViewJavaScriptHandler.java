/*
 * Declares JavaScript dialog callbacks with the same signatures as the WebChromeClient methods of
 * the same names, so an implementation can take alerts, prompts, confirms and before-unload
 * dialogs raised by a page.
 */
package com.renlatec.old.mypermissions.web.api;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * The interface for JavaScript callbacks to be invoked by a WebView
 *
 */
public interface WebViewJavaScriptHandler {

    boolean onJsAlert(WebView view, String url, String message, JsResult result);

    boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

    boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result);

    boolean onJsConfirm(WebView view, String url, String message, JsResult result);
}
