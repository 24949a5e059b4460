/*
 * Runs a service login inside a WebView. The login parameters travel as JSON in the fragment
 * arguments. The WebView starts with no cache or cookies and loads the service URL. After each
 * page finishes, and until login is detected, a bridge script followed by the service's login
 * script is injected from a background thread. The page calls back through JavaApi for logging,
 * cookie reads, script preferences and starting login checks. LoginChecker polls
 * ScriptManager.scanServices up to three times per reset. On success it marks the page handler
 * logged in and shows a scanning dialog, which is dismissed when the scan completes or fails.
 */
package com.renlatec.old.mypermissions.v4.ui.serviceLogin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.consts.AnimationType;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.interfaces.MP4_Threads;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.ActivityStackAction;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.ui.MiniCyBuilder;
import com.renlatec.old.mypermissions.v4.dialog.DialogBuilder;
import com.renlatec.old.mypermissions.v4.dialog.V4_DialogsIds;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AccountQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.ui.multiUninstall.ScanningDialog;
import com.renlatec.old.mypermissions.v4.ui.scanDevice.FragmentV4_ScanNewServiceAnim;
import com.renlatec.old.mypermissions.v4.ui.scanDevice.ScanningDialogType;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.FragmentV4_ServicePicker;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.ServiceScanCompletedListener;
import com.renlatec.old.mypermissions.web.JavascriptStack;
import com.renlatec.old.mypermissions.web.SmartWebView;
import com.renlatec.old.mypermissions.web.UsesJavascript;
import com.renlatec.old.mypermissions.web.WebViewJavascriptAPI;
import com.renlatec.old.mypermissions.web.api.WebViewPageHandler;

import java.io.IOException;

public class FragmentV4_ServiceLoginWebView extends BaseFragment implements MP4_Threads {
    /**
     * Bundle key under which the constructor stores the Gson-serialized login parameters and
     * onCreate reads them back.
     */
    public static final String LOGIN_DETAILS = "loginDetails";
    private final JavaApi javaApi = new JavaApi();
    /**
     * Shared state: its pageUrl gates the JavaApi calls and its loggedIn flag is set by
     * LoginChecker.
     */
    private final WebViewPageHandlerImpl pageLoadingHandler = new WebViewPageHandlerImpl();
    private final LoginChecker loginChecker = new LoginChecker();
    private ScriptManager.LoginParams loginParams;
    private ServiceType service;
    private SmartWebView webView;
    /**
     * Non-null while a scanning dialog or animation fragment is shown; showScanningDialog uses it
     * to avoid showing a second one.
     */
    private ScanningDialogType scanningDialog;

    /**
     * Serializes the parameters into the arguments rather than keeping the object, so onCreate
     * restores them the same way whichever constructor was used.
     */
    public FragmentV4_ServiceLoginWebView(ScriptManager.LoginParams loginParams) {
        this();
        Bundle bundle = new Bundle();
        String loginDetails = MiniCyBuilder.getInstance().getGson().toJson(loginParams);
        bundle.putString(LOGIN_DETAILS, loginDetails);
        setArguments(bundle);
    }

    public FragmentV4_ServiceLoginWebView() {
        super(R.layout.v4_fragment__login_to_service);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String json = args.getString(LOGIN_DETAILS);
        // Arguments must contain LOGIN_DETAILS; the service is then resolved from the restored
        // serviceKey, and later code relies on both being set.
        loginParams = getGson().fromJson(json, ScriptManager.LoginParams.class);
        service = ServiceType.getServiceTypeByKey(loginParams.serviceKey);
    }

    @Override
    protected void onViewCreated(View view) {
        webView = view.findViewById(R.id.webPage);
        webView.setPageHandler(pageLoadingHandler);
        String disclaimer = getString(R.string.V4_LoginScreen_Disclaimer, loginParams.serviceKey);
        TextView textView = view.findViewById(R.id.please_note_tv);
        textView.setText(disclaimer);
        WebSettings webSettings = webView.getSettings();
        // Caching, saved passwords and saved form data are turned off, then the cache and every
        // cookie are cleared, so each login starts without a prior session; cookies, including
        // third-party ones, are still accepted for the new session.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // The default WebView user agent is kept unless the parameters supply one.
        if (loginParams.userAgent != null) {
            webSettings.setUserAgentString(loginParams.userAgent);
        }
        javaApi.appendToWebView(webView);
        webView.loadUrl(loginParams.url);
        // The info dialog is posted rather than shown directly, so it runs after view setup has
        // returned.
        postOnUI(new Runnable() {
            @Override
            public void run() {
                showInfoDialog();
            }
        });

        sendView(String.format("/v4/PM/ServiceLogin/%s", service.getKey()));
    }

    private void showInfoDialog() {
        // The dialog appears only when showInfoDialog is exactly "CheckBox"; null or any other
        // value shows nothing.
        if (loginParams.showInfoDialog == null) return;
        if (!loginParams.showInfoDialog.equals("CheckBox")) return;

        DialogBuilder dialogBuilder = new DialogBuilder("Dialog/RealTime");
        dialogBuilder.setTitleId(R.string.V4_LoginInfoDialog__CheckBox_Title);
        dialogBuilder.setBodyId(R.string.V4_LoginInfoDialog__CheckBox_Body);
        dialogBuilder.setButtonOkId(R.string.V4_Text__OK);
        dialogBuilder.setDialogType(V4_DialogsIds.RealtimeInfo);
        dialogBuilder.show(getActivityFragmentController(), R.id.DialogFrame);
    }

    private boolean isServiceUrl(String url) {
        // Reports false while loginParams is still null; otherwise the parameters decide.
        return loginParams != null && loginParams.isServiceUrl(url);
    }

    private void postCheckLogin(int delay) {
        // Removing before posting keeps at most one check queued; calls with 500 and then 1 leave
        // only the 1 ms run pending.
        removeFromUI(loginChecker);
        postOnUI(loginChecker, delay);
    }

    private void showScanningDialog(ServiceType service) {
        // Repeated login completions show the dialog only once. RenlaTec builds swap the root
        // frame for the scan animation, and other builds add a dialog over DialogFrame.
        if (scanningDialog != null) return;
        if (ApplicationType.getType().isRenlaTec()) {
            scanningDialog = FragmentV4_ScanNewServiceAnim.newInstance(service, loginParams.userId);
            getActivityFragmentController().replaceFragment(scanningDialog.getFragment(), R.id.RootFrame, true, AnimationType.FADE);
        } else {
            scanningDialog = ScanningDialog.createDialog(service);
            getActivityFragmentController().addFragment(scanningDialog.getFragment(), R.id.DialogFrame, true, AnimationType.FADE);
        }
    }

    private void dismissScanningDialog() {
        // In RenlaTec builds the animation fragment is left in place. Otherwise the dialog is
        // removed through an activity action, the field is cleared so a later login can show one
        // again, and the stack is unwound to the service picker.
        if (ApplicationType.getType().isRenlaTec()) return;
        if (this.scanningDialog == null) return;
        postActivityAction(new ActivityStackAction() {
            @Override
            public void execute(BaseActivity activity) {
                getActivityFragmentController().removeFragment(scanningDialog.getFragment());
                scanningDialog = null;
                getActivityFragmentController().dismissUpToFragmentByTag(FragmentV4_ServicePicker.class);
            }
        });

    }

    final class WebViewPageHandlerImpl implements WebViewPageHandler {
        /**
         * Turns false after the first script injection is queued; until then navigation does not
         * reset the retry counter.
         */
        boolean firstTime = true;
        /**
         * Set by LoginChecker on success; from then on it is returned for every navigation and no
         * more scripts are injected.
         */
        boolean loggedIn;
        /**
         * Volatile because it is written in page callbacks and read by JavascriptInterface
         * methods, which WebView runs on its own bridge thread.
         */
        volatile String pageUrl;

        WebViewPageHandlerImpl() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation after the first injection gives the checker a fresh set of retries.
            if (firstTime == false) {
                loginChecker.resetCounter();
            }
            return loggedIn;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the page being loaded, so JavaApi can check that calls come from a service
            // page.
            pageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Nothing is injected after login or once the activity is destroyed; the bridge script
            // is resolved off the UI thread.
            if (!loggedIn && !baseActivity.isDestroyed()) {
                getManager(ScriptManager.class).postOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        String js;
                        try {
                            js = getManager(ScriptManager.class).resolveJavaScriptBridge();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the bridge cannot be read, only the service's own login script is
                            // run.
                            js = "";
                        }
                        js += loginParams.js;
                        // Bridge code comes first and the login script follows, in one action
                        // named after the service key, with JavaApi exposed to it.
                        JavascriptStack.WebViewJavascriptStackAction action = webView.createJavascriptAction(loginParams.serviceKey + " Login", js, javaApi);
                        webView.executeJavascriptAction(action);
                        firstTime = false;
                    }
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    final class JavaApi extends WebViewJavascriptAPI {

        protected JavaApi() {
            super("JavaApi");
        }

        @JavascriptInterface
        @UsesJavascript
        public final void log(String data) {
            logDebug(data);
        }

        @JavascriptInterface
        @UsesJavascript
        public final void logV(String data) {
            logVerbose(data);
        }

        @JavascriptInterface
        @UsesJavascript
        public final void logD(String data) {
            logDebug(data);
        }

        @JavascriptInterface
        @UsesJavascript
        public final void logI(String data) {
            logInfo(data);
        }

        @JavascriptInterface
        @UsesJavascript
        public final void logW(String data) {
            logWarning(data);
        }

        @JavascriptInterface
        @UsesJavascript
        public final void logE(String data) {
            logError(data);
        }

        @JavascriptInterface
        @UsesJavascript
        public final String fetchCookieFromPlatform(String url) {
            // A cookie is returned only when both the current page and the requested URL are
            // service URLs; otherwise null is returned.
            if (!isServiceUrl(pageLoadingHandler.pageUrl) || !isServiceUrl(url))
                return null;
            String cookie = CookieManager.getInstance().getCookie(url);
            return cookie;
        }

        @JavascriptInterface
        @UsesJavascript
        public final void removeItem(String key) {
            // Writes only from a service page, into the Scripts preferences; any Throwable is
            // logged and not passed back to the script.
            try {
                if (!isServiceUrl(pageLoadingHandler.pageUrl))
                    return;
                V4_PreferencesManager manager = getManager(V4_PreferencesManager.class);
                V4_PreferencesManager.StringPreference pref = manager.new StringPreference(key, null, V4_PreferencesManager.PreferencesType.Scripts);
                pref.delete();
            } catch (Throwable e) {
                logError("Error executing JavaScript method 'ObjectExtension.removeItem(" + key + ")'", e);
            }
        }

        @JavascriptInterface
        @UsesJavascript
        public final void setItem(String key, String value) {
            try {
                if (!isServiceUrl(pageLoadingHandler.pageUrl))
                    return;
                V4_PreferencesManager manager = getManager(V4_PreferencesManager.class);
                V4_PreferencesManager.StringPreference pref = manager.new StringPreference(key, null, V4_PreferencesManager.PreferencesType.Scripts);
                pref.set(value);
            } catch (Throwable e) {
                // The log message shows the key but replaces the value with a placeholder.
                logError("Error executing JavaScript method 'ObjectExtension.setItem(" + key + ", <value>)'", e);
            }
        }
        @JavascriptInterface
        @UsesJavascript
        public final void startLoginCheckForService() {
            // Gives three fresh attempts, the first about 500 ms later.
            loginChecker.resetCounter();
            postCheckLogin(500);
        }

        @JavascriptInterface
        @UsesJavascript
        public String getPlatform(){
            return "android";
        }
    }

    // Polls the login state of the service a limited number of times
    final class LoginChecker extends BridgeListenerImpl implements Runnable {
        /**
         * Retry limit per reset; onAccountLoginCompleted also sets counter to it to stop polling.
         */
        final int MaxLoginCheckRetries = 3;
        int counter;

        void resetCounter() {
            counter = 0;
        }

        @Override
        public void run() {
            // Runs at counter 0, 1 and 2 each start a scan; a fourth run returns without scanning
            // until resetCounter is called.
            if (!(counter < MaxLoginCheckRetries))
                return;

            counter++;
            getManager(ScriptManager.class).scanServices(LoginChecker.this, new ScriptManager.DB_AccountUniqueId(service, loginParams.userId));
        }

        @Override
        public void onLoginRequested(ScriptManager.LoginParams params) {
            // The scan reports that login is still needed, so another check is queued at once;
            // this stops when the retry limit is reached.
            postCheckLogin(1);
        }

        @Override
        public void onAccountLoginCompleted(DB_Account account) {
            // Pending checks are cancelled, loggedIn stops further injection, and counter is maxed
            // so any run already queued does nothing.
            removeFromUI(loginChecker);
            pageLoadingHandler.loggedIn = true;
            counter = MaxLoginCheckRetries;
            // For an account not yet scanned, a second view is sent with the stored account count
            // minus one; with 3 accounts stored it sends "2".
            if (!account.hasScanned()) {
                DB_Account[] accounts = getManager(V4_StorageManager.class).getAccounts(new DB_AccountQueryBuilder());
                sendView("/v4/PM/ServiceLogIn/%s/Completed/%s", service.getKey(), "" + (accounts.length - 1));
            }
            sendView("/v4/PM/ServiceLogIn/%s/Completed", service.getKey());
            // The dialog is shown through a post to the UI thread, since it changes fragments.
            postOnUI(new Runnable() {
                @Override
                public void run() {
                    toastDebug("Login-Showing Dialog");
                    showScanningDialog(account.getService());
                }
            });
        }

        @Override
        public void onScanCompleted() {
            postOnUI(new Runnable() {
                @Override
                public void run() {
                    toastDebug("Login-Scanning Completed!!!");
                    dismissScanningDialog();

                }
            });
        }

        @Override
        public void onError(Throwable e) {
            // A shown dialog is cancelled at once; the dialog is then dismissed on the UI thread,
            // as after a completed scan.
            if (scanningDialog != null)
                scanningDialog.cancel();
            logError("error:", e);

            postOnUI(new Runnable() {
                @Override
                public void run() {
                    toastDebug("Login-Scanning ERROR!!!");
                    dismissScanningDialog();
                }
            });
        }

        @Override
        public void onAccountScanned(final DB_Account account) {
            // After the base handling, the runtime filter is set to the account's service, and
            // each ServiceScanCompletedListener is notified before the account goes to the
            // scanning dialog.
            super.onAccountScanned(account);
            toastDebug("Login-AccountScanned");
            getManager(V4_RuntimeManager.class).setFilterBy(account.getService());

            dispatchEvent(ServiceScanCompletedListener.class, new Processor<ServiceScanCompletedListener>() {
                @Override
                public void process(ServiceScanCompletedListener serviceScanCompletedListener) {
                    serviceScanCompletedListener.onServiceScanCompleted(service);
                    scanningDialog.scanAccount(account);
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the keyboard is hidden and the base view teardown runs.
        webView.destroy();
        hideKeyboard();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

}
