package com.renlatec.old.mypermissions.web.api;

import android.webkit.WebView;

/**
 * The interface for ScriptActionErrorHandler
 *
 */

public interface ScriptActionErrorHandler {

    /**
     *
     * Invoked when a script execution is failed
     * @param webView {@link WebView} has started script execution
     * @param errorMessage Error message to describe the error
     */
    void onScriptExecutionError(WebView webView, String errorMessage);

}
