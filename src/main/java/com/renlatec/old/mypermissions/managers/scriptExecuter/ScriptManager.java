/*
 * Builds JavaScript programs by putting a shared bridge script in front of one call line (report,
 * scan, revoke or APK offer) and runs them with JavascriptExecuter on worker threads fed by a
 * queue. The bridge script is cached in preferences. It is fetched again over HTTP when flagged or
 * in debug, and a synchronous update check runs at most once per five minutes. Script output
 * reaches the caller through a fresh JavascriptCallbackBridge wired to the caller's
 * BridgeListener. init must run first, because it loads preferences, starts the threads and
 * publishes device parameters that scripts read from preferences.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.exceptions.BadImplementationException;
import com.renlatec.common.mypermissions.core.utils.Queue;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;
import com.renlatec.old.mypermissions.managers.DataLoader;
import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpRequest;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.taskManager.AndroidBaseScanTask;
import com.renlatec.old.mypermissions.managers.taskManager.OnlineBaseScanTask;
import com.renlatec.old.mypermissions.ui.ActivityStackAction;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.utils.TempLogger.TempLogger;
import com.renlatec.old.mypermissions.v4.dialog.DialogRendererV4_ScriptRegexBug;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

import java.io.IOException;

final public class ScriptManager extends BaseManager {
    private static final String TAG = "ScriptManager";
    /**
     * 5 * 60 * 1000 = 300000 ms. This is the minimum gap between two update checks in
     * resolveJavaScriptBridge.
     */
    private static final long SCRIPT_UPDATE_CHECK_INTERVAL = 5 * 60 * 1000L;
    /**
     * Holds the last bridge text read or fetched. The executor threads share it, and
     * resolveJavaScriptBridge writes it under its lock.
     */
    private String bridgeScript;
    private V4_PreferencesManager preferences;
    private long lastScriptUpdateCheckTimestamp;

    public interface AppsRevokeListener{
        public void onAppRevokeCompleted(DB_App app);
        public void onAppRevokeFailed(DB_App app,String reason);
        public void onRevokeCompleted();
    }


    // region work queue
    private Queue<Runnable> scriptRunners = new Queue<Runnable>() {

        @Override
        protected void executeAction(Runnable action) throws Exception {
            action.run();
        }

        @Override
        protected void onExecutionError(Runnable action, Exception ex) {

        }
    };

    //endregion

    @Override
    protected void init() {
        preferences = getManager(V4_PreferencesManager.class);
        // Starts five threads named "Script Executor", passing 1*1024*1024 = 1048576 as the size
        // argument. Jobs added later with addItem run on these threads.
        scriptRunners.createThreads("Script Executor",5,1*1024*1024);
        bridgeScript = preferences.bridgeScript.get();
        // If init is not on the main thread, this call posts itself to the UI handler and returns
        // before the values are written.
        updateScriptParams();
        // Starting the clock here means the first update check happens no sooner than five minutes
        // after init.
        this.lastScriptUpdateCheckTimestamp=System.currentTimeMillis();
    }

    /**
     * Returns false when this app id was already reported and its flag has not expired, and true
     * when a dialog was posted. The flag is set only when the action runs, so two calls made
     * before any activity executes them can both post a dialog.
     */
    public boolean onRegexBugFound(String app_id, final String regex) {
        // the report flag expires after one week
        final PreferencesManager.BooleanPreference reportKey=preferences.new BooleanPreference(app_id,false,604800000L);
        if(reportKey.get()) return false;
        postActivityAction(new ActivityStackAction() {
            @Override
            public void execute(BaseActivity activity) {
                reportKey.set(true);

                activity.getFragmentController().addFragment(DialogRendererV4_ScriptRegexBug.createDialog(regex), R.id.DialogFrame, true, null);
            }
        });
        return true;
    }


    public void onScriptExecutionErrorFound(final Throwable[] ex) {
        postActivityAction(new ActivityStackAction() {

            @Override
            public void execute(BaseActivity activity) {
            }
        });
    }

    // region report app

    public void sendReportToServer(BridgeListener listener, ScriptManager.ReportApp reportApp) {
        // Gson turns ReportApp's private fields into a JSON object literal. The leading blank
        // lines keep the call apart from the bridge text that executeScript puts in front of it.
        String script = "\n\n" + "Reporter.report(" + getGson().toJson(reportApp) + ");";
        executeScript(script, listener);
    }

    // endregion

    public final void scanServices(BridgeListener listener, DB_Account... accounts) {
        // Each account is reduced to its serviceKey and userId, so only these two fields reach the
        // script, e.g. new Scanner([{"serviceKey":...,"userId":...}]).
        DB_AccountUniqueId[] uniqueAccounts = new DB_AccountUniqueId[accounts.length];
        int index = 0;
        for (DB_Account account : accounts) {
            uniqueAccounts[index++] = new DB_AccountUniqueId(account);
        }
        scanServices(listener, uniqueAccounts);
    }

    public final void scanServices(BridgeListener listener, DB_AccountUniqueId... uniqueAccounts) {
        String script = "\n\n" + "new Scanner(" + getGson().toJson(uniqueAccounts) + ");";
        executeScript(script, listener);
    }

    public final void revokeApp(BridgeListener listener, DB_App... apps) {
        revokeApp(listener, true, apps);
    }

    public final void revokeApp(BridgeListener listener, boolean revokeInMpr, DB_App... apps) {
        // Each app becomes its account's key and user id plus appId and version, serialized as one
        // JSON array for Revoker.
        DB_AppUniqueId[] uniqueApps = new DB_AppUniqueId[apps.length];
        for (int i = 0; i < apps.length; i++) {
            final DB_App app = apps[i];
            uniqueApps[i] = new DB_AppUniqueId(app);
        }
        String script = "\n\n" + "new Revoker(" + getGson().toJson(uniqueApps) + ");";
        executeScript(script, listener);
    }



    private void checkScriptBridgeVersion(String script){
        // Runs the bridge plus Script.init() on the calling thread with a listener that overrides
        // nothing. This pass finishes before getUltimateScript returns, so every script run is
        // preceded by it.
        executeScriptImpl(script + "\n\n" + "Script.init();\n", createBridge(new BridgeListenerImpl() {
        }));
    }

    /**
     * Returns right after queueing, and the listener is called later from a worker thread. The
     * listener must not be null, because the error path calls it directly.
     */
    public final void executeScript ( final String executionLine, final BridgeListener listener ) {
        TempLogger.l("start execute script:"+executionLine+" listener:"+listener);

        Runnable runner = new Runnable() {

            @Override
            public void run() {
                try {
                    // This may block on the network, which is why it runs on a worker thread.
                    // fetchScript rejects the main thread.
                    String script = getUltimateScript();
                    script += executionLine;
                    TempLogger.l(" script:"+script);
                    JavascriptCallbackBridge bridge = createBridge(listener);
                    executeScriptImpl(script, bridge);
                } catch( IOException | RuntimeException e) {
                    // Fetch failures (IOException) and execution or thread-check failures
                    // (RuntimeException, including BadImplementationException) go to the listener
                    // instead of the queue.
                    listener.onError(e);
                }
            }
        };

        scriptRunners.addItem(runner);
    }

    private void executeScriptImpl(String script, JavascriptCallbackBridge bridge) {
        // Asks the VM for a garbage collection before a new executer is built. This is only a
        // hint.
        System.gc();

        JavascriptExecuter executer = new JavascriptExecuter(script);
        executer.setBridge(bridge);
        executer.runScript();
    }

    public final void offerApks(final BridgeListener listener) {
        // Follows the same flow as executeScript with a fixed call line, but builds the executer
        // inline instead of going through executeScriptImpl.
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                try {
                    String script = getUltimateScript();
                    script += "\n\n" + "ApkCrowdsourcing.offer();";
                    JavascriptExecuter executer = new JavascriptExecuter(script);
                    executer.setBridge(createBridge(listener));
                    executer.runScript();
                } catch (IOException | RuntimeException e) {
                    listener.onError(e);
                }
            }
        };

        scriptRunners.addItem(runner);
    }

    // region script execution implementation
    public String getUltimateScript() throws IOException {
        // The result is the bridge followed by a Script.init() line, and callers append their own
        // call to it. An IOException is logged and then rethrown unchanged.
        try{
            String bridge = resolveJavaScriptBridge();
            checkScriptBridgeVersion(bridge);
            return bridge + "\nScript.init();\n";
        } catch (IOException e) {
            logError("Error resolving bridge script");
            throw e;
        }
    }

    // Synchronized: the script executor threads share the bridgeScript field, so one thread must
    // not return the null that another has just read from the preferences.
    public final synchronized String resolveJavaScriptBridge() throws IOException {
        Log.d("scriptbug","resolveJavaScriptBridge");

        long now=System.currentTimeMillis();

        Log.d("scriptbug","resolveJavaScriptBridge interval "+(now-lastScriptUpdateCheckTimestamp));
        // Example: with init at t=0, a call at t=200000 skips the check, and a call at t=300000
        // runs it and moves the timestamp to 300000.
        if(now-lastScriptUpdateCheckTimestamp>=SCRIPT_UPDATE_CHECK_INTERVAL){
            // This runs synchronously, so the preference reads below see whatever it stored.
            getManager(DataLoader.class).checkForScriptUpdateSync();
            lastScriptUpdateCheckTimestamp=now;
        }

        bridgeScript = preferences.bridgeScript.get();
        // The cached script is used only when no update is flagged, a script exists, and the build
        // is not debug. In debug, every call fetches again.
        if( !preferences.scriptNeedsUpdate.get() &&
                bridgeScript != null &&
                !isDebug() ) {
            return bridgeScript;
        }

        logInfo((isDebug() ? "+- DEBUG -+" : "+---+") + " Fetching Bridge Script");
        try{
            Log.d("scriptbug","resolveJavaScriptBridge fetching");

            bridgeScript = fetchScript(preferences.bridgeScriptUrl.get());
        } catch(IOException e) {
            // In debug, a failed fetch keeps the previous script if there is one. In every other
            // case the exception escapes and the preferences below are left unchanged.
            if( bridgeScript == null || !isDebug() )
                throw e;
        }
        // Storing the script and clearing the flag lets later calls take the cached path above.
        preferences.bridgeScript.set(bridgeScript);
        preferences.scriptNeedsUpdate.set(false);
        Log.d("scriptbug","resolveJavaScriptBridge fetching - updated");

        return bridgeScript;
    }

    public final String fetchScript(String url) throws IOException {
        // The request is blocking. BadImplementationException is thrown here without a throws
        // clause, so it is unchecked.
        if(isMainThread()) throw new BadImplementationException("Must not be called from UI Thread!!");

        Log.d("scriptbug","fetchScript "+url);
        HttpRequest req = new HttpRequest();
        req.setUrl(url);
        req.setMethod("GET");
        getManager(HttpManager.class).executeRequestSync(req);
        int code = req.getResponseCode();
        // Only 200 is accepted. Any other code, including other 2xx codes, raises an IOException.
        if( code != 200 )
            throw new IOException("Bad Response code: " + req.getResponseCode());

        return req.getResponseStreamAsString();
    }

    private JavascriptCallbackBridge createBridge(BridgeListener listener) {
        // Every run gets its own bridge, delegating to miniCy and reporting to the given listener.
        // init is called last, after both are set.
        JavascriptCallbackBridge bridge = new JavascriptCallbackBridge();
        bridge.setBL_Delegator(miniCy);
        bridge.setBridgeListener(listener);
        bridge.init();
        return bridge;
    }

    public JavascriptCallbackBridge getBridge() {
        // The returned bridge has a null listener.
        return createBridge(null);
    }

    public void updateScriptParams() {
        // WebView must be created on the UI thread, so calls from other threads re-post this
        // method there and return.
        if ( !isMainThread() ) {
            getUI_Handler().post(new Runnable() {

                @Override
                public void run() {
                    updateScriptParams();
                }
            });
        } else {
            String userAgent = "";

            PreferencesManager.StringPreference prefUserAgent=preferences.new StringPreference("UserAgent","",V4_PreferencesManager.PreferencesType.Scripts);
            // The WebView user agent is computed only while the stored value is empty. If creating
            // the WebView throws, the preference stays empty and the next call tries again.
            if ( TextUtils.isEmpty(prefUserAgent.get()) ) {
                try{
                    WebView webView = new WebView(preferences.getApplication());
                    userAgent = webView.getSettings().getUserAgentString();
                    webView.destroy();
                    prefUserAgent.set(userAgent);
                } catch (Exception crashlytics) {
                    sendCrashlyticsLog("the webview would have crashed here");
                }
            }

            preferences.new StringPreference("OS_Version","",V4_PreferencesManager.PreferencesType.Scripts).set(Build.VERSION.SDK_INT+"");

            // Stores only the language part of the current locale, e.g. "en" rather than "en_US".
            preferences.new StringPreference("IsoCode","",V4_PreferencesManager.PreferencesType.Scripts).set(getResources().getConfiguration().locale.getLanguage());

            preferences.new StringPreference("BundleId","",V4_PreferencesManager.PreferencesType.Scripts).set(preferences.getApplication().getPackageName());
            preferences.new IntegerPreference("VersionCode",-1,V4_PreferencesManager.PreferencesType.Scripts).set(BaseApplicationHelper.getInstance().getVersionCode());

            //Get the phone's country ISO:
            //First try to get the country ISO from the SIM,
            //if that fails, use the network country ISO
            String countryIso = "";

            TelephonyManager telephonyManager = (TelephonyManager)getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // The SIM country is read only when the SIM is ready. The network country is used
                // whenever that leaves the code empty.
                if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    countryIso = telephonyManager.getSimCountryIso();
                }
                if(countryIso.isEmpty()) {
                    countryIso = telephonyManager.getNetworkCountryIso();
                }
            }
            // An empty or null country code is stored as null, so scripts never see "".
            if( countryIso == null || countryIso.isEmpty() ) {
                countryIso = null;
            }

            preferences.countryIsoCode.set(countryIso);
        }
    }

    public final void scheduleOnlineScan() {
        // The scan interval comes from the saved notification policy, and the debug flag is passed
        // through to getScanInterval.
        NotificationPolicy notificationPolicy=preferences.notificationsPolicy.get();
        MPRLog.d("ScriptManager", "ScriptManager: scheduleOnlineScan: notificationPolicy="+notificationPolicy);
        getManager(TaskSchedulerManager.class).addTask(new OnlineBaseScanTask(), notificationPolicy.getScanInterval(isDebug()));
    }

    public final void scheduleAndroidScan() {
        NotificationPolicy notificationPolicy=preferences.notificationsPolicy.get();
        // Same as scheduleOnlineScan, but for the Android scan task and without the debug log
        // line.
        getManager(TaskSchedulerManager.class).addTask(new AndroidBaseScanTask(), notificationPolicy.getScanInterval(isDebug()));
    }
    // endregion

    // region DB classes representation

    public static final class LoginParams extends DB_AccountUniqueId{
        public int cache = -1;
        public String requestType;
        public String url;
        public String js;
        public String showInfoDialog;
        public String userAgent;

        /** True when the address is on the login page's host, a host under it, or the domain it is part of. */
        public boolean isServiceUrl(String address) {
            // Hosts are compared without case. With login host login.svc.test, m.login.svc.test
            // matches as a subdomain and svc.test matches as the parent. xlogin.svc.test does not
            // match, because each suffix test needs a dot boundary.
            if (address == null || url == null)
                return false;
            String host = Uri.parse(address).getHost();
            String loginHost = Uri.parse(url).getHost();
            if (host == null || loginHost == null)
                return false;
            host = host.toLowerCase();
            loginHost = loginHost.toLowerCase();
            return host.equals(loginHost) || host.endsWith("." + loginHost) || loginHost.endsWith("." + host);
        }
    }

    /**
     * Gson serializes these public fields as the JSON keys serviceKey and userId that the scripts
     * receive.
     */
    public static class DB_AccountUniqueId {
        public String serviceKey;
        public String userId;

        public DB_AccountUniqueId() {}

        public DB_AccountUniqueId(ServiceType serviceType, String userId) {
            this.userId = userId;
            this.serviceKey = serviceType.getKey();
        }

        public DB_AccountUniqueId(DB_Account account) {
            this(account.getService(), account.getUserId());
        }
    }

    public static final class DB_AppUniqueId extends DB_AccountUniqueId {
        public String appId;
        public String version;

        public DB_AppUniqueId(DB_App app) {
            super(app.getAccount());
            this.appId = app.getAppId();
            // String concatenation turns the version into text whatever its type, e.g. 7 becomes
            // "7".
            this.version = app.getVersion() + "";
        }
    }
    // endregion

    public static class ReportApp {
        private final String serviceKey;
        private final String version;
        private final String appId;
        private final String reportText;

        public ReportApp(DB_App app, String reportText) {
            this.serviceKey = app.getService().getKey();
            // Only apps of the Android service carry a version. For the others it stays null, and
            // Gson leaves null fields out by default.
            if ( app.getService() == ServiceType.Android ) {
                this.version = app.getVersion() + "";
            } else {
                this.version = null;
            }
            this.appId = app.getAppId();
            this.reportText = reportText;
        }
    }
}
