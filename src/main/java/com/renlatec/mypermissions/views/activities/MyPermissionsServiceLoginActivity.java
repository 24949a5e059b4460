/*
 * Hosts the web login page for one service and turns a successful login into an account scan.
 * initExtras decodes LoginParams (URL, user agent, script, service key, user id); initView loads
 * the page with the JavaApi bridge attached. After each finished page, before login,
 * WebViewPageHandlerImpl injects the JavaScript bridge followed by the service's login script.
 * When that script calls startLoginCheckForService, LoginChecker is posted on the UI handler and
 * asks ScriptManager to scan the (service, userId) account, at most MaxLoginCheckRetries times per
 * reset. Its callbacks set the shared loggedIn flag and drive the scan fragment, whose finished
 * animation opens the main app list.
 */
package com.renlatec.mypermissions.views.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.mypermissions.core.R;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.mypermissions.viewmodels.MyPermissionsServiceLoginViewModel;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.ui.MiniCy;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AccountQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.ui.scanDevice.Fragment_ScanNewServiceAnim_Dvivo;
import com.renlatec.old.mypermissions.v4.ui.scanDevice.ScanningDialogType_Dvivo;
import com.renlatec.old.mypermissions.web.JavascriptStack;
import com.renlatec.old.mypermissions.web.SmartWebView;
import com.renlatec.old.mypermissions.web.UsesJavascript;
import com.renlatec.old.mypermissions.web.WebViewJavascriptAPI;
import com.renlatec.old.mypermissions.web.api.WebViewPageHandler;

import java.io.IOException;

public class MyPermissionsServiceLoginActivity extends RenlaTecBaseActivity implements Fragment_ScanNewServiceAnim_Dvivo.Listener
{
    private static final String TAG = "MyPermissionsServiceLoginActivity";
    public static final String EXTRA_LOGIN_PARAMS = "EXTRA_LOGIN_PARAMS";
    private MyPermissionsServiceLoginViewModel mViewModel;
    private CommonViews mCommonViews;
    private        ScriptManager.LoginParams loginParams;
    private SmartWebView webView;
    private ServiceType service;
    private ScanningDialogType_Dvivo scanningDialog;

    /**
     * These are created eagerly because the inner classes call each other: the page handler
     * injects javaApi, JavaApi starts loginChecker, and loginChecker sets
     * pageLoadingHandler.loggedIn.
     */
    private final JavaApi javaApi = new JavaApi();
    private final WebViewPageHandlerImpl pageLoadingHandler = new WebViewPageHandlerImpl();
    private final LoginChecker loginChecker = new LoginChecker();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(MyPermissionsServiceLoginViewModel.class);
        setContentView(R.layout.permissions_service_login_activity);
        // Must run before initView, which reads loginParams and service for the header, the user
        // agent and the URL.
        initExtras();
        initView();
        observeViewModel();
        mViewModel.onScreenStarted();
    }

    private void initExtras()
    {
        String loginParamsJson = getIntent().getStringExtra(EXTRA_LOGIN_PARAMS);
        loginParams = new Gson().fromJson(loginParamsJson, ScriptManager.LoginParams.class);
        // service is used for the header text, the scan request id, and as the fallback argument
        // to the scan fragment.
        service = ServiceType.getServiceTypeByKey(loginParams.serviceKey);
        MPRLog.d(TAG,"MyPermissionsServiceLoginActivity: initExtras: loginParamsJson=" + loginParamsJson);
        MPRLog.d(TAG,"MyPermissionsServiceLoginActivity: initExtras: service=" + service);
    }

    private void initView()
    {
        mCommonViews = new CommonViews(this);
        RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
        toolbar.setTitle("");
        toolbar.setBackIcon();
        toolbar.setMainIcons(RenlaTecToolbar.MainButtonVisibility.MENU_START_LOGO_END);

        TextView tvHeader = findViewById(R.id.tvHeader);
        tvHeader.setText(getString(R.string.mypermissions_service_login_header, service.getDisplayName()));

        webView = findViewById(R.id.webPage);
        webView.setPageHandler( pageLoadingHandler );
        WebSettings settings = webView.getSettings();
        // Turns off caching and saved passwords or form data so nothing from the login page is
        // kept. JavaScript must be on, because the injected login script drives the whole flow.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);

        webView.requestFocus(View.FOCUS_DOWN);
        // Clearing the cache and all cookies makes each visit start a fresh login session.
        // Third-party cookies are then accepted for this WebView, since login pages may set them
        // from other domains.
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // The default user agent is kept unless the service supplies its own.
        if( loginParams.userAgent != null )
        {
            settings.setUserAgentString( loginParams.userAgent );
        }

        // The bridge is attached before loadUrl so that it is present when the first page's script
        // runs.
        javaApi.appendToWebView( webView );
        webView.loadUrl( loginParams.url );
    }

    private void observeViewModel()
    {
        mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());
    }

    /**
     * Cancelling the pending check before posting keeps at most one loginChecker run queued;
     * delayMillis is in milliseconds.
     */
    private void postCheckLogin(int delayMillis)
    {
        MPRLog.d(TAG,"postCheckLogin() called with: delay = [" + delayMillis + "]");
        UiHandler.get().removeCallbacks( loginChecker );
        UiHandler.get().postDelayed( loginChecker, delayMillis );
    }

    /**
     * Called by the scan fragment when its animation ends. CLEAR_TOP reuses an existing main list
     * activity in the task and removes the activities above it.
     */
    @Override
    public void onScanAnimationFinished()
    {
        Intent myIntent = new Intent(this, MyPermissionsMainAppListActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }

    private void showScanningDialog(ServiceType service)
    {
        MPRLog.d(TAG,"showScanningDialog() called with: service = [" + service + "]");

        // Only one scan fragment is created; repeated login-completed callbacks do nothing once it
        // exists.
        if( scanningDialog != null )
            return;

        // The fragment is placed into scanDialogFrame, replacing whatever is already there.
        scanningDialog = Fragment_ScanNewServiceAnim_Dvivo.newInstance( service, loginParams.userId );
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.scanDialogFrame, scanningDialog.getFragment())
                .commit();
    }

    private void dismissScanningDialog()
    {
        MPRLog.d(TAG,"dismissScanningDialog() called");
    }

    private MiniCy getBL_Manager()
    {
        return BaseApplicationHelper.getInstance().getBL_Manager();
    }

    /**
     * Shared page state. firstTime becomes false after the first script injection. loggedIn is set
     * by LoginChecker and stops later injections. pageUrl is volatile because the JavaApi methods
     * read it on the WebView's JavaScript-bridge thread, not the UI thread.
     */
    final class WebViewPageHandlerImpl implements WebViewPageHandler
    {
        boolean firstTime = true;
        boolean loggedIn;
        volatile String pageUrl;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            MPRLog.d(TAG,"shouldOverrideUrlLoading() called with: view = [" + view + "], url = [" + url + "]");
            // Once the script has been injected, each navigation resets the retry counter, so
            // checks started from a new page get their full set of attempts.
            if( firstTime != true )
            {
                loginChecker.resetCounter();
            }

            // Reports false until login completes and true afterwards.
            return loggedIn;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            MPRLog.d(TAG,"onPageFinished() called with: view = [" + view + "], url = [" + url + "]");
            // Once logged in, pages are no longer scripted, so redirects after login cannot
            // restart the flow.
            if( loggedIn ) // if the login is complete then ignore all other pages
                return;

            // Resolving the bridge may do I/O, so the script is built on ScriptManager's
            // background thread rather than the UI thread.
            getBL_Manager().getManager(ScriptManager.class).postOnBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    String jsbridge = null;

                    // compose a new script from the JavaScript bridge and the service's login script
                    try
                    {
                        jsbridge = getBL_Manager().getManager(ScriptManager.class).resolveJavaScriptBridge();
                    } catch( IOException e )
                    {
                        // On IOException the error is printed and the script is still composed,
                        // with jsbridge left as null.
                        e.printStackTrace();
                    }
                    String finalJavaScript = jsbridge + loginParams.js;

                    // The action is labelled with the service key plus " Login" and carries
                    // javaApi so that the script can call back into this activity.
                    JavascriptStack.WebViewJavascriptStackAction action = webView.createJavascriptAction( loginParams.serviceKey + " Login", finalJavaScript, javaApi );
                    webView.executeJavascriptAction( action );
                    firstTime = false;
                }
            });
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap)
        {
            // Recorded when loading starts, so the URL checks in JavaApi apply to the page now
            // loading and not to the previous one.
            pageUrl = url;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
        {

        }

        @Override
        public void onLoadResource(WebView view, String url)
        {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {

        }
    }

    final class JavaApi extends WebViewJavascriptAPI
    {
        protected JavaApi()
        {
            super("JavaApi");
        }

        @JavascriptInterface
        @UsesJavascript
        public final void log(String msg) { logD(msg); }

        @JavascriptInterface
        @UsesJavascript
        public final void logV(String msg)  { MPRLog.v(TAG,"JavaApi: logV: " + msg); }

        @JavascriptInterface
        @UsesJavascript
        public final void logD(String msg)  { MPRLog.d(TAG,"JavaApi: logD: " + msg); }

        @JavascriptInterface
        @UsesJavascript
        public final void logI(String msg)  { MPRLog.i(TAG,"JavaApi: logI: " + msg); }

        @JavascriptInterface
        @UsesJavascript
        public final void logW(String msg)  { MPRLog.w(TAG,"JavaApi: logW: " + msg); }

        @JavascriptInterface
        @UsesJavascript
        public final void logE(String msg)  { MPRLog.e(TAG,"JavaApi: logE: " + msg); }

        @JavascriptInterface
        @UsesJavascript
        public final String fetchCookieFromPlatform(String url)
        {
            MPRLog.d(TAG,"fetchCookieFromPlatform() called with: url = [" + url + "]");
            // A cookie is returned only when both the current page and the requested URL pass
            // isServiceUrl; otherwise the script gets null.
            if( !loginParams.isServiceUrl(pageLoadingHandler.pageUrl) || !loginParams.isServiceUrl(url) )
                return null;
            return CookieManager.getInstance().getCookie(url);
        }

        @JavascriptInterface
        @UsesJavascript
        public final void removeItem( String key )
        {
            MPRLog.d(TAG,"removeItem() called with: key = [" + key + "]");
            try
            {
                // Storage writes are refused unless the current page passes isServiceUrl. Errors
                // are logged and not passed back to the script.
                if( !loginParams.isServiceUrl(pageLoadingHandler.pageUrl) )
                    return;
                V4_PreferencesManager prefsMgr = getBL_Manager().getManager(V4_PreferencesManager.class);
                // Keys are stored as string preferences of type Scripts with a null default, the
                // same store that setItem writes.
                V4_PreferencesManager.StringPreference stringPreferences = prefsMgr.new StringPreference(key, null, V4_PreferencesManager.PreferencesType.Scripts );
                stringPreferences.delete();
            }
            catch ( Throwable e )
            {
                MPRLog.e(TAG,"Error executing JavaScript method 'ObjectExtension.removeItem(" + key + ")'" + e);
            }
        }

        @JavascriptInterface
        @UsesJavascript
        public final void setItem( String key, String value )
        {
            MPRLog.d(TAG,"setItem() called with: key = [" + key + "], value = [" + value + "]");
            try
            {
                if( !loginParams.isServiceUrl(pageLoadingHandler.pageUrl) )
                    return;
                V4_PreferencesManager prefsMgr = getBL_Manager().getManager(V4_PreferencesManager.class);
                V4_PreferencesManager.StringPreference stringPreferences = prefsMgr.new StringPreference(key, null, V4_PreferencesManager.PreferencesType.Scripts );
                stringPreferences.set( value );
            }
            catch ( Throwable e )
            {
                MPRLog.e(TAG,"Error executing JavaScript method 'ObjectExtension.setItem(" + key + ", " + value + ")'" + e);
            }
        }

        @JavascriptInterface
        @UsesJavascript
        public final void startLoginCheckForService()
        {
            MPRLog.d(TAG,"startLoginCheckForService() called");
            // Resetting first gives a new full set of attempts. The first check runs 500 ms later
            // on the UI handler.
            loginChecker.resetCounter();
            postCheckLogin(500);
        }

        @JavascriptInterface
        @UsesJavascript
        public String getPlatform()
        {
            MPRLog.d(TAG,"getPlatform() called");
            return "android";
        }
    }

    /**
     * Serves both as the delayed Runnable posted by postCheckLogin and as the listener
     * ScriptManager reports to, so one object tracks the retry count across both roles.
     */
    final class LoginChecker extends BridgeListenerImpl implements Runnable
    {
        final int MaxLoginCheckRetries = 3;
        int counter;

        void resetCounter()
        {
            MPRLog.d(TAG,"resetCounter() called");
            counter = 0;
        }

        @Override
        public void run()    // called after a delay to check the login and scan the service
        {
            MPRLog.d(TAG,"run() called");
            // Example: after resetCounter, runs 1, 2 and 3 each start a scan, and a fourth run
            // returns at once. Setting counter to MaxLoginCheckRetries stops every later run.
            if( counter >= MaxLoginCheckRetries )
                return;

            counter++;
            // The account to scan is identified by this screen's service and the user id from the
            // login params.
            getBL_Manager().getManager(ScriptManager.class).scanServices( this, new ScriptManager.DB_AccountUniqueId(service, loginParams.userId) );
        }

        @Override
        public void onLoginRequested(ScriptManager.LoginParams loginDetails)
        {
            MPRLog.d(TAG,"onLoginRequested() called with: loginDetails = [" + loginDetails + "]");
            // Login is still needed, so a new check is queued almost immediately; the retry
            // counter limits how many times this repeats.
            postCheckLogin(1);
        }

        @Override
        public void onAccountLoginCompleted(final DB_Account account)
        {
            MPRLog.d(TAG,"onAccountLoginCompleted() called with: account = [" + account + "]");
            // Cancels any queued check, stops page scripting through loggedIn, and sets counter to
            // its maximum so that a run already dequeued exits without scanning.
            UiHandler.get().removeCallbacks( loginChecker );
            pageLoadingHandler.loggedIn = true;
            counter = MaxLoginCheckRetries;

            if( !account.hasScanned() )
            {
                getBL_Manager().getManager(V4_StorageManager.class).getAccounts(new DB_AccountQueryBuilder());

            }

            MPRLog.d(TAG,"LoginChecker: onAccountLoginCompleted: showing scan dialog");
            // Showing the fragment is posted to the UI handler, because fragment transactions have
            // to run on the main thread.
            UiHandler.get().post(new Runnable()
            {
                @Override
                public void run()
                {
                    showScanningDialog( account.getService());
                }
            });
        }

        @Override
        public void onScanCompleted()
        {
            MPRLog.d(TAG,"onScanCompleted() called");
            MPRLog.d(TAG,"LoginChecker: onScanCompleted: hiding scan dialog");
            UiHandler.get().post(new Runnable()
            {
                @Override
                public void run()
                {
                    dismissScanningDialog();
                }
            });
        }

        @Override
        public void onError(Throwable error)
        {
            MPRLog.d(TAG,"onError() called with: error = [" + error + "]");
            // The scan fragment is cancelled only if one was shown; before login completes there
            // is none.
            if( scanningDialog != null )
                scanningDialog.cancel();

            UiHandler.get().post(new Runnable()
            {
                @Override
                public void run()
                {
                    dismissScanningDialog();
                }
            });
        }

        @Override
        public void onAccountScanned(final DB_Account account)
        {
            MPRLog.d(TAG,"onAccountScanned() called with: account = [" + account + "]");
            // The base listener's handling runs first; then the runtime app filter is set to the
            // scanned account's service before the account is handed to the scan fragment on the
            // UI thread.
            super.onAccountScanned(account);

            getBL_Manager().getManager(V4_RuntimeManager.class).setFilterBy(account.getService());
            UiHandler.get().post(new Runnable()
            {
                @Override
                public void run()
                {
                    scanningDialog.scanAccount(account);
                }
            });
        }
    }
}
