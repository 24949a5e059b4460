/*
 * Stand-in for org.mozilla.focus.activity.MainActivity, the screen of the Focus browser module,
 * whose source is not in the tree. The browser is a renderer: this plain screen opens a session
 * for the URL it is given (ACTION_VIEW data) and shows it in a WebView built with the settings
 * the app stored; the "username"/"password" extras fill the page's login form. Leaving the
 * screen closes the session, which erases the browsing data.
 */
package org.mozilla.focus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import mozilla.components.browser.search.SearchEngine;
import mozilla.components.browser.session.Session;
import mozilla.components.browser.session.SessionManager;

import org.json.JSONObject;
import org.mozilla.focus.FocusApplicationWrapper;
import org.mozilla.focus.R;
import org.mozilla.focus.utils.Settings;
import org.mozilla.focus.web.WebViewProvider;

public class MainActivity extends AppCompatActivity {

    public static final String ACTION_ERASE = "org.mozilla.focus.ERASE";

    private Session session;
    private WebView webView;
    private EditText urlBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(FocusApplicationWrapper.INSTANCE.getCurrentTheme(this));
        super.onCreate(savedInstanceState);
        SessionManager sessionManager = FocusApplicationWrapper.INSTANCE.getComponents().getSessionManager();

        if (ACTION_ERASE.equals(getIntent().getAction())) {
            sessionManager.removeAll();
            finish();
            return;
        }

        setContentView(R.layout.focus_main_activity);
        FocusApplicationWrapper.INSTANCE.initToolbar(this, findViewById(R.id.browser_root));

        String url = getIntent().getDataString() == null ? "" : getIntent().getDataString();
        session = new Session(url);
        // The observers run here: tracker blocking, the notification and the session-start event.
        sessionManager.add(session, true);

        final String username = getIntent().getStringExtra(FocusApplicationWrapper.USERNAME);
        final String password = getIntent().getStringExtra(FocusApplicationWrapper.PASSWORD);
        webView = WebViewProvider.create(this,
                new WebViewProvider.BlockingClient(this, session.getTrackerBlockingEnabled()) {
                    @Override
                    public void onPageFinished(WebView view, String loadedUrl) {
                        if (username != null || password != null) {
                            view.evaluateJavascript(fillLoginScript(username, password), null);
                        }
                    }
                });
        ((FrameLayout) findViewById(R.id.webview_container)).addView(webView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        urlBar = findViewById(R.id.url_bar);
        urlBar.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                load(urlFor(urlBar.getText().toString().trim()));
                return true;
            }
            return false;
        });
        if (!url.isEmpty()) {
            load(url);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    private void load(String url) {
        urlBar.setText(url);
        session.setUrl(url);
        webView.loadUrl(url);
    }

    /** Typed text: a web address as it is, anything else a search with the default engine. */
    private String urlFor(String text) {
        if (Patterns.WEB_URL.matcher(text).matches()) {
            return text.contains("://") ? text : "http://" + text;
        }
        List<SearchEngine> engines = FocusApplicationWrapper.INSTANCE.getSearchEngineList(this);
        String name = Settings.getInstance(this).getDefaultSearchEngineName();
        SearchEngine engine = engines.get(0);
        for (SearchEngine candidate : engines) {
            if (candidate.getName().equalsIgnoreCase(TextUtils.isEmpty(name) ? "" : name)) {
                engine = candidate;
            }
        }
        return engine.buildSearchUrl(text);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getDataString() != null && webView != null) {
            load(intent.getDataString());
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        if (isFinishing() && session != null) {
            FocusApplicationWrapper.INSTANCE.getComponents().getSessionManager().remove(session);
        }
        super.onDestroy();
    }

    /** Puts the user name into the text field before the page's password field, and the password into it. */
    static String fillLoginScript(String username, String password) {
        return "(function(){var p=document.querySelector('input[type=password]');if(!p)return;"
                + "var u=" + JSONObject.quote(username == null ? "" : username)
                + ",w=" + JSONObject.quote(password == null ? "" : password) + ";"
                + "var f=Array.prototype.slice.call(document.querySelectorAll('input[type=text],input[type=email],input:not([type])'))"
                + ".filter(function(i){return i.compareDocumentPosition(p)&Node.DOCUMENT_POSITION_FOLLOWING;}).pop();"
                + "if(f&&u)f.value=u;if(w)p.value=w;})();";
    }
}
