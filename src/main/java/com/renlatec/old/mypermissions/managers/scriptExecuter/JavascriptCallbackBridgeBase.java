/*
 * Serves as the Java side that scripts run by JavascriptExecuter call into. It reports device and
 * environment facts, keeps script-scoped key/value storage, sends HTTP requests one at a time or
 * as a blocking parallel batch, and sets cookies. It also turns script events about accounts,
 * apps, scans, revocation, logins and purchases into storage updates, notifications and
 * bridgeListener calls. Most callbacks take varargs Object parameters whose first element is a
 * JSON string parsed with the Gson from miniCy. Setup order matters: setBL_Delegator must come
 * before init and before any Gson or manager access, and setBridgeListener must come before any
 * event or error. Caught failures go through setError, which keeps only the first one as the
 * exception the executer reads back.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlatec.common.mypermissions.core.exceptions.MustNeverHappenException;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.AndroidLogger;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.mypermissions.consts.NetworkError;
import com.renlatec.old.mypermissions.consts.RiskLevel;
import com.renlatec.old.mypermissions.managers.DataLoader;
import com.renlatec.old.mypermissions.managers.UpgradeManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpRequest;
import com.renlatec.old.mypermissions.managers.httpManager.HttpResponseListener;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.ui.MiniCy;
import com.renlatec.old.mypermissions.utils.LockCounter;
import com.renlatec.old.mypermissions.utils.TempLogger.TempLogger;
import com.renlatec.old.mypermissions.v4.managers.V4_AndroidAppsManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mozilla.javascript.EvaluatorException;

/**
 * Implementing ScriptListener lets the executer read the recorded failure through getException,
 * report its own failures through setError(Throwable), and signal onScriptExecutionEnded.
 */
public class JavascriptCallbackBridgeBase extends AndroidLogger implements JavascriptExecuter.ScriptListener {

    /**
     * Source of managers, Gson, view reporting, debug state and the package manager; getGson and
     * getManager dereference it, so it must be set through setBL_Delegator before them.
     */
    protected MiniCy miniCy;
    /**
     * This and the next two managers stay null until init() runs, and the storage, notification
     * and preference callbacks dereference them.
     */
    protected V4_PreferencesManager preferences;
    protected V4_StorageManager storageManager;
    protected V4_NotificationManager notificationManager;
    protected JavascriptExecuter executer;
    /**
     * Receives every forwarded event and, through setError, every recorded failure; it must be set
     * before a script can trigger either.
     */
    protected BridgeListener bridgeListener;

    private static final String TAG = "JavascriptCallbackBridgeBase";
    /**
     * Returned to scripts by getScriptBridgeVersion so a script can tell which set of bridge
     * methods it is talking to.
     */
    public static final String BridgeVersion = "2017-01";
    private static final boolean chunkLog = false;

    public void setExecuter(JavascriptExecuter executer) {
        this.executer = executer;
    }

    /**
     * Every JSON parse and serialization in this class goes through this one instance, so requests
     * and responses share the same adapters.
     */
    public Gson getGson() {
        return miniCy.getGson();
    }
    final void setBridgeListener(BridgeListener bridgeListener) {
        this.bridgeListener = bridgeListener;

    }

    final void setBL_Delegator(MiniCy miniCy) {
        this.miniCy = miniCy;
    }

    /**
     * The type parameter named Type hides the imported java.lang.reflect.Type inside this method
     * only; parallelSendSync still uses the reflect type.
     */
    private <Type extends BaseManager> Type getManager(Class<Type> klass){
        return miniCy.getManager(klass);
    }


    /**
     * Caches the three managers that later callbacks use directly; it needs miniCy to be set
     * first, because getManager delegates to it.
     */
    protected void init() {
        preferences = getManager(V4_PreferencesManager.class);
        storageManager = getManager(V4_StorageManager.class);
        notificationManager = getManager(V4_NotificationManager.class);
    }



    /**
     * Parses params as a ScriptManager.DB_AccountUniqueId and returns whatever the storage lookup
     * gives. Callers dereference the result directly, so they rely on the account already being
     * stored.
     */
    private DB_Account getDB_AccountByUniqueId(String params) {
        ScriptManager.DB_AccountUniqueId accountUniqueId =
                getGson().fromJson(params,
                        ScriptManager.DB_AccountUniqueId.class);
        return storageManager.getAccount(accountUniqueId);

    }

    /**
     * Forwards a view path to miniCy; this class also uses it for diagnostic paths such as
     * /v4/Debug/NetworkError/<name>/<exception>.
     */
    public final void sendView(String str) {
        miniCy.sendView(str);
    }

    /**
     * Passes no throwable and false for the third argument, so only the message text reaches
     * miniCy.sendException.
     */
    public final void sendError(String str) {
        miniCy.sendException(str, null, false);
    }


    public String getDeviceUniqueId() {
        // Gets the installation uuid
        return preferences.installationUUID.get();
    }

    /**
     * Reports the API level as a decimal string, for example "26", built by string concatenation.
     */
    public String getOSVersion() {
        return Build.VERSION.SDK_INT + "";
    }

    /**
     * The stored version value is turned into a string by concatenation, so a code of 123 is
     * reported as "123".
     */
    public final String getApplicationVersionCode() {
        return preferences.appVersion.get() + "";
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Fixed value that the script receives whatever browser or WebView the device has; getPlatform
     * below works the same way.
     */
    public String getBrowser() {
        return "chrome";
    }

    public String getPlatform() {
        return "android";
    }

    public String getScriptVersion() {
        return preferences.currentScriptVersion.get();
    }

    public String getScriptBridgeVersion() {
        return BridgeVersion;
    }

    public String getCountryIsoCode() {
        return preferences.countryIsoCode.get();
    }

    public boolean isDebug() {
        return miniCy.isDebug();
    }

    public void debug(Object... strings) {
        if(true) {
            String[] parsed = new String[strings.length];
            int i = 0;
            for (Object string : strings) {
                parsed[i] = string.toString();
                i++;
            }
        }
    }



    /**
     * Looks up the preferences manager anew instead of using the cached field and reads the base
     * URL of the environment currently selected.
     */
    public final String getServerRootURL(){
        String serverUrl = getManager(V4_PreferencesManager.class).currentEnvironment.get().getBaseUrl();

        TempLogger.l("serverUrl:" + serverUrl );

        return serverUrl;
    }



    /**
     * parameters[0] is the URL and parameters[1] is a cookie-header style string. Each cookie is
     * set on the platform CookieManager for that URL. A null cookie string ends the call early,
     * and failures, such as a missing argument, go to setError with the URL, or "No URL" if none
     * was read. The return value is always null.
     */
    public final Object updateCookieOnPlatform(Object... parameters) {
        String url = "No URL";
        try {
            url = parameters[0].toString();
            if(parameters[1] == null) {
                return null;
            }
            // The pattern splits on a semicolon plus at most one whitespace character: "a=1;
            // b=2;c=3" gives "a=1", "b=2" and "c=3", while "a=1;  b=2" leaves " b=2" with one
            // leading space.
            String[] cookies = parameters[1].toString().split(";\\s?");
            for (String cookie : cookies) {
                CookieManager.getInstance().setCookie(url, cookie);
            }
        } catch (Throwable e) {
            setError("Error updateCookieOnPlatform " + url, e);
        }
        return null;
    }




    /**
     * Script storage keeps each key as a Scripts-type StringPreference with a null default. A null
     * value is passed straight to set, and the method always returns null, whether it succeeds or
     * fails.
     */
    public final Object setItem(Object... parameters) {
        String key = "No Key";
        try {
            key = parameters[0].toString();
            String value = parameters[1] == null ? null : parameters[1].toString();
            // The qualified new creates a StringPreference bound to this preferences instance, so
            // the key is stored alongside the other script preferences.
            preferences.new StringPreference(key,null, V4_PreferencesManager.PreferencesType.Scripts).set(value);


            TempLogger.l("setItem: key:" + key + " value:"+value);


        } catch (Throwable e) {
            setError("Error setItem " + key, e);
        }
        return null;
    }


    /**
     * Deletes the Scripts-type preference for parameters[0]. It always returns null, and a failure
     * is reported through setError.
     */
    public final String removeItem(Object... parameters) {
        String key = "No Key";
        try {
            key = parameters[0].toString();
            preferences.new StringPreference(key,null,V4_PreferencesManager.PreferencesType.Scripts).delete();

        } catch (Throwable e) {
            setError("Error removeItem " + key, e);
        }
        return null;
    }


    /**
     * Returns the stored string, or the null default if the key was never set. An exception also
     * yields null after it is recorded through setError.
     */
    public final String getItem(Object... parameters) {
        String key = "No Key";
        try {
            key = parameters[0].toString();
            String ret = preferences.new StringPreference(key,null,V4_PreferencesManager.PreferencesType.Scripts).get();
            TempLogger.l("getItem: key:" + key + " value:"+ret);

            return ret;
        } catch (Throwable e) {
            setError("Error getItem " + key, e);
            return null;
        }
    }



    /**
     * Passes parameters[0] as text to Log.logNoticeableEvent; a missing argument is recorded as
     * "Error log No Log".
     */
    public final void logNoticeable(Object... parameters) {
        String data = "No Log";
        try {
            data = parameters[0].toString();
            Log.logNoticeableEvent(data);
        } catch (Throwable e) {
            setError("Error log " + data, e);
        }
    }





    /**
     * parameters[0] is a JSON object mapping names to HttpRequest objects. Each request starts
     * asynchronously through HttpManager, the calling script thread blocks on lock.block(), and
     * the result is a JSON object with the same names mapped to JS_Response objects. Parsing is
     * outside any try, so malformed input throws back to the script.
     */
    public final Object parallelSendSync(Object... parameters) {
        // The anonymous TypeToken subclass keeps the generic map type that erasure would otherwise
        // lose, so Gson builds HttpRequest values rather than plain maps.
        final Type type = new TypeToken<HashMap<String,HttpRequest >>() {}.getType();

        HashMap<String,HttpRequest > requests = getGson().fromJson(parameters[0].toString(),type);
        logInfo("Parallel xhr send: " + requests.size());
        final LockCounter lock = new LockCounter(3);
        Set<String> keys = requests.keySet();
        // Filled by the listener callbacks with one entry per request name, then serialized once
        // the wait ends.
        final HashMap<String, JS_Response> responses = new HashMap<>();
        for (final String key : keys) {
            final HttpRequest request = requests.get(key);

            HttpResponseListener<String> httpInputStreamResponseListener = new HttpResponseListener<String>(String.class) {
                @Override
                public void onRequestCompleted(String data) {
                    // Status and headers are read from the request taken from the map, which is
                    // the same object passed to executeRequestAsync.
                    JS_Response response = new JS_Response(request.getResponseCode(), data, request.getResponseHeaders());
                    onCompleted(response);
                }

                @Override
                public void onError(HttpRequest httpRequest) {
                    // An exception is mapped to a NetworkError: an unknown kind also sends a
                    // diagnostic view, and the response carries the error's code, an empty body,
                    // and the exception's class name and message. With no exception, the request's
                    // own status is returned with an empty body, for example a server error
                    // status.
                    JS_Response response;
                    Throwable throwable = httpRequest.getException();
                    if(throwable != null) {
                        NetworkError error = NetworkError.getErrorFromException(throwable);
                        if (error == NetworkError.Unknown) {
                            JavascriptCallbackBridgeBase.this.sendView(String.format("/v4/Debug/NetworkError/%s/%s", httpRequest.getName(), throwable.getClass().getSimpleName()));
                        }
                        JavascriptCallbackBridgeBase.this.setError("Error parallelSend",throwable);
                        response = new JS_ErrorResponse(error.responseCode, "", httpRequest.getResponseHeaders(), httpRequest.getException().getClass().getSimpleName(), httpRequest.getException().getMessage());
                    } else {
                        response = new JS_Response(httpRequest.getResponseCode(), "", httpRequest.getResponseHeaders());
                    }
                    onCompleted(response);
                }

                // Both callback paths end here, so the response is stored under its name before
                // the counter is decremented for that request.
                private void onCompleted(JS_Response response) {
                    responses.put(key, response);
                    lock.countDown();
                }
            };
            getManager(HttpManager.class).executeRequestAsync(request, httpInputStreamResponseListener);
            lock.countUp();
        }
        lock.block();
        System.gc();

        return getGson().toJson(responses);
    }

        /**
         * parameters[0] is one HttpRequest as JSON, executed synchronously. The result is always a
         * JSON JS_Response string: on success it holds the real status, body and headers. On any
         * throwable it holds the NetworkError code, the exception message as the body, and empty
         * headers, and the error is also recorded through setError.
         */
        public final Object send(Object... parameters) {
        String request = "no params";
        JS_Response response;
        HttpRequest req = null;
        try {

            request = parameters[0].toString();

            TempLogger.l( "sending request:"  + request );

            req = getGson().fromJson(request, HttpRequest.class);
            getManager(V4_PreferencesManager.class).getManager(HttpManager.class).executeRequestSync(req);
            String responseString = req.getResponseStreamAsString();
            response = new JS_Response(req.getResponseCode(), responseString, req.getResponseHeaders());
        } catch (Throwable e) {
            setError("Error send " + request, e);
            NetworkError error = NetworkError.getErrorFromException(e);
            // req is still null when the JSON itself failed to parse, so the diagnostic view,
            // which needs the request name, is sent only for failures during execution.
            if (error == NetworkError.Unknown && req != null) {
                sendView(String.format("/v4/Debug/NetworkError/%s/%s", req.getName(), e.getClass().getSimpleName()));
            }
            response = new JS_Response(error.responseCode, e.getMessage(), new HashMap<String, List<String>>());
        }
        String ret = getGson().toJson(response);

        TempLogger.l( "send response:" + ret );
        return ret;
    }

    /**
     * Blocks the caller until the uninstall callback runs, then reports whether the package is
     * gone. The one-element array lets the anonymous Processor set a flag the outer method can
     * read. The loop handles both a callback that finishes before wait() starts and spurious
     * wakeups.
     */
    public boolean revokeAndroidApp(String appId){
        logInfo("revokeAndroidApp: " + appId);
        final Object lock = new Object();
        final boolean[] done = new boolean[1];

        getManager(V4_AndroidAppsManager.class).uninstallApp(appId, new Processor<Void>() {
            @Override
            public void process(Void aVoid) {
                logInfo("revokeAndroidApp completed: " + appId);
                synchronized (lock) {
                    try {
                        // The callback holds the lock for 1.5 seconds before setting the flag, so
                        // the waiting thread cannot resume until that delay has passed.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    done[0] = true;
                    lock.notify();
                };
            }
        });
        synchronized (lock){
            try {
                while (!done[0]) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // True only if the package is no longer installed, so an uninstall that did not happen
        // yields false.
        return !getManager(V4_AndroidAppsManager.class).isAppInstalled(appId);
    }
    /**
     * parameters[0] is an app unique id as JSON. An unknown app is logged and ends the call
     * without telling the listener. Otherwise the app is removed, the removal is checked by
     * looking it up again by database id, and the listener is notified. In debug builds, an app
     * that is still present raises MustNeverHappenException instead.
     */
    public void onAppRevokeCompleted(Object... parameters) {
        logInfo("onAppRevokeCompleted: " + parameters[0].toString());
        storageManager.sendCrashlyticsLog("onAppRevokeCompleted: " + parameters[0].toString());
        DB_App app = getAppFromDB(parameters[0].toString());
        if(app == null) {
            storageManager.sendCrashlyticsLog("onAppRevokeCompleted app is null");
            return;
        }
        storageManager.sendCrashlyticsLog("onAppRevokeCompleted appId:" + app.getAppId());
        storageManager.removeApps(app);
        if(storageManager.getAppBy(new long[]{app.getDbId()}) != null) {
            storageManager.sendCrashlyticsLog("onAppRevokeCompleted app not removed from the database:" + app.getAppId());
            if(isDebug()) {
                throw new MustNeverHappenException("WHAT IS THIS SHIT????");
            }
        }
        bridgeListener.onAppRevokeCompleted(app);
    }

    /**
     * The lookup may yield null, and that null is passed to the listener unchanged together with
     * the script's message.
     */
    public void onAppRevokeFailed(String parameters, String message) {
        logInfo("onAppRevokeFailed: " + parameters);
        DB_App app = getAppFromDB(parameters);
        bridgeListener.onAppRevokeFailed(app, message);
    }

    /**
     * The app being revoked is looked up from its JSON id and passed on, null included, so the
     * listener can show progress.
     */
    public void onRevokingApp(String parameters) {
        logInfo("onRevokingApp: " + parameters);
        DB_App app = getAppFromDB(parameters);
        bridgeListener.onRevokingApp(app);
    }

    public void updateRevokeRemainingTime(int remainingTime){
        bridgeListener.updateRevokeRemainingTime(remainingTime);
    }

    public boolean canRevokeNextApp(){
        return bridgeListener.canRevokeNextApp();
    }


    public void onRevokeCancelled() {
        logInfo("On Revoke Cancelled");
        bridgeListener.onRevokeCancelled();
    }
    public void onRevokeCompleted() {
        logInfo("On Revoke Completed");
        bridgeListener.onRevokeCompleted();
    }

    /**
     * parameters[0] is not read. parameters[1] goes through Boolean.valueOf, so only "true" in any
     * letter case gives true and anything else gives false.
     */
    public final String getAndroidAppsIdList(Object... parameters) {
        Boolean limit = Boolean.valueOf(parameters[1].toString());
        String json =  getGson().toJson(getManager(V4_AndroidAppsManager.class).getAllAppIdsNew(limit));
        logDebug("Found App Ids: " + json);
        return json;
    }

    /**
     * Builds the JS_App from the platform package manager; an unknown package throws
     * NameNotFoundException back to the script.
     */
    public final String getAndroidAppObject(Object... parameters) throws PackageManager.NameNotFoundException {

        String appId = parameters[0].toString();

        JS_App app = new JS_App(miniCy.getPackageManager(), appId);
        return getGson().toJson(app);
    }


    /**
     * Marks the account as scanned and saves it before notifying the listener, so a listener
     * reading storage sees the flag already set.
     */
    public final void onAccountScanned(Object... parameters) {
        try {
            DB_Account serviceAccount = getDB_AccountByUniqueId(parameters[0].toString());
            serviceAccount.setHasScanned(true);
            storageManager.insertOrUpdateAccountById(serviceAccount);
            logInfo("On account scan completed: " + serviceAccount);
            bridgeListener.onAccountScanned(serviceAccount);
        } catch (Throwable e) {
            setError("Error onServiceScanned", e);
        }
    }

    /**
     * Has no catch, unlike onAccountScanned, so a parse or lookup failure reaches the script
     * instead of setError.
     */
    public final void onAccountScanFailed(Object... parameters) {

        DB_Account serviceAccount = getDB_AccountByUniqueId(parameters[0].toString());
        logInfo("On account scan failed: " + serviceAccount);
        bridgeListener.onAccountScanFailed(serviceAccount);

    }


    public final void onAppsCanNowBeScanned(Object... parameters) {
        logI("onAppsCanNowBeScanned: ");
    }

    public final void onScanningErrors(Object... parameters) {
        logI("onScanningErrors: ");
    }


    /**
     * The mandatory flag is set before the notification is posted, so anything reading
     * UpgradeManager after the notice sees the new state.
     */
    public final void notifyAppUpgradeIsMandatory(Object... parameters) {

        logInfo("Notify Upgrade is Mandatory");
        getManager(UpgradeManager.class).setUpgradeIsMandatory();
        notificationManager.notifyUpgradeMandatory();
    }


    /**
     * parameters[1] is the interval in milliseconds and arrives as a Double. The result is true
     * when more time than that has passed since the last permissions scan. Example: last scan at
     * t, now t + 7,200,000 and interval 3600000.0 gives true.
     */
    public boolean isTimeToCheckDeltaPermissions(Object... parameters) {
        // account gives us the last check permisions date
        DB_Account account = getDB_AccountByUniqueId(parameters[0].toString());
        // The casts truncate the Double to an int, so 3600000.9 becomes 3600000 and values above
        // Integer.MAX_VALUE become 2147483647. A non-Double argument throws ClassCastException.
        Integer time = (int)(double)(Double)parameters[1];
        return System.currentTimeMillis() - account.getLastPermissionsScanned() > time;
    }

    /**
     * Restarts the delta-permissions interval at the current time, which
     * isTimeToCheckDeltaPermissions then measures against.
     */
    public void onDeltaPermissionsScanned(Object... parameters) {
        DB_Account account = getDB_AccountByUniqueId(parameters[0].toString());
        account.setLastPermissionsScanned(System.currentTimeMillis());
        storageManager.insertOrUpdateAccountById(account);
    }

    public boolean isAccountScanned(Object... parameters) {
        DB_Account account = getDB_AccountByUniqueId(parameters[0].toString());
        return account.hasScanned();
    }

    /**
     * Returns "{}" when the app is unknown or has no permissions, and null on any exception
     * without recording it.
     */
    public final String getAppPermissionsFromDB(Object... parameters) {
        try {
            DB_App app = getAppFromDB(parameters[0].toString());
            if (app == null || app.getPermissions() == null) {
                return "{}";
            }


            return getGson().toJson(app.getPermissions());
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Saves the JS_Account, marks it logged in, saves it again and notifies the listener; any
     * failure is recorded under the message "Error getAccountUniqueId".
     */
    public void onAccountLoginCompleted(Object... parameters) {
        try {
            String accountString = parameters[0].toString();
            JS_Account js_account = getGson().fromJson(accountString, JS_Account.class);
            DB_Account serviceAccount = storageManager.insertOrUpdateAccount(js_account);
            // For a non-Android account that has never been scanned, this starts the
            // delta-permissions clock at login, so isTimeToCheckDeltaPermissions waits a full
            // interval from now.
            if (serviceAccount.getService() != ServiceType.Android && !serviceAccount.hasScanned()) {
                serviceAccount.setLastPermissionsScanned(System.currentTimeMillis());
            }
            serviceAccount.setIsLoggedIn(true);
            storageManager.insertOrUpdateAccountById(serviceAccount);
            logInfo("On account login completed: " + serviceAccount);

            bridgeListener.onAccountLoginCompleted(serviceAccount);
        } catch (Throwable e) {
            setError("Error getAccountUniqueId", e);
        }
    }

    public final void onScanCompleted() {
        try {
            logInfo("On Scan Completed");

            bridgeListener.onScanCompleted();
        } catch (Throwable e) {
            setError("Error onScanCompleted", e);
        }
    }
    /**
     * Marks the stored account as logged out, if there is one, before asking the listener for the
     * login screen. The listener is asked even when no account matches.
     */
    public void openLoginScreen(Object... parameters) {
        String accountDetails = "No Details received";
        try {
            accountDetails = parameters[0].toString();
            ScriptManager.LoginParams details = getGson().fromJson(accountDetails,ScriptManager.LoginParams.class);
            V4_StorageManager storage =  getManager(V4_StorageManager.class);
            DB_Account account = storage.getAccount(details);
            if( account != null) {
                account.setIsLoggedIn(false);
                storage.insertOrUpdateAccountById(account);
            }
            logInfo("Open login screen: " + account);

            bridgeListener.onLoginRequested(details);


        } catch (Throwable e) {
            setError("Error showLogin " + accountDetails, e);
        }
    }


    /**
     * Has no catch: parameters[0] must be JSON whose response.status can be mapped by
     * NetworkError.getErrorFromCode, or the exception reaches the script.
     */
    public void onLoginFailed(Object... parameters) {
        logInfo("On login failed: " + parameters[0].toString());

        JS_LoginFailure js_loginFailure = getGson().fromJson(parameters[0].toString(), JS_LoginFailure.class);
        NetworkError error = NetworkError.getErrorFromCode(js_loginFailure.response.status);
        bridgeListener.onLoginFailed(error);
    }

    /**
     * Stores the apps from the JSON array after fixing their icon URLs, then removes each updated
     * app from the alternatives of the triggers similar to it. The cleanup has its own catch that
     * only prints the stack trace, so the stored apps stay saved if the cleanup fails.
     */
    public final void onUpdateApps(Object... parameters) {
        try {
            String appsJson = parameters[0].toString();
            JS_App[] apps = getGson().fromJson(appsJson, JS_App[].class);
            List<String> appIds = new ArrayList<String>();
            for (JS_App app : apps) {
                app.fixIconUrlBug();
                appIds.add(app.getAppId());
            }
            logInfo("On update apps: " + getGson().toJson(appIds));

            DB_App[] dbApps = storageManager.insertOrUpdateApps(apps);
            //loop through all the apps that have gotten updated with new info, check if any of these are triggers; if yes delete the alternative from the trigger
            try {
                List<DB_App> modifiedApps = new ArrayList<DB_App>();
                for (DB_App updatedApp : dbApps) {
                    DB_App[] dbTriggers = storageManager.getSimilarAppTriggers(updatedApp);
                    for (DB_App trigger : dbTriggers) {
                        // Each trigger that has both alternative arrays is queued for a rewrite,
                        // whether or not a match was removed.
                        if (trigger.getAlternativeTriggers() != null && trigger.getAlternativeApps() != null) {
                            DB_App.AlternativeApp[] alternativeApps = trigger.getAlternativeApps();
                            for (DB_App.AlternativeApp alternativeApp : alternativeApps) {
                                if (alternativeApp.getAppId().equals(updatedApp.getAppId())) {
                                    //if true - remove from trigger
                                    trigger.setAlternativeApps(Tools.removeElement(alternativeApps, alternativeApp));
                                    // Stops after the first matching entry, so only one
                                    // alternative with that app id is removed per trigger.
                                    break;
                                }
                            }
                            modifiedApps.add(trigger);
                        }
                    }
                }
                // All modified triggers are written in one batch after the loops finish.
                storageManager.insertOrUpdateApps(Tools.toArray(modifiedApps, DB_App.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            setError("Error onUpdateApps", e);
        }
    }

    /**
     * Removes each app in the JSON id array that exists in storage, then lets the notification
     * manager repost what is needed. It always returns null.
     */
    public final DB_App onAppsUninstalled(Object... parameters) {
        try {
            logInfo("On apps uninstalled: " + parameters[0].toString());
            for (DB_App app : getDBApps(parameters[0].toString())) {
                storageManager.removeApps(app);
            }
            notificationManager.postNotificationsIfNeeded();
            return null;
        } catch (Throwable e) {
            setError("Error onAppsUninstalled", e);
            return null;
        }

    }

    /**
     * Ids with no stored app are skipped, so three ids of which one is unknown give a two-element
     * array.
     */
    private DB_App[] getDBApps(String appArray){
        ScriptManager.DB_AppUniqueId[] uniqueIds = getGson().fromJson(appArray, ScriptManager.DB_AppUniqueId[].class);
        List<DB_App> appList = new ArrayList<DB_App>();
        for(ScriptManager.DB_AppUniqueId appId :uniqueIds){
            DB_App app = storageManager.getAppBy(appId);
            if(app != null){
                appList.add(app);
            }
        }
        return Tools.toArray(appList, DB_App.class);
    }

    /**
     * Returns null when no stored app matches the parsed id.
     */
    private DB_App getAppFromDB(String appString) {
        ScriptManager.DB_AppUniqueId appId = getGson().fromJson(appString, ScriptManager.DB_AppUniqueId.class);
        return storageManager.getAppBy(appId);
    }

    /**
     * Sorts each detected app into one of three groups. Apps with similar triggers become
     * uninstall-unsafe notices. Apps that have alternatives become alternative notices. All others
     * become new-app notices. Each app also gets an install timestamp and loses stored
     * alternatives for its id. The apps and changed triggers are then written in one batch.
     */
    public final void onNewAppsDetected(Object... parameters) {
        MPRLog.d(TAG, "onNewAppsDetected() called with: params = [" + parameters + "]");
        try {
            DB_App[] apps = getDBApps(parameters[0].toString());
            List<V4_NotificationManager.UninstallUnsafeAppModel> unsafeApps = new ArrayList<V4_NotificationManager.UninstallUnsafeAppModel>();
            List<DB_App> appsWithAlternatives = new ArrayList<DB_App>();
            List<DB_App> otherApps = new ArrayList<DB_App>();
            // A set, so a trigger matched by several apps is queued once if DB_App equality
            // identifies it.
            Set<DB_App> toUpdate = new HashSet<DB_App>();

            for (DB_App app : apps) {
                MPRLog.d(TAG, "JavascriptCallbackBridgeBase: onNewAppsDetected: handling app: " + app.toString());
                toUpdate.add(app);
                storageManager.setAppInstallTimeStamp(app);
                storageManager.removeAlternativeAppsFor(app.getAppId());
                // if the app is harmful for other installed app - notify the user to uninstall it
                DB_App[] dbTriggers = storageManager.getSimilarAppTriggers(app);
                if ((dbTriggers != null) && (dbTriggers.length > 0)) {
                    unsafeApps.add(new V4_NotificationManager.UninstallUnsafeAppModel(app, dbTriggers));
                    // Removal from the other two lists relies on DB_App equality; it only matters
                    // if the same app appears earlier in the input in another group.
                    appsWithAlternatives.remove(app);
                    otherApps.remove(app);
                    for (DB_App trigger : dbTriggers) {
                        // The new app is no longer an alternative for this trigger, so the trigger
                        // is changed and queued for the final batch write.
                        trigger.removeAlternativeTrigger(app.getAppId());
                        toUpdate.add(trigger);
                    }
                } else if (app.getAlternativeApps() != null && app.getAlternativeApps().length > 0) {
                    appsWithAlternatives.add(app);
                    otherApps.remove(app);
                } else {
                    otherApps.add(app);
                }

            }
            // Each notification is posted only for a non-empty group, so empty input posts nothing
            // but still performs an empty batch write.
            if (!otherApps.isEmpty()) {
                notificationManager.notifyNewApps(Tools.toArray(otherApps, DB_App.class));
            }
            if (!appsWithAlternatives.isEmpty()) {
                notificationManager.notifyAppsWithAlternatives(Tools.toArray(appsWithAlternatives, DB_App.class));
            }
            if (!unsafeApps.isEmpty()) {
                notificationManager.notifyUninstallUnsafeApp(Tools.toArray(unsafeApps, V4_NotificationManager.UninstallUnsafeAppModel.class));
            }
            MPRLog.d(TAG, "JavascriptCallbackBridgeBase: onNewAppsDetected: otherApps=" + otherApps);
            MPRLog.d(TAG, "JavascriptCallbackBridgeBase: onNewAppsDetected: appsWithAlternatives=" + appsWithAlternatives);
            MPRLog.d(TAG, "JavascriptCallbackBridgeBase: onNewAppsDetected: unsafeApps=" + unsafeApps);
            storageManager.insertOrUpdateApps(Tools.toArray(toUpdate, DB_App.class));

        } catch (Throwable e) {
            setError("Error onNewAppsDetected", e);
        }
    }

    /**
     * Stamps each app with the current time for its new permissions, then distrusts all the apps
     * and posts one notification. At the first app without new permissions, a diagnostic view is
     * sent and the loop stops. Later apps stay unstamped, but they are still distrusted and
     * notified.
     */
    public final void onAppsAccessNewPermissions(Object... parameters) {
        try {
            logInfo("Detected apps uses new permissions: " + parameters[0].toString());

            DB_App[] apps = getDBApps(parameters[0].toString());
            for(DB_App a : apps) {
                if(a.getNewPermissions() == null || a.getNewPermissions().length == 0) {
                    sendView("v4/MNH/NoNewPermissions");
                    break;
                }
                a.setNewPermissionsTimestamp(System.currentTimeMillis());
            }
            getManager(V4_StorageManager.class).distrustApps(apps);

            notificationManager.notifyNewPermissionRequest(apps);
        } catch (Throwable e) {
            setError("Error onAppsAccessNewPermissions", e);
        }
    }

    /**
     * parameters[0] is the user id and parameters[1] the service key. The result is a JSON array
     * of the account's app ids, "[]" when no account matches, or null after an error is recorded.
     */
    public final String getExistingAppIdsFor(Object... parameters) {
        try {
            String userId = parameters[0].toString();
            String serviceKey = parameters[1].toString();
            DB_Account account = storageManager.getAccount(userId, serviceKey);
            List<String> appIdsList = new ArrayList<String>();
            if (account == null) {
                logInfo("No existing apps found for userId: " + userId + " serviceKey: " + serviceKey);
                return getGson().toJson(appIdsList);
            }
            DB_App[] apps = storageManager.getAllAppBy(account);
            for (DB_App app : apps) {
                appIdsList.add(app.getAppId());
            }
            String appsList = getGson().toJson(appIdsList);
            logInfo("Found existing apps for userId: " + userId + " serviceKey: " + serviceKey + " appsList: " + appsList);
            return appsList;
        } catch (Throwable e) {
            setError("Error getExistingAppIdsFor", e);
        }
        return null;
    }

    /**
     * Crawling is needed when the app is unknown, when the stored and requested versions differ,
     * or when the entry is older than the interval for its risk level. Versions match when both
     * are unknown (-1 stored and null requested) or when the stored number as a string equals the
     * request. Example: stored 12, requested "12", updated 2 hours ago, interval 3600000.0 gives
     * true; requested "13" gives true at any age.
     */
    public final boolean doesAppNeedCrawling(Object... parameters) {
        boolean crawl = false;
        ScriptManager.DB_AppUniqueId appUniqueId = getGson().fromJson(parameters[0].toString(), ScriptManager.DB_AppUniqueId.class);
        DB_App app = storageManager.getAppBy(appUniqueId);
        if (app == null) {
            crawl = true;
        } else {
            // 1 -> refresh interval for risk level normal/no content
            // 2 -> refresh interval for risk level unknown
            Double interval = app.getRiskLevel() == RiskLevel.Unknown ? (Double) parameters[2] : (Double) parameters[1];
            // The Double is truncated to an int before widening, so intervals above
            // Integer.MAX_VALUE act as 2147483647 ms.
            long timeToCheck = (int) (double) interval;
            if ((app.getVersion() == -1 && appUniqueId.version == null) || String.valueOf(app.getVersion()).equals(appUniqueId.version)) {
                // Update only if time has passed
                if (System.currentTimeMillis() - app.getUpdatedEntryAt() > timeToCheck) {
                    crawl = true;
                }
            } else {
                crawl = true;
            }
        }
        return crawl;
    }

    /**
     * Valid only if the record exists and was updated less than parameters[3] milliseconds ago. An
     * age exactly equal to the limit counts as stale, and a non-Double limit throws
     * ClassCastException.
     */
    public final boolean isAppDataValid(Object... parameters) {
        String appId = parameters[0].toString();
        String platform = parameters[1].toString();
        String region = parameters[2].toString();

        int timeToCheckMs = (int) (double) (Double) parameters[3];

        DB_App app = storageManager.getAppBy(appId, platform, region);
        if (app == null) {
            return false;
        } else {
            if (System.currentTimeMillis() - app.getUpdatedEntryAt() < timeToCheckMs) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns null when the apps manager has no APK metadata for the id, otherwise the metadata as
     * JSON.
     */
    public final String getAndroidApkData(Object... parameters) {
        String appId = parameters[0].toString();
        JS_ApkMetadata apkMetadata = getManager(V4_AndroidAppsManager.class).getApkMetadata(appId);
        if (apkMetadata != null) {
            return getGson().toJson(apkMetadata);
        }
        return null;
    }

    public final void noApkOffersAccepted() {
        logInfo("Apk crowd sourcing: No offer");
        bridgeListener.noApkOffersAccepted();
    }

    public final void apkCrowdsourcingOfferCompleted() {
        logInfo("Apk crowd sourcing: Completed");
        bridgeListener.apkCrowdsourcingOfferCompleted();
    }

    /**
     * The same JSON is read twice: once as the HttpRequest to forward, and once as JS_AppId just
     * to pull out its appId field.
     */
    public final void sendApkRequest(Object... parameters) {
        HttpRequest req = getGson().fromJson(parameters[0].toString(), HttpRequest.class);
        JS_AppId appId = getGson().fromJson(parameters[0].toString(), JS_AppId.class);
        logInfo("Apk crowd sourcing: Sending request for appId: " + appId.appId);
        bridgeListener.sendApkRequest(appId.appId, req);
    }

    /**
     * Reloads data through DataLoader when the script reports newer scripts.
     */
    public final void onNewScriptsAvailable() {
        logInfo("On new scripts available");
        getManager(DataLoader.class).loadData();
    }


    public final void onCountryReceived(Object... parameters) {
        // Parsed outside the try, so a bad id reaches the script; "7.0" becomes 7 through
        // parseDouble and truncation.
        Integer id = (int) Double.parseDouble(parameters[0].toString());
        try {
            Country country = getGson().fromJson(parameters[1].toString(), Country.class);
            bridgeListener.onCountryReceived(id, country);
        } catch (Exception ex) {
            bridgeListener.onCountryReceived(id, null);
        }
    }

    /**
     * Reports the stored package name rather than asking the platform for it.
     */
    public String getNamespace() {
        return getManager(V4_PreferencesManager.class).packageName.get();
    }

    public final void onRegexBug(Object... parameters) {
        String url = parameters[0].toString();
        String regexString = parameters[1].toString();
        sendView("/v4/PM/ScriptRegexBug");
    }

    /**
     * Holds the first failure only: once set, both setError overloads return at once, so later
     * errors neither replace it nor reach the listener.
     */
    protected ScriptExecutionException injectedException;

    @Override
    public final Throwable getException() {
        return injectedException;
    }

    @Override
    public void setError(Throwable throwable) {
        if (injectedException != null) {
            return;
        }
        setError("", throwable);
    }
    /**
     * Wraps the throwable with its context message. For a Rhino EvaluatorException it also reports
     * the current script version as a view, and then passes the original throwable to the
     * listener.
     */
    private void setError(String message, Throwable throwable) {
        if (injectedException != null) {
            return;
        }
        injectedException = new ScriptExecutionException(message, throwable);
        if(throwable instanceof EvaluatorException) {
            sendView("/V4/ScriptError/Evaluation/ScriptVersion/" + preferences.currentScriptVersion.get());
        }
        bridgeListener.onError(throwable);
    }


    /**
     * Exactly one argument is treated as failure text and logged as a failed report. No arguments,
     * a null array or two or more mean success, and the listener gets null.
     */
    public void onReportCompleted(Object... parameters) {
        final String report;
        if (parameters == null || parameters.length != 1) {
            report = null;
        } else {
            report = parameters[0].toString();
        }
        if (report != null) {
            logInfo("On report failed: " + report);
        } else {
            logInfo("On report completed");
        }
        bridgeListener.onReportCompleted(report);
    }

    /**
     * The id stays -1 if parameters[0] cannot be parsed. A response is parsed only when a second
     * argument exists, is not null and is not the string "undefined". Parse errors are swallowed
     * and the listener is always called: ("3", "undefined") gives id 3 and a null response.
     */
    public final void onRecordPurchaseCompleted(Object... parameters) {
        Integer id = -1;
        JS_PurchaseComplete response = null;

        try {
            id = (int) Double.parseDouble(parameters[0].toString());

            if (parameters.length > 1 && parameters[1] != null && !parameters[1].equals("undefined")) {
                String responseData = parameters[1].toString();
                response = getGson().fromJson(responseData, JS_PurchaseComplete.class);
            }
        } catch (Exception ex) {

        }
        bridgeListener.onRecordPurchaseCompleted(id, response);
    }


    /**
     * parameters[0] must be a Number, or the cast throws; intValue truncates, so 4.9 becomes 4.
     */
    public final void onPartnerValidateTokenCompleted(Object... parameters) {
        Number serverId = (Number) parameters[0];

        TempLogger.l( " onPartnerValidateTokenCompleted");
        bridgeListener.onPartnerValidateTokenCompleted(serverId.intValue());
    }






    /**
     * After a 5 ms pause, returns a string of 'a' characters whose length is 1 × 500 × 200 =
     * 100,000.
     */
    public String bar() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int times = 1;
        int targetProportion = 500;
        int total =  times * targetProportion * 200;
        byte[] bytes = new byte[total];
        for (int i = 0; i < total; i++) {
            bytes[i] = 'a';
        }
        return new String(bytes);
    }


    /**
     * Keeps at most the first 10,000 characters: a 12,000-character message is logged as its first
     * 10,000 under the inherited tag.
     */
    private void writeLog(Log.LogLevel level, String message) {
        message = message.substring(0, Math.min(10000, message.length()));
        Log.log(level, tag, message);
    }

    /**
     * This method and the four level methods below it mirror the text to TempLogger, write it
     * through writeLog at their level, and record any failure through setError.
     */
    public final void logV(String message) {
        try {

            TempLogger.l( "log:" + message );
            writeLog(Log.LogLevel.Verbose, message);
        } catch (Throwable e) {
            setError("Error logV " + message, e);
        }
    }

    public final void logD(String message) {
        try {
            TempLogger.l( "log:" + message);
            writeLog(Log.LogLevel.Debug, message);
        } catch (Throwable e) {
            setError("Error logD " + message, e);
        }
    }

    public final void logI(String message) {
        try {
            TempLogger.l( "log:" + message);
            writeLog(Log.LogLevel.Info, message);
        } catch (Throwable e) {
            setError("Error logI " + message, e);
        }
    }

    public final void logW(String message) {
        try {
            TempLogger.l( "log:" + message);
            writeLog(Log.LogLevel.Warning, message);
        } catch (Throwable e) {
            setError("Error logW " + message, e);
        }
    }

    public final void logE(String message) {
        try {
            TempLogger.l( "log:" + message);
            writeLog(Log.LogLevel.Error, message);
        } catch (Throwable e) {
            setError("Error logE " + message, e);
        }
    }

    /**
     * Does nothing here; because the method is not final, a subclass can override it to react when
     * the script finishes.
     */
    @Override
    public void onScriptExecutionEnded() {
    }
}
