/*
 * Runs the app's startup sequence and lets other threads wait until it finishes. onCreateCalled
 * creates the core instance, the crash logger and the optional log file. It then prints a start
 * banner, registers the push message handlers and processes the version upgrade. Next it may
 * enable web view debugging, tells the contemplation manager the app started and starts the data
 * load. Last, under this object's monitor, it sets the created flag and wakes the threads parked
 * in waitUntilCreated. The analytics overrides at the end discard their arguments.
 */
package com.renlatec.old.mypermissions.core;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.renlatec.common.mypermissions.core.utils.LogFileWriter;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.managers.DataLoader;
import com.renlatec.old.mypermissions.managers.UpgradeManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.contemplation.ContemplationManager;
import com.renlatec.old.mypermissions.managers.gcm.GCM_ContentType;
import com.renlatec.old.mypermissions.managers.gcm.GCM_Manager;
import com.renlatec.old.mypermissions.managers.gcm.notifications.GCM_NotificationHandler;
import com.renlatec.old.mypermissions.managers.gcm.notifications.NotificationData;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.utils.TempLogger.TempLogger;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPermissionsApplicationHelper extends BaseApplicationHelper {

    public static final String Thread_GCM_Registration = "GCM_RegistrationThread";
    public static final String Thread_BackgroundThread = "Thread_BackgroundScriptExecution";

    /**
     * Guarded by this object's monitor: it is only written in onCreateCalled's synchronized block
     * and read in the synchronized waitUntilCreated, so a waiter cannot miss the change.
     */
    private boolean created;
    /**
     * Filled from the installed package info in processUpgrade; they keep their defaults of 0 and
     * null if that lookup fails.
     */
    private int versionCode;
    private String versionName;

    /**
     * Stays null unless the application type is WorldWide and the LogFileWriter constructor
     * succeeded.
     */
    private LogFileWriter logWriter;

    public static final String AutomationServerIP = "http://192.168.1.138/automationresults";


    @Override
    public void onCreateCalled(Application app) {
        super.onCreateCalled(app);
        MPRLog.d(TAG, "onCreateCalled() called with: app = [" + app + "]");
        TempLogger.l("\n\napp start\n\n");

        // Runs first because getGson relies on miniCy, and because the log writer it installs is
        // then in place when the banner is printed next.
        createMiniCy();
        printStartLog();
        buildManagers();

        // Runs after buildManagers, so the push content handler and resolver are already
        // registered when upgrade work starts.
        processUpgrade();

        //enable js debug on web views
        enableWebViewDebug();

        getManager(ContemplationManager.class).onAppStarted();

        Log.d("scriptbug", "onCreateCalled");

        // The data load starts before the created flag is set, so threads released by
        // waitUntilCreated may still see the request in flight.
        getManager(DataLoader.class).loadData();


        // Marks creation done and wakes every thread blocked in waitUntilCreated; both happen under
        // the same monitor that waitUntilCreated holds.
        synchronized (this) {
            logWarning("APPLICATION CREATED");
            created = true;
            notifyAll();
        }
    }

    @Override
    public void createMiniCy() {
        try {
            miniCy = BLManager.getOrCreateInstance(applicationObject);
            initUncaughtExceptionHandler();

            // File logging is set up only for WorldWide builds; if the writer throws IOException,
            // the error is logged and startup continues with logWriter null.
            if (ApplicationType.getType() == ApplicationType.WorldWide) {
                try {
                    logWriter = new LogFileWriter(new File(applicationObject.getCacheDir(), "mypermissions_logs_"), "MP4-Log-", 15728640L, 10);
                    com.renlatec.common.mypermissions.core.utils.Log.setLoggerWriter(logWriter);
                } catch (IOException e) {
                    logError("Failed To Set Log File: ", e);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (e.getCause() != null) {
                sendCrashlyticsLog("exception:%s", e.getCause().getMessage());
            }
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setupAppServiceIntent(Intent appServiceIntent) {

    }

    /**
     * Calls the static WebView method through reflection with a null receiver. It runs only on API
     * 19 or higher in debug builds, and any failure is printed and ignored. The crash log line
     * below is sent whatever the branch did.
     */
    private void enableWebViewDebug() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDebug()) {
            try {
                Method method = WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                method.invoke(null, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sendCrashlyticsLog("Application onCreate");
    }

    /**
     * If the package lookup fails, this returns before storing anything, so no upgrade processing
     * runs and the version fields stay unset.
     */
    protected void processUpgrade() {
        PackageInfo packageInfo;
        try {
            packageInfo = applicationObject.getPackageManager().getPackageInfo(applicationObject.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            logError("MUST NEVER HAPPENED", e);
            return;
        }

        V4_PreferencesManager preferences = getManager(V4_PreferencesManager.class);
        preferences.packageName.set(packageInfo.packageName);

        getManager(V4_RuntimeManager.class).setFirstInstallationTimeIfNeeded();
        int oldAppVersion = preferences.appVersion.get();
        // A stored version of 0 means it was never written here, so the older MP3-typed key is
        // read instead. On a fresh install both are 0, and UpgradeManager receives (0,
        // versionCode).
        if (oldAppVersion == 0) {
            //for upgrades from mp3.
            oldAppVersion = preferences.new IntegerPreference("APPLICATION_VERSION_CODE", 0, V4_PreferencesManager.PreferencesType.MP3).get();
        }

        versionName = packageInfo.versionName;
        versionCode = packageInfo.versionCode;

        // The MP3 upgrade notification is posted before the upgrade steps run, and it is posted
        // even if they later throw.
        if (getManager(UpgradeManager.class).isUpgradeFromMp3()) {
            getManager(V4_NotificationManager.class).notifyUpgradeFromMp3();
        }

        try {
            getManager(UpgradeManager.class).processUpgrade(oldAppVersion, versionCode);
        } catch (Throwable e) {
            com.renlatec.common.mypermissions.core.utils.Log.logNoticeableEvent(" EXCEPTION UPGRADE BUG FIX ");
            logError(e);
            sendException(String.format("/V4/UpgradeBugFixError/%s", e.getMessage()), e, false);
        }
    }
    /**
     * Returns at once if onCreateCalled has finished; otherwise the caller parks on this monitor
     * until its notifyAll. Calling it on the thread running onCreateCalled before creation
     * completes would block that thread for good. An interrupt is logged and the method returns
     * while created may still be false.
     */
    public final synchronized void waitUntilCreated() {
        if(created) {
            return;
        }

        try {
            logWarning("WAITING FOR APPLICATION TO CREATE");
            wait();
            logWarning("ON APPLICATION CREATED");
        } catch (InterruptedException e) {
            logError(e);
        }
    }


    @Override
    protected void buildManagers() {
        // Push payloads whose type resolves to NotificationData are handed to
        // GCM_NotificationHandler.
        GCM_Manager manager = getManager(GCM_Manager.class);
        manager.addContentHandler(NotificationData.class, GCM_NotificationHandler.class);

        // The resolver maps a payload to a class using gcm_type, which is required (getInt throws
        // JSONException if it is missing), and sub_type, which defaults to 0. For example,
        // {"gcm_type":3,"content":"x"} resolves through getType(3, 0), and getContent returns "x".
        manager.setContentResolver(new GCM_Manager.ContentTypeResolver() {
            @Override
            public Class<?> getContentType(JSONObject object) throws JSONException {
                int gcmTypeValue = object.getInt("gcm_type");
                int subTypeValue = object.optInt("sub_type", 0);

                return GCM_ContentType.getType(gcmTypeValue, subTypeValue);
            }

            @Override
            public String getContent(JSONObject object) throws JSONException {
                return object.getString("content");
            }
        });
    }


    /**
     * Returns null when file logging was not set up.
     */
    public LogFileWriter getLogWriter() {
        return logWriter;
    }

    @Override
    public Gson getGson() {
        // Valid only after createMiniCy has assigned miniCy.
        return miniCy.getGson();
    }

    /**
     * Schedules a one-shot task 5 seconds after startup on a single-thread executor. The task
     * captures the default handler in place at that moment and installs a wrapper. The wrapper
     * logs the message and every stack frame under the "crash" tag, then hands off to the captured
     * handler, so any handler installed before the delay stays in the chain.
     */
    private void initUncaughtExceptionHandler() {
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        scheduledThreadPoolExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                        MPRLog.d("crash", "****************************");
                        MPRLog.d("crash", ex.getMessage());

                        for (StackTraceElement ste : ex.getStackTrace()) {
                            MPRLog.d("crash", "\t" + ste.toString());
                        }

                        MPRLog.d("crash", "****************************");

                        defaultHandler.uncaughtException(thread, ex);
                    }
                });


            }
        }, 5, TimeUnit.SECONDS);

    }

    /**
     * Writes a framed banner with the time, package name and version name; if the package lookup
     * fails, only the version line is left out.
     */
    private void printStartLog() {
        com.renlatec.common.mypermissions.core.utils.Log.d("", "");
        com.renlatec.common.mypermissions.core.utils.Log.d("", "********************************");
        com.renlatec.common.mypermissions.core.utils.Log.d("", "App started - " + new Date().toString());
        com.renlatec.common.mypermissions.core.utils.Log.d("", "BundleIdentifier:" + applicationObject.getPackageName());
        try {
            com.renlatec.common.mypermissions.core.utils.Log.d("", "Version:" + applicationObject.getPackageManager().getPackageInfo(applicationObject.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        com.renlatec.common.mypermissions.core.utils.Log.d("", "********************************");
        com.renlatec.common.mypermissions.core.utils.Log.d("", "");
        com.renlatec.common.mypermissions.core.utils.Log.d("", "");
    }


    /**
     * This and the next three overrides have empty bodies, so views, events and exceptions
     * reported through this helper go nowhere.
     */
    @Override
    public void sendView(String path){
    }

    @Override
    public void sendView(String format, Object... args) {
    }

    @Override
    public void sendEvent(String category, String action, String label, long value) {
    }

    @Override
    public void sendException(String description, Throwable throwable, boolean fatal) {
    }

}
