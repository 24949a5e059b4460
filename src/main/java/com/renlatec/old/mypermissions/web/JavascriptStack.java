package com.renlatec.old.mypermissions.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.mypermissions.web.api.ScriptActionErrorHandler;

import java.util.LinkedList;

/**
 * Runs scripts in a web view one after the other, on the UI thread: the next starts when the one
 * before has returned.
 */
public final class JavascriptStack {

	private static final String TAG = "JavascriptStack";

	/**
	 * A named script to run in the page, with the Java object it talks to.
	 */
	public static final class WebViewJavascriptStackAction {

		private final String name;

		private final String javascript;

		private final WebViewJavascriptAPI api;

		WebViewJavascriptStackAction(String name, String javascript, WebViewJavascriptAPI api) {
			this.name = name;
			this.javascript = javascript;
			this.api = api;
		}

		public String getName() {
			return name;
		}

		public String getJavascript() {
			return javascript;
		}

		public WebViewJavascriptAPI getApi() {
			return api;
		}
	}

	private final WebView webView;

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private final LinkedList<WebViewJavascriptStackAction> actions = new LinkedList<>();

	private boolean running;

	private ScriptActionErrorHandler errorHandler;

	JavascriptStack(WebView webView) {
		this.webView = webView;
	}

	void setErrorHandler(ScriptActionErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	void addAction(WebViewJavascriptStackAction action) {
		synchronized (actions) {
			actions.add(action);
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				executeNext();
			}
		});
	}

	private void executeNext() {
		final WebViewJavascriptStackAction action;
		synchronized (actions) {
			if (running || actions.isEmpty()) {
				return;
			}
			action = actions.removeFirst();
			running = true;
		}
		MPRLog.d(TAG, "executing: " + action.name);
		try {
			webView.evaluateJavascript(action.javascript, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					done();
				}
			});
		} catch (RuntimeException e) {
			MPRLog.e(TAG, "Error executing " + action.name, e);
			if (errorHandler != null) {
				errorHandler.onScriptExecutionError(webView, e.getMessage());
			}
			done();
		}
	}

	private void done() {
		synchronized (actions) {
			running = false;
		}
		executeNext();
	}
}
