package com.renlatec.old.mypermissions.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlatec.old.mypermissions.web.api.ScriptActionErrorHandler;
import com.renlatec.old.mypermissions.web.api.WebViewJavaScriptHandler;
import com.renlatec.old.mypermissions.web.api.WebViewPageHandler;
import com.renlatec.old.mypermissions.web.api.WebViewSystemHandler;

/**
 * A web view that reports page events to its handlers and runs injected scripts in order.
 */
public class SmartWebView extends WebView {

	private WebViewPageHandler pageHandler;

	private WebViewJavaScriptHandler javaScriptHandler;

	private WebViewSystemHandler systemHandler;

	private final JavascriptStack javascriptStack = new JavascriptStack(this);

	public SmartWebView(Context context) {
		super(context);
		setup();
	}

	public SmartWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public SmartWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup();
	}

	private void setup() {
		if (isInEditMode()) {
			return;
		}
		setWebViewClient(new SmartWebViewClient());
		setWebChromeClient(new SmartWebChromeClient());
	}

	public final void setPageHandler(WebViewPageHandler pageHandler) {
		this.pageHandler = pageHandler;
	}

	public final void setJavaScriptHandler(WebViewJavaScriptHandler javaScriptHandler) {
		this.javaScriptHandler = javaScriptHandler;
	}

	public final void setSystemHandler(WebViewSystemHandler systemHandler) {
		this.systemHandler = systemHandler;
	}

	public final void setScriptActionErrorHandler(ScriptActionErrorHandler errorHandler) {
		javascriptStack.setErrorHandler(errorHandler);
	}

	/**
	 * The api object is made reachable in the page before the script runs.
	 */
	public final JavascriptStack.WebViewJavascriptStackAction createJavascriptAction(String name, String javascript, WebViewJavascriptAPI api) {
		return new JavascriptStack.WebViewJavascriptStackAction(name, javascript, api);
	}

	/**
	 * Queues the script; it runs on the UI thread, after the ones queued before it. Callable from
	 * any thread.
	 */
	public final void executeJavascriptAction(final JavascriptStack.WebViewJavascriptStackAction action) {
		if (action.getApi() != null) {
			post(new Runnable() {
				@Override
				public void run() {
					action.getApi().appendToWebView(SmartWebView.this);
				}
			});
		}
		javascriptStack.addAction(action);
	}

	private final class SmartWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (pageHandler != null) {
				pageHandler.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (pageHandler != null) {
				pageHandler.onPageFinished(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return pageHandler != null && pageHandler.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			if (pageHandler != null) {
				pageHandler.onLoadResource(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (pageHandler != null) {
				pageHandler.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			if (pageHandler != null) {
				pageHandler.doUpdateVisitedHistory(view, url, isReload);
			}
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return systemHandler != null && systemHandler.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			if (systemHandler != null) {
				systemHandler.onUnhandledKeyEvent(view, event);
			} else {
				super.onUnhandledKeyEvent(view, event);
			}
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			if (systemHandler != null) {
				systemHandler.onScaleChanged(view, oldScale, newScale);
			}
		}
	}

	private final class SmartWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return javaScriptHandler != null ? javaScriptHandler.onJsAlert(view, url, message, result) : super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return javaScriptHandler != null ? javaScriptHandler.onJsPrompt(view, url, message, defaultValue, result)
					: super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			return javaScriptHandler != null ? javaScriptHandler.onJsBeforeUnload(view, url, message, result)
					: super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return javaScriptHandler != null ? javaScriptHandler.onJsConfirm(view, url, message, result) : super.onJsConfirm(view, url, message, result);
		}
	}
}
