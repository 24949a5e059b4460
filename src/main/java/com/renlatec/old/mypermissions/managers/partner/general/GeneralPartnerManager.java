/*
 * Drives the GeneralPartner campaign: a token from a detected campaign, or one stored earlier, is
 * validated by running a script through ScriptManager, and success enables the campaign and
 * records an activation date. Campaign, token and payment state all live in one PartnerSettings
 * keyed "GeneralPartner" and backed by the V4 preferences manager, so init must run before any
 * other method. Token validation is retried from onApplicationCreated and onDataLoaded while a
 * pending flag is set, and the background runnable only proceeds once DataLoader reports data
 * loaded in this session. isCurrentPartner combines the enabled flag with the paid or grace status
 * and starts a chain of server checks when neither holds. Status changes go out to
 * PartnerStatusListener subscribers and to one replaceable external listener.
 */
package com.renlatec.old.mypermissions.managers.partner.general;

import com.renlatec.common.mypermissions.core.interfaces.ApplicationLifeCycleListener;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.util.TimeUtils;
import com.renlatec.old.mypermissions.managers.DataLoader;
import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.branchManager.BranchCampaignListener;
import com.renlatec.old.mypermissions.managers.branchManager.DDLManager;
import com.renlatec.old.mypermissions.managers.partner.PartnerManager;
import com.renlatec.old.mypermissions.managers.partner.PartnerSettings;
import com.renlatec.old.mypermissions.managers.partner.interfaces.Partner;
import com.renlatec.old.mypermissions.managers.partner.interfaces.PartnerStatusListener;
import com.renlatec.old.mypermissions.managers.partner.models.PartnerToken;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.JS_User;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.utils.TempLogger.TempLogger;
import com.renlatec.old.mypermissions.v4.managers.serverApi.PartnerResponseListener;
import com.renlatec.old.mypermissions.v4.managers.serverApi.ServerAPIManager;

import java.util.Date;

public class GeneralPartnerManager extends BaseManager implements Partner, BranchCampaignListener<GeneralPartnerCampaign>, PartnerManager.OnPartnerTokenValidatedListener, DataLoader.OnDataLoadedListener, DDLManager.OnDDLManagerInitializedListener, ApplicationLifeCycleListener {


    private PartnerSettings partnerSettings;

    private ScriptManager scriptManager;

    private PreferencesManager preferencesManager;

    /**
     * Own campaign instance, handed to DDLManager on registration; its campaign value is also the
     * name that onTokenValidated and onTokenFailedToValidate compare against, so only events
     * carrying that name are acted on.
     */
    private GeneralPartnerCampaign campaign = new GeneralPartnerCampaign();

    @Override
    protected void init() {
        // Both managers are fetched once and kept: scriptManager runs the validation script in
        // validateTokenRunnable, and preferencesManager also backs the separate MCE settings built
        // in enableCampaign.
        this.scriptManager = getManager(ScriptManager.class);
        this.preferencesManager = getManager(V4_PreferencesManager.class);
        // ten minutes
        long gracePeriodValidityMillis = 600000L;
        // Every later read or write of campaign, token and payment state goes through this object,
        // so calling any other method before init would dereference a null field.
        this.partnerSettings = new PartnerSettings("GeneralPartner",preferencesManager,gracePeriodValidityMillis);
        // An already enabled campaign needs no pending validation, so the flag is cleared and
        // performValidateTokenIfNeeded will not rerun validation for it.
        if(partnerSettings.isCampaignEnabled()) {
            partnerSettings.setShouldTokenBeValidated(false);
        }
    }

    /**
     * Defaults to a no-op so onPartnerStatusChanged can forward without a null check;
     * setExternalListener replaces it.
     */
    private PartnerStatusListener mExternalListener = new PartnerStatusListener() {
        @Override
        public void onPartnerStatusChanged(PartnerStatus status) {

        }
    };

    public void setExternalListener(PartnerStatusListener externalListener) {
        mExternalListener = externalListener;
    }

    @Override
    public boolean isCurrentPartner() {
        boolean currentPartner = partnerSettings.isCampaignEnabled();

        // The server check is asynchronous, so this call still answers from the status cached now;
        // its result only shows up on a later call.
        if (currentPartner && (!partnerSettings.getPartnerStatus().isPaid() && !partnerSettings.getPartnerStatus().hasGrace())) {
            checkPartnerPaymentStatus();
        }

        // Example: enabled and unpaid with grace still running gives true; enabled but neither
        // paid nor in grace gives false; a disabled campaign gives false whatever the status.
        currentPartner = currentPartner && (partnerSettings.getPartnerStatus().isPaid() || partnerSettings.getPartnerStatus().hasGrace());

        return currentPartner;

    }

    /**
     * Chains server calls: the payment response is stored as the new status, then plan and
     * purchase-date answers are merged into it, and a grace lookup follows only while the campaign
     * is enabled and unpaid.
     */
    private void checkPartnerPaymentStatus() {

        PartnerResponseListener pmCampaignPaymentResponse = new PartnerResponseListener() {
            @Override
            public void onRequestCompleted(PartnerResponse response) {
                // Sets the status outright; every later callback in the chain merges into the
                // current status instead of replacing it.
                partnerSettings.setPartnerStatus(response);

                PartnerResponseListener purchaseDateResponse = new PartnerResponseListener () {

                    @Override
                    public void onRequestCompleted(PartnerResponse response) {
                        mergePartnerResponse(response);
                        JS_User user = getUser();
                        // The server purchase date overwrites the local start time that
                        // enableCampaign wrote, and the changed user is written back through
                        // setUser.
                        user.activationStartDate = partnerSettings.getPartnerStatus().getPurchaseDate();
                        partnerSettings.setUser(user);
                    }
                };

                PartnerResponseListener planNameReponse = new PartnerResponseListener () {
                    @Override
                    public void onRequestCompleted(PartnerResponse response) {
                        mergePartnerResponse(response);
                    }
                };

                // Plan and purchase-date lookups are fired without waiting for each other;
                // whichever answers first is merged first.
                getManager(ServerAPIManager.class).checkPlan(planNameReponse);
                getManager(ServerAPIManager.class).checkPurchaseDate(purchaseDateResponse);


                // Tested against the status just set from the payment response, so a paid answer
                // skips the grace lookup.
                if (partnerSettings.isCampaignEnabled() && !partnerSettings.getPartnerStatus().isPaid()) {
                    logInfo("Campaign is enabled checking grace period");

                    PartnerResponseListener pmCampaignGraceResponse = new PartnerResponseListener () {
                        @Override
                        public void onRequestCompleted(PartnerResponse response) {
                            PartnerResponse merged = mergePartnerResponse(response);
                            partnerSettings.setPartnerStatus(merged);

                            // update campaign status
                            partnerSettings.setCampaignEnabled(partnerSettings.getPartnerStatus().isPaid() || partnerSettings.getPartnerStatus().hasGrace());
                            // The enabled flag is recomputed from paid or grace, so an unpaid user
                            // whose grace is gone has the campaign switched off here before
                            // GraceUpdated is broadcast.
                            reportPartnerStatusChanged(PartnerStatus.GraceUpdated);
                        }
                    };

                    getManager(ServerAPIManager.class).checkPartnerGraceStatus(pmCampaignGraceResponse);
                }
            }

            // Merges a partial answer into the current status and stores the result, letting plan,
            // purchase date and grace accumulate on one status.
            public PartnerResponse mergePartnerResponse(PartnerResponse response) {
                PartnerResponse newResponse = partnerSettings.getPartnerStatus().merge(response);
                partnerSettings.setPartnerStatus(newResponse);
                return newResponse;
            }
        };

        // Starts the chain; this method returns before any response arrives.
        getManager(ServerAPIManager.class).checkPartnerPaymentStatus(pmCampaignPaymentResponse);

    }


    @Override
    public String partnerCampaignName() {
        return campaign.campaign;
    }

    @Override
    public void registerForCampaign() {
        getManager(DDLManager.class).registerWithCampaign(campaign);
    }

    @Override
    public void enableCampaign() {

        partnerSettings.setCampaignEnabled(true);
        JS_User user = getUser();
        // Activation starts at the local clock now; a later purchase-date answer from
        // checkPartnerPaymentStatus overwrites it.
        user.activationStartDate = new Date().getTime();
        partnerSettings.setUser(user);

        reportPartnerStatusChanged(PartnerStatus.Enabled);

        // disable the PM campaign for a year starting now
        PartnerSettings pmCampaignPartnerSettings = new PartnerSettings("MCE", preferencesManager,  31536000000L);
        // A separate settings object under the "MCE" key, with validity 31536000000 ms = 365 × 24
        // × 3600 × 1000, exists only to switch that campaign off while this one is enabled.
        pmCampaignPartnerSettings.setCampaignEnabled(false);


    }

    /**
     * Sends the same status to every registered PartnerStatusListener; status is final so the
     * anonymous processor can capture it.
     */
    public void reportPartnerStatusChanged(final PartnerStatus status) {
        dispatchEvent(PartnerStatusListener.class, false,false, new Processor<PartnerStatusListener>() {
            @Override
            public void process(PartnerStatusListener listener) {
                listener.onPartnerStatusChanged(status);
            }
        });
    }


    @Override
    public String getExtraSupportData() {
        // Appends the activation date in the dd.MM.yyyy form produced by getActivationDate.
        return "Activation Date:" + getActivationDate();
    }

    @Override
    public void disableCampaign() {
        partnerSettings.setCampaignEnabled(false);
        // Clears both the enabled flag and the stored user, so no activation date from this
        // campaign remains.
        partnerSettings.resetUser();
    }

    @Override
    public String getActivationDate() {
        return TimeUtils.getFormattedDate(getUser().activationStartDate, "dd.MM.yyyy");
    }

    public String getExpiryDate() {
        return TimeUtils.getFormattedDate(partnerSettings.getPartnerStatus().getExpirationDate(), "dd.MM.yyyy");
    }

    @Override
    public JS_User getUser() {
        return partnerSettings.getUser();
    }

    @Override
    public boolean isInGracePeriod() {
        return partnerSettings.getPartnerStatus().hasGrace();
    }

    @Override
    public Date gracePeriodExpiration() {
        return  new Date(partnerSettings.getPartnerStatus().graceUntilMillis);
    }

    @Override
    public String getPlanString(){
        // A missing plan becomes an empty string so callers can show it without a null check.
        String plan = partnerSettings.getPartnerStatus().getPlan();
        if(plan == null){
            plan = "";
        }
        return plan;
    }

    @Override
    public void onApplicationCreated() {
        // Resumes a token validation left pending, for example one stored before the application
        // was last closed.
        performValidateTokenIfNeeded();
    }

    @Override
    public void onDataLoaded() {
        TempLogger.l("Now the data has loaded");
        toastDebug("Data Loaded");
        // Data loading is the point the background runnable waits for, so a pending validation is
        // attempted again here.
        performValidateTokenIfNeeded();
    }

    ////////////////////////////////////////// Token Validation //////////////////////////////////////////

    public void performValidateTokenIfNeeded() {
        // Runs only when validation is pending, none is in flight and a stored token string
        // exists.
        if (shouldTokenBeValidated()) {
            TempLogger.l("Attempt to validate token again");
            performValidateToken(partnerSettings.getStoredToken().token);
        }
    }

    public boolean isValidatingToken() {
        // True for a run in flight or one still pending, so a queued validation that has not
        // started counts as in progress.
        return partnerSettings.isValidatingToken() || partnerSettings.shouldTokenBeValidated();
    }

    private boolean shouldTokenBeValidated() {
        return partnerSettings.shouldTokenBeValidated() && !partnerSettings.isValidatingToken() && partnerSettings.getStoredToken().token != null;
    }

    @Override
    public void onBranchCampaignDetected(GeneralPartnerCampaign campaign) {
        // A detected campaign without a token is ignored; otherwise its token replaces any stored
        // one and validation starts.
        if (campaign == null) {
            return;
        }
        if (campaign.token == null) {
            return;
        }
        performValidateToken(campaign.token);
    }

    @Override
    public void onTokenValidated(String token) {
        // validateTokenRunnable dispatches with this campaign's own name, so events carrying any
        // other name are ignored.
        if (!campaign.campaign.equals(token)) {
            return;
        }
        // Clearing the pending flag first stops further retries; enableCampaign then records
        // activation and broadcasts Enabled.
        partnerSettings.setShouldTokenBeValidated(false);
        enableCampaign();
        sendView("/v4/PM/Token/GeneralPartner/ValidationCompleted");

    }

    @Override
    public void onTokenFailedToValidate(String token) {
        // Only reports the failure; the enabled flag and the pending-validation flag are left as
        // they are.
        if (!campaign.campaign.equals(token)) {
            return;
        }
        //TODO: should we disable campaign? if not, how do we get out of the grace period?
        sendView("/v4/PM/Token/GeneralPartner/ValidationFailure");
    }


    public void performValidateToken(String token) {
        toastDebug("performValidateTokenGeneral: " + token);
        // The in-flight flag and the stored token with its pending flag are saved before
        // scheduling, so the token is kept even if the run is delayed or skipped.
        partnerSettings.setValidatingToken(true);
        storeToken(token);

        // Any queued run is removed first, so repeated calls leave one scheduled run.
        removeFromOnBackground(validateTokenRunnable);

        if (getManager(DataLoader.class).hasLoadDataInSession()) {
            toastDebug("Data is already loaded, safe to perform validate token");

            postOnBackground(validateTokenRunnable);
        } else {
            toastDebug("Data hasnt loaded yet, store the token for later use, waiting for onDataLoadedEvent");
            // Without loaded data the run is delayed 3000 ms; the runnable still returns early if
            // data has not loaded by then.
            postOnBackground(validateTokenRunnable, 3000);
        }
    }

    private void storeToken(String token) {
        TempLogger.l("storing token:" + token);
        PartnerToken storedToken = new PartnerToken(token);
        partnerSettings.setStoredToken(storedToken);
        partnerSettings.setShouldTokenBeValidated(true);
    }

    private Runnable validateTokenRunnable = new Runnable() {
        @Override
        public void run() {
            // Locks the Runnable instance so the loaded check and the test-and-set of the
            // performing flag are atomic, letting only one concurrent run go on to execute the
            // script.
            synchronized (this) {
                if (!getManager(DataLoader.class).hasLoadDataInSession()) {
                    return;
                }
                if (partnerSettings.isPerformingValidateToken()) {
                    return;
                }
                partnerSettings.setPerformingValidateToken(true);
            }

            // Read after the lock, so it is the token most recently stored by
            // performValidateToken.
            final PartnerToken storedToken = partnerSettings.getStoredToken();

            // The stored token is serialised to JSON with Gson and embedded as the argument of
            // Partner.validateToken, after a Script.init() call.
            String source = "\n\n" +
                    "Script.init();\n" +
                    "Partner.validateToken(" + getGson().toJson(storedToken) + ");";

            scriptManager.executeScript(source, new BridgeListenerImpl() {
                @Override
                public void onPartnerValidateTokenCompleted(Integer value) {
                    toastDebug("onPartnerTokenValidated: " + value);
                    partnerSettings.setValidatingToken(false);
                    // 0 counts as a valid token; every other value is dispatched as a failure.
                    if(value == 0) {
                        dispatchEvent(PartnerManager.OnPartnerTokenValidatedListener.class, true,false, new Processor<PartnerManager.OnPartnerTokenValidatedListener>() {
                            @Override
                            public void process(PartnerManager.OnPartnerTokenValidatedListener listener) {
                                // The validated flag is written inside the processor, so it is set
                                // once for each listener reached.
                                partnerSettings.setTokenValidated(true);
                                listener.onTokenValidated(campaign.campaign);
                            }
                        });
                    }else{
                        dispatchEvent(PartnerManager.OnPartnerTokenValidatedListener.class, true,false, new Processor<PartnerManager.OnPartnerTokenValidatedListener>() {
                            @Override
                            public void process(PartnerManager.OnPartnerTokenValidatedListener listener) {
                                listener.onTokenFailedToValidate(campaign.campaign);
                            }
                        });
                    }
                }
            });
        }
    };

    ////////////////////////////////////////// Token Validation //////////////////////////////////////////


    @Override
    public void onDDLManagerInitialized() {
        // No event while a validation is in flight; otherwise listeners learn that no validation
        // ran, and this manager's own onNoTokenValidationRun ignores it.
        if (partnerSettings.isValidatingToken()) {
            return;
        }
        dispatchEvent(PartnerManager.OnPartnerTokenValidatedListener.class, new Processor<PartnerManager.OnPartnerTokenValidatedListener>() {
            @Override
            public void process(PartnerManager.OnPartnerTokenValidatedListener listener) {
                listener.onNoTokenValidationRun();
            }
        });
    }


    ////////////////////////////////////////// PartnerStatusListener //////////////////////////////////////////

    @Override
    public void onPartnerStatusChanged(PartnerStatus status) {
        // Forwards to the listener given to setExternalListener, or the no-op default.
        mExternalListener.onPartnerStatusChanged(status);
    }

    @Override
    public void onNoTokenValidationRun() {

    }

    @Override
    public String applicationProductName() {
        // Same name as the PartnerSettings key used in init.
        return "GeneralPartner";
    }

}
