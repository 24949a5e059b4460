/*
 * Forwards user tracking events to an IUserModule implementation once the settings allow it. init
 * retries every 5 seconds until the bridge script URL preference is non-empty. Then doInit creates
 * UserManagerImplParse, but only when tracking is enabled, saves the stats id it returns, pings
 * and sends device data. While impl is null, every send method and ping does nothing, and
 * exceptions from these calls are dropped. Each ping cancels and re-adds ActivePingTask with
 * PING_INTERVAL.
 */
package com.renlatec.old.mypermissions.managers.user;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.renlatec.old.mypermissions.consts.Environments;
import com.renlatec.old.mypermissions.consts.RiskLevel;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpRequest;
import com.renlatec.old.mypermissions.managers.httpManager.HttpResponseListener;
import com.renlatec.old.mypermissions.ui.BaseManager;

import org.json.JSONObject;

public final class UserManager extends BaseManager {

    /**
     * Null until doInit runs with tracking enabled; each public method checks it first.
     */
    private IUserModule impl;
    /**
     * Set right after impl and before the startup ping, because ping schedules this task whenever
     * impl is non-null.
     */
    private ActivePingTask mPingTask;

    public void ping() {
        try {
            if (impl != null) {
                impl.ping();
                // Each ping, including one started by ActivePingTask itself, cancels the pending
                // ping task and adds it again with PING_INTERVAL, which keeps the pings recurring.
                getManager(TaskSchedulerManager.class).cancelTask(mPingTask);
                getManager(TaskSchedulerManager.class).addTask(mPingTask, ActivePingTask.PING_INTERVAL);
            }
        } catch (Exception e) {
        }
    }

    public void sendAppInstall(String pkgName, String serviceName, RiskLevel riskLevel) {
        // riskLevel is dereferenced inside the try, so a null RiskLevel is dropped like any other
        // failure.
        try {
            if (impl != null)
                impl.sendAppInstall(pkgName, serviceName, riskLevel.riskLevel);
        } catch (Exception e) {
        }
    }

    public void sendAppUninstall(String pkgName, String serviceName, boolean isRemovedSuccessfully) {
        try {
            if (impl != null) {
                impl.sendAppUninstall(pkgName, serviceName, isRemovedSuccessfully);
            }
        } catch (Exception e) {
        }
    }

    public void sendAppTrust(String pkgName, String serviceName) {
        try {
            if (impl != null) {
                impl.sendAppTrust(pkgName, serviceName);
            }
        } catch (Exception e) {
        }
    }

    public void sendAppDistrust(String pkgName, String serviceName) {
        try {
            if (impl != null) {
                impl.sendAppDistrust(pkgName, serviceName);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void init() {
        waitForSettingsAndInit();
    }

    private void waitForSettingsAndInit() {
        String userServerUrl = getManager(V4_PreferencesManager.class).bridgeScriptUrl.get();
        // The retry has no limit. new Handler() binds to the calling thread's looper, so init must
        // run on a thread that has one.
        if (TextUtils.isEmpty(userServerUrl)) {
            //delay the creation of the user manager for 5 second
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitForSettingsAndInit();
                }
            }, 5000);
            // This attempt ends here; only the call that finds a URL reaches doInit.
            return;
        }
        doInit();
    }

    private void doInit() {
        try {
            // When tracking is disabled, impl stays null, so every send method and ping does
            // nothing.
            boolean enabled = getManager(V4_PreferencesManager.class).userTrackerEnabled.get();
            if (enabled) {
                impl = new UserManagerImplParse(getApplication());
                // The stored id goes in and the returned one is saved back, so the id carries
                // across starts as long as init returns it unchanged.
                String userStatsId = impl.init(getManager(V4_PreferencesManager.class).userStatsId.get());
                getManager(V4_PreferencesManager.class).userStatsId.set(userStatsId);

                mPingTask = new ActivePingTask();
                ping(); //ping on startup
                sendUserData();
            }
        } catch (Exception e) {
        }
    }

    private void sendUserData() {
        // Builds a GET for the /json/ path of the geolocation host, with both trailing arguments
        // null; the response body is parsed in the callback.
        HttpRequest mRequest = getManager(HttpManager.class).composeRequest("GET", Environments.forcedUrl("mypermissions-ipgeo", "http://ip-api.com") + "/json/", null, null);

        //look up the user's location, then send it with the device data
        getManager(HttpManager.class).executeRequestAsync(mRequest, new HttpResponseListener<String>(String.class) {
            @Override
            public void onRequestCompleted(String response) {
                // An empty response sends nothing. Country and city fall back to empty strings
                // through optString when absent.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        IUserModule.UserData userData = new IUserModule.UserData();
                        userData.country = json.optString("country");
                        userData.city = json.optString("city");
                        userData.model = Build.MODEL;
                        userData.os = "android";
                        userData.osVersion = Build.VERSION.RELEASE;
                        // A failed version lookup leaves appVersion null, and the rest of the data
                        // is still sent.
                        try {
                            userData.appVersion = getApplication().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        } catch (Exception e) {
                        }
                        // impl is checked again here because this runs later, in the request
                        // callback.
                        if (impl != null)
                            impl.sendUserData(userData);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
