package com.renlatec.old.mypermissions.managers.httpManager;

/**
 * Holds an HttpRequest & its response listener.
 */
class HttpTransaction {

	HttpRequest request;
	/**
	 * Raw type, so the listener's response type is not checked against the request.
	 */
	HttpResponseListener responseListener;

	public HttpTransaction(HttpRequest r, HttpResponseListener l) {
		this.request = r;
		this.responseListener = l;
	}
}
