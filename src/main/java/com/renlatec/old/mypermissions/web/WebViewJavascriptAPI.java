package com.renlatec.old.mypermissions.web;

import android.annotation.SuppressLint;
import android.webkit.WebView;

/**
 * A Java object that a web page reaches in JavaScript under the given name.
 */
public abstract class WebViewJavascriptAPI {

	private final String javascriptObjectName;

	protected WebViewJavascriptAPI(String javascriptObjectName) {
		this.javascriptObjectName = javascriptObjectName;
	}

	public final String getJavascriptObjectName() {
		return javascriptObjectName;
	}

	@SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
	public final void appendToWebView(WebView webView) {
		webView.addJavascriptInterface(this, javascriptObjectName);
	}
}
