/*
 * Activity showing one URL in a WebView, configured from intent extras for the URL, toolbar title
 * and whether an overlay progress view is displayed. onCreate reads the extras and either builds
 * the toolbar, progress view and WebView or finishes at once when the URL is missing. Every link
 * is loaded inside the same WebView, and each finished page fades the progress view out.
 */
package com.renlatec.common.ui.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlatec.common.R;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.util.log.MPRLog;

/**
 * Webview activity holder. Should be useful generally in applications. Class can load a website,
 * set the custom tool bar title and display progress dialog.
 */
public class RenlaTecWebviewActivity extends RenlaTecBaseActivity {

    private static final String TAG = RenlaTecWebviewActivity.class.getSimpleName();

    /**
     * Pass toolbar title into activity
     */
    public static final String EXTRA_TOOLBAR_TITLE = "toolbar_title";
    /**
     * Pass webview url into activity
     */
    public static final String EXTRA_WEBVIEW_URL = "webview_url";
    /**
     * Enable/disable progress bar
     */
    public static final String EXTRA_DISPLAY_PROGRESS = "display_progress";

    private String mToolbarTitle;
    private String mWebviewUrl;
    private boolean mDisplayProgress;
    private View mProgressBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renlatec_webview);

        Intent i = getIntent();
        mToolbarTitle = i.getStringExtra(EXTRA_TOOLBAR_TITLE);
        mWebviewUrl = i.getStringExtra(EXTRA_WEBVIEW_URL);
        // Defaults to false when the extra is absent, so the progress view is hidden unless
        // requested.
        mDisplayProgress = i.getBooleanExtra(EXTRA_DISPLAY_PROGRESS, false);

        // A null or empty URL logs an error and finishes without building any views.
        if (!TextUtils.isEmpty(mWebviewUrl)) {
            initView();
        } else {
            MPRLog.e(TAG, "RenlaTecWebviewActivity: onCreate(): url is empty");
            finish();
        }
    }

    private void initView() {
        initToolbar();
        mProgressBarView = findViewById(R.id.progressBarView);

        if (mDisplayProgress) {
            mProgressBarView.setVisibility(View.VISIBLE);
        } else {
            mProgressBarView.setVisibility(View.GONE);
        }
        initWebView();
    }

    private void initToolbar() {
        RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
        toolbar.setBackIcon();

        // A missing or empty title sets an empty string, so the toolbar shows a blank title.
        if (!TextUtils.isEmpty(mToolbarTitle)) {
            toolbar.setTitle(mToolbarTitle);
        } else {
            toolbar.setTitle("");
        }
        setSupportActionBar(toolbar);
    }

    private void initWebView() {
        WebView webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled, so scripts and local storage in loaded pages
        // work.
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocusFromTouch();

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, not just the first one.
                fadeOutProgressView();
            }

            // The URL is loaded explicitly and true is returned, marking the navigation as handled
            // by this code.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(mWebviewUrl);
    }

    private void fadeOutProgressView() {
        // Alpha goes from fully opaque (1) to transparent (0) over 500ms.
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An AlphaAnimation does not keep its end value, so the view is set to GONE once
                // it ends to stay hidden and stop taking space.
                mProgressBarView.setVisibility(View.GONE);
            }
        });
        // true makes the set share one interpolator among its animations.
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(fadeOut);
        mProgressBarView.startAnimation(animSet);
    }
}
