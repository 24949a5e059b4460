/*
 * Starts a Branch session when an activity starts with an intent URI, then matches the returned
 * link data against campaigns registered earlier through registerWithCampaign. Each start with
 * data posts a 10-second logging watchdog, picks a live or test Branch instance, and passes
 * branchReferralInitListener to initSession. The callback cancels the watchdog, then either
 * reports the error or parses the JSON and dispatches matching campaigns to BranchCampaignListener
 * handlers. isInitialized becomes true after either outcome, and only the error path also notifies
 * OnDDLManagerInitializedListener handlers. A campaign must be registered before the callback
 * fires to be matched.
 */
package com.renlatec.old.mypermissions.managers.branchManager;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.renlatec.common.mypermissions.core.interfaces.ApplicationLifeCycleListener;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.utils.TempLogger.TempLogger;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DDLManager extends BaseManager implements ApplicationLifeCycleListener, Application.ActivityLifecycleCallbacks {
    /**
     * volatile so a read from any thread sees the latest write made by the callback paths.
     */
    private volatile boolean isInitialized;



    @Override
    protected void init() {

        TempLogger.l("DDL Manager init");

    }


    public boolean isInitialized() {
        return isInitialized;
    }



    @Override
    public void onApplicationCreated() {

        TempLogger.l("Application created");

    }

    /**
     * In debug builds the test-mode flag comes from a stored preference and is applied to Branch;
     * in other builds it keeps its default of true. Production builds, or debug builds with test
     * mode off, get the live auto instance; everything else gets the test one. Example: a build
     * that is neither debug nor production keeps the flag true, fails the production check and
     * gets the test instance.
     */
    private Branch getBranchInstance() {

        Branch  branchInstance;
        boolean debugShouldUseTestMode = true;

        if (DebugLevelManager.instance().isDebugBuild()) {
            Log.d("debugBranch", "branch instance: " + Branch.getInstance());
            debugShouldUseTestMode = getManager(V4_PreferencesManager.class).debugUseBranchTestMode.get();
            if (debugShouldUseTestMode) {
                Branch.enableTestMode();
            } else {
                Branch.disableTestMode();
            }
            Log.d("debugBranch", "debugShouldUseTestMode = " + debugShouldUseTestMode);
        }

        if (DebugLevelManager.instance().isProduction() || !debugShouldUseTestMode) {
            TempLogger.l("using live instance");
            branchInstance = Branch.getAutoInstance(getApplication());
        } else {
            TempLogger.l("using test instance");
            branchInstance = Branch.getAutoTestInstance(getApplication());
        }

        return branchInstance;
    }


    /**
     * Searched with BranchCampaign.equals, so it holds at most one entry per campaign name.
     */
    private List<BranchCampaign>                               campaigns  = new ArrayList<>();

    /**
     * Adds the campaign only if no stored entry has the same name; the first registered instance,
     * and its subclass, is the one kept.
     */
    public void registerWithCampaign(BranchCampaign campaign) {

        TempLogger.l("registerWithCampaign: " + campaign);


        //if campaign not in collection
        if (!campaigns.contains(campaign)) {
            TempLogger.l("campaigns.add(campaign)");
            campaigns.add(campaign);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {


        onStart(activity);

    }

    /**
     * Only logs; posted in onStart and removed by callbackHit once a Branch callback arrives.
     */
    Runnable runnableIfNoCallbackHit = new Runnable() {


        @Override
        public void run() {

            TempLogger.l("IF you got this line, the callback was not called within 10 seconds of reaching the onStartMethod");
        }

    };

    private void callbackHit() {


        clearBackgroundTask(runnableIfNoCallbackHit);
    }


    public void onStart(Activity activity) {

        Uri data = activity.getIntent().getData();
        TempLogger.l("getBranchInstance().initSession: data:" + data);
        // A launch without a URI returns before touching Branch, leaving isInitialized unchanged
        // and posting no watchdog.
        if (data == null) {
            return;
        }

        TempLogger.l("Branch version:2.4.7 -- app start make sure init once");

        // watchdog that logs if no Branch callback arrives within 10 seconds
        postOnBackground(runnableIfNoCallbackHit, 10000);


        Branch branchInstance = getBranchInstance();

        // The JSON listener receives the result and clears the watchdog posted above as its first
        // step.
        branchInstance.initSession(branchReferralInitListener, data, activity);

    }


    private Branch.BranchUniversalReferralInitListener universalReferralInitListener = new Branch.BranchUniversalReferralInitListener() {


        @Override
        public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError branchError) {

            callbackHit();

            if (hasBranchError(branchError)) {
                return;
            }

            V4_RuntimeManager preferencesManager = getManager(V4_RuntimeManager.class);


            TempLogger.l("called branch callback isBranchTestInstance:" + preferencesManager.isNotProduction() + "\n" +
                    "callbackName:universalReferralInitListener");


            TempLogger.l("onInitFinished: payload:" + linkProperties.getControlParams() + " , error:" + branchError);


            processBranchData(linkProperties);


        }
    };

    /**
     * Clears the watchdog before checking the error, so it is removed on failure as well; an error
     * stops processing, otherwise the referring params are matched against campaigns.
     */
    private Branch.BranchReferralInitListener branchReferralInitListener = new Branch.BranchReferralInitListener() {

        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {


            callbackHit();


            if (hasBranchError(error)) {
                return;
            }


            V4_RuntimeManager preferencesManager = getManager(V4_RuntimeManager.class);
            TempLogger.l("called branch callback isBranchTestInstance:" + V4_RuntimeManager.isNotProduction() + "\n" +
                    "callbackName:branchReferralInitListener");

            TempLogger.l("onInitFinished: payload:" + referringParams + " , error:" + error);


            processBranchData(referringParams);

        }
    };

    /**
     * On a non-null error, logs and reports it, marks the manager initialized and notifies
     * OnDDLManagerInitializedListener handlers, then returns true so the caller stops; a null
     * error returns false with no side effects.
     */
    private boolean hasBranchError(BranchError branchError) {
        if (branchError != null) {
            TempLogger.l("branchError!=null");
            TempLogger.l("branchError.getMessage()=" + branchError.getMessage());
            sendCrashlyticsLog("branchError:%s", branchError.getMessage());


            isInitialized = true;
            TempLogger.l("dispatchEvent - OnDDLManagerInitializedListener");
            dispatchEvent(OnDDLManagerInitializedListener.class, new Processor<OnDDLManagerInitializedListener>() {
                @Override
                public void process(OnDDLManagerInitializedListener listener) {
                    TempLogger.l("listener.onDDLManagerInitialized()");

                    listener.onDDLManagerInitialized();
                }
            });

            return true;
        }
        return false;
    }

    private void processBranchData(LinkProperties linkProperties) {

        BranchCampaign campaign;

        for (BranchCampaign storedCampaign : campaigns) {
            TempLogger.l("storedCampaign = " + storedCampaign);


            campaign = getCampaign(linkProperties);

            if (campaign == null) {
                TempLogger.l("campaign == null");
                continue;
            }


            if (campaign.equals(storedCampaign)) {
                processBranchCampaign(campaign);
            }


        }



        TempLogger.l("isInitialized = true");
        isInitialized = true;


    }

    /**
     * For each stored campaign, parses the whole referring JSON as a plain BranchCampaign, whose
     * name comes from "~campaign", and compares by name. Example: with stored campaigns A and B
     * and JSON naming B, A's pass parses and skips, while B's pass dispatches an object of B's
     * class.
     */
    private void processBranchData(JSONObject referringParams) {
        TempLogger.l("onInitFinished jsonObject = " + referringParams.toString());


        logInfo(referringParams.toString());


        BranchCampaign campaign;

        for (BranchCampaign storedCampaign : campaigns) {

            TempLogger.l("storedCampaign = " + storedCampaign);


            campaign = getCampaign(referringParams, BranchCampaign.class);

            if (campaign == null) {
                TempLogger.l("campaign == null");
                continue;
            }


            if (campaign.equals(storedCampaign)) {

                // Parses the JSON a second time into the stored campaign's own class, so listeners
                // get the subclass with its fields filled; the first parse only carried base
                // fields.
                processBranchCampaign(getCampaign(referringParams, storedCampaign.getClass()));


            }
        }



        // Set after the loop, so it is true even when nothing matched or no campaign was
        // registered.
        TempLogger.l("isInitialized = true");
        isInitialized = true;
    }


    private <T extends BranchCampaign> T getCampaign(JSONObject initReferredSessionJSON, Class<T> campaignClass) {

        return getGson().fromJson(initReferredSessionJSON.toString(), campaignClass);
    }


    private BranchCampaign getCampaign(LinkProperties linkProperties) {

        BranchCampaign sampleCampaign = new BranchCampaign(linkProperties.getCampaign());

        int indexOfCampaign = campaigns.indexOf(sampleCampaign);

        if (indexOfCampaign < 0) {
            return null;
        }

        BranchCampaign storedCampaign = campaigns.get(indexOfCampaign);


        if (storedCampaign == null) {
            return storedCampaign;
        }


        sampleCampaign = Tools.createNewInstance(storedCampaign.getClass());


        sampleCampaign.setControlParams(linkProperties.getControlParams());
        return sampleCampaign;
    }

    /**
     * Hands the campaign to BranchCampaignListener handlers through dispatchEvent; the parameter
     * is final so the anonymous processor can read it.
     */
    private void processBranchCampaign(final BranchCampaign campaign) {
        TempLogger.l("campaign.equals(storedCampaign) - true");
        dispatchEvent(BranchCampaignListener.class, true, false, new Processor<BranchCampaignListener>() {


            //The BranchCampaign class here can be exactly what the storedCampaign is.
            @Override
            public void process(BranchCampaignListener listener) {


                listener.onBranchCampaignDetected(campaign);

            }
        });
    }

    /**
     * Resolves the instance with the same live or test choice as onStart before calling Branch
     * logout, so the debug preference applies here too.
     */
    public void logout() {
        TempLogger.l("DDLManager logout");

        Branch branchInstance = getBranchInstance();

        branchInstance.logout();

    }

    /**
     * Only onActivityStarted does work; this and the remaining lifecycle callbacks have empty
     * bodies.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Notified only from the error path in hasBranchError; a successful session sets isInitialized
     * without calling it.
     */
    public interface OnDDLManagerInitializedListener {

        void onDDLManagerInitialized();

    }


}
