/*
 * Receives controller outcomes; requestCode is a caller's code or, for email validation, an HTTP
 * status or 0.
 */
package com.renlatec.old.network.listener;

public interface HttpRequestListener {
    void onApiSuccess(int requestCode, Object responseObject);
    void onApiFail(int requestCode);
}
