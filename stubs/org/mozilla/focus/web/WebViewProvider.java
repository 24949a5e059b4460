/*
 * Stand-in for org.mozilla.focus.web.WebViewProvider of the Focus browser module, whose source is
 * not in the tree. The browser's renderer is the system WebView: this builds it with the settings
 * the app stored (trackers and web fonts blocked by the lists in assets/blocklist/trackers.json)
 * and erases what it kept.
 */
package org.mozilla.focus.web;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.focus.utils.Settings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class WebViewProvider {

    public static final String ENGINE_WEBVIEW = "webview";

    private static final String BLOCKLIST = "blocklist/trackers.json";
    private static final String[] FONT_EXTENSIONS = {".woff", ".woff2", ".ttf", ".otf", ".eot"};

    private static String engine;

    private WebViewProvider() {
    }

    /** Picks the rendering engine; this build has the system WebView only. */
    public static String determineEngine() {
        engine = ENGINE_WEBVIEW;
        return engine;
    }

    public static String getEngine() {
        return engine;
    }

    /** A WebView that keeps no form data, loading through the given (blocking) client. */
    public static WebView create(Context context, WebViewClient client) {
        WebView webView = new WebView(context);
        android.webkit.WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setGeolocationEnabled(false);
        webView.setWebViewClient(client);
        return webView;
    }

    /** Removes cookies, web storage and cache. */
    public static void performCleanup(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
        deleteRecursively(new java.io.File(context.getCacheDir(), "WebView"));
    }

    private static void deleteRecursively(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** Hosts of the blocked tracker categories, from the blocklist file. */
    static List<String> blockedHosts(Context context, Settings settings) {
        List<String> hosts = new ArrayList<>();
        try (InputStream in = context.getAssets().open(BLOCKLIST)) {
            byte[] bytes = new byte[in.available()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONObject lists = new JSONObject(new String(bytes, 0, read, StandardCharsets.UTF_8));
            addAll(hosts, lists, "ads", settings.shouldBlockAdTrackers());
            addAll(hosts, lists, "analytics", settings.shouldBlockAnalyticTrackers());
            addAll(hosts, lists, "social", settings.shouldBlockSocialTrackers());
            addAll(hosts, lists, "other", settings.shouldBlockOtherTrackers());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + BLOCKLIST, e);
        }
        return hosts;
    }

    private static void addAll(List<String> hosts, JSONObject lists, String category, boolean blocked)
            throws JSONException {
        if (!blocked) {
            return;
        }
        JSONArray array = lists.getJSONArray(category);
        for (int i = 0; i < array.length(); i++) {
            hosts.add(array.getString(i));
        }
    }

    /**
     * Answers blocked requests with an empty response; all others go to the network. When
     * trackerBlocking is on, the tracker categories that Settings blocks are blocked; web fonts
     * are left out when Settings says so.
     */
    public static class BlockingClient extends WebViewClient {
        private final List<String> blockedHosts;
        private final boolean blockFonts;

        public BlockingClient(Context context, boolean trackerBlocking) {
            Settings settings = Settings.getInstance(context);
            blockedHosts = trackerBlocking ? blockedHosts(context, settings) : new ArrayList<>();
            blockFonts = settings.shouldBlockWebFonts();
        }

        boolean shouldBlock(Uri uri) {
            String host = uri.getHost();
            if (host != null) {
                host = host.toLowerCase(Locale.ROOT);
                for (String blocked : blockedHosts) {
                    if (host.equals(blocked) || host.endsWith("." + blocked)) {
                        return true;
                    }
                }
            }
            String path = uri.getPath();
            if (blockFonts && path != null) {
                path = path.toLowerCase(Locale.ROOT);
                for (String extension : FONT_EXTENSIONS) {
                    if (path.endsWith(extension)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (shouldBlock(request.getUrl())) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
            }
            return super.shouldInterceptRequest(view, request);
        }
    }
}
