/*
 * Runs the partner token flow for this campaign and keeps its enabled state in PartnerSettings. A
 * token arrives from a detected Branch campaign, or is reloaded from storage on app creation or
 * data load. performValidateToken persists it and queues validateTokenRunnable on the background;
 * that runnable waits for session data, then runs the validation script. The script's result goes
 * to OnPartnerTokenValidatedListener subscribers, and when onTokenValidated receives this
 * campaign's name the campaign is enabled and stamped with an activation time, which init uses to
 * keep it enabled for a year. The validating flag shared through PartnerSettings tells
 * onDDLManagerInitialized whether a validation is underway.
 */
package com.renlatec.old.mypermissions.managers.partner.mce;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.ApplicationLifeCycleListener;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.util.TimeUtils;
import com.renlatec.old.mypermissions.managers.DataLoader;
import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.branchManager.BranchCampaignListener;
import com.renlatec.old.mypermissions.managers.branchManager.DDLManager;
import com.renlatec.old.mypermissions.managers.partner.PartnerManager;
import com.renlatec.old.mypermissions.managers.partner.PartnerManager.OnPartnerTokenValidatedListener;
import com.renlatec.old.mypermissions.managers.partner.PartnerSettings;
import com.renlatec.old.mypermissions.managers.partner.interfaces.Partner;
import com.renlatec.old.mypermissions.managers.partner.interfaces.PartnerStatusListener;
import com.renlatec.old.mypermissions.managers.partner.models.PartnerToken;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.JS_User;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.utils.TempLogger.TempLogger;

import java.util.Date;

public class McePartnerManager extends BaseManager implements Partner, BranchCampaignListener<MceBranchCampaign>, PartnerManager.OnPartnerTokenValidatedListener, DataLoader.OnDataLoadedListener, DDLManager.OnDDLManagerInitializedListener, ApplicationLifeCycleListener {

    private MceBranchCampaign campaign = new MceBranchCampaign();
    /**
     * If session data is not loaded, the runnable returns, and onDataLoaded later reposts it
     * through performValidateTokenIfNeeded. Otherwise it validates whatever token is stored, so
     * the latest storeToken call wins.
     */
    private Runnable validateTokenRunnable = new Runnable() {
        @Override
        public void run() {
            // Locks on the Runnable instance itself, so the data check and flag update are
            // serialized only among runs of this Runnable.
            synchronized (this) {
                if(!getManager(DataLoader.class).hasLoadDataInSession())
                    return;
                partnerSettings.setValidatingToken(true);
            }

            final PartnerToken token = partnerSettings.getStoredToken();

            // The token is embedded in its Gson JSON form, e.g. {"token":"abc"}, and the call runs
            // after Script.init().
            final String script = "\n\nScript.init();\nPartner.validateToken(" + getGson().toJson(token) + ");";
            scriptManager.executeScript(script, new BridgeListenerImpl(){

                @Override
                public void onPartnerValidateTokenCompleted(Integer success)
                {
                    toastDebug("onPartnerTokenValidated: " + success);
                    partnerSettings.setValidatingToken(false);

                    // Zero counts as success; every other code takes the failure branch.
                    if (success == 0)
                    {
                        dispatchEvent(OnPartnerTokenValidatedListener.class, new Processor<OnPartnerTokenValidatedListener>() {
                            @Override
                            public void process(OnPartnerTokenValidatedListener listener)
                            {
                                // Marked before notifying the listener, so shouldTokenBeValidated
                                // stops returning true for this token.
                                partnerSettings.setTokenValidated(true);
                                listener.onTokenValidated(campaign.campaign);
                            }
                        });
                    }
                    else
                    {
                        dispatchEvent(OnPartnerTokenValidatedListener.class, new Processor<OnPartnerTokenValidatedListener>() {
                            @Override
                            public void process(OnPartnerTokenValidatedListener listener)
                            {
                                listener.onTokenFailedToValidate(campaign.campaign);
                            }
                        });
                    }
                }
            });
        }
    };

	//region Fields
	private PartnerSettings partnerSettings;
	private PreferencesManager preferencesManager;
	private ScriptManager scriptManager;
	//endregion
	
    @Override
    protected void init() {
	    scriptManager = getManager(ScriptManager.class);
    	preferencesManager = getManager(V4_PreferencesManager.class);
    	// subscription period of one year in milliseconds
    	partnerSettings = new PartnerSettings("MCE",preferencesManager, 31536000000L);

	    // getUser reads from partnerSettings, so this check must come after partnerSettings is
	    // constructed.
	    if(getUser() != null && getUser().activationStartDate != null) {
		    // Keeps the campaign enabled while the activation is under a year old. For example, an
		    // activation 100 days ago gives a diff of 8,640,000,000 ms, which is within
		    // 31,536,000,000 (365 days), so the campaign is enabled. A future or equal timestamp,
		    // or one older than a year, leaves the stored flag unchanged.
		    final long diff = new Date().getTime() - getUser().activationStartDate;
		    if(diff >0 && diff <= 31536000000L)
		    	partnerSettings.setCampaignEnabled(true);
	    }
    }

	@Override
	public boolean isCurrentPartner() {
		return partnerSettings.isCampaignEnabled();
	}

	@Override
	public String partnerCampaignName() {
		return campaign.campaign;
	}

	@Override
	public void registerForCampaign() {
		getManager(DDLManager.class).registerWithCampaign(this.campaign);
	}

	@Override
	public void enableCampaign() {
		// Restarts the one-year window from now and persists the user, so init's age check counts
		// from this moment.
		partnerSettings.setCampaignEnabled(true);
		final JS_User user = getUser();
		user.activationStartDate = new Date().getTime();
		partnerSettings.setUser(user);

		reportPartnerStatusChanged(PartnerStatus.Enabled);
	}

	@Override
	public void disableCampaign() {
		// Clears the flag and resets the stored user before notifying subscribers.
		partnerSettings.setCampaignEnabled(false);
		partnerSettings.resetUser();
		reportPartnerStatusChanged(PartnerStatus.Disabled);
	}

	@Override
	public void onNoTokenValidationRun() {}

	//region Methods
	@Override
	public void onPartnerStatusChanged(PartnerStatus status) {}

	/**
	 * Hands the status to PartnerStatusListener subscribers through dispatchEvent; this class's
	 * own onPartnerStatusChanged does nothing with it.
	 */
	public void reportPartnerStatusChanged(final PartnerStatus status) {
		dispatchEvent(PartnerStatusListener.class, new Processor<PartnerStatusListener>() {
			@Override
			public void process(PartnerStatusListener listener)
			{
				listener.onPartnerStatusChanged(status);
			}
		});
	}
	//endregion

	@Override
	public String getActivationDate()
	{
		// Formats activationStartDate as a two-digit day and month and a four-digit year,
		// separated by dots.
		return TimeUtils.getFormattedDate(getUser().activationStartDate, "dd.MM.yyyy");
	}

	@Override
	public String getExtraSupportData()
	{
		return "Activation Date:" + getActivationDate();
	}

	@Override
	public JS_User getUser()
	{
		return partnerSettings.getUser();
	}

	@Override
	public String getPlanString()
	{
		return getString(R.string.V4_Partner_Organic_AnnualSubscription);
	}

	@Override
	public Date gracePeriodExpiration()
	{
		// There is no grace period for this partner, so there is no expiration date and
		// isInGracePeriod is always false.
		return null;
	}

	@Override
	public boolean isInGracePeriod()
	{
		return false;
	}

	@Override
	public String applicationProductName()
	{
		return "MCE/PSM";
	}

	@Override
	public void onApplicationCreated()
	{
		// Resumes a validation stored in an earlier run, if one is still pending.
		performValidateTokenIfNeeded();
	}

	@Override
	public void onDataLoaded() {
		TempLogger.l("Now the data has loaded");
		toastDebug("Data Loaded");
		// Loaded data is the precondition validateTokenRunnable checks, so a validation deferred
		// for missing data is retried here.
		performValidateTokenIfNeeded();
	}

	public void performValidateTokenIfNeeded()
	{
		if (shouldTokenBeValidated())
		{
			TempLogger.l("Attempt to validate token again");
			// Revalidates with the stored token string, which performValidateToken stores again
			// unchanged.
			performValidateToken(partnerSettings.getStoredToken().token);
		}
	}

	private boolean shouldTokenBeValidated()
	{
		// True only when storeToken requested a validation, it has not yet succeeded, and a token
		// string is stored.
		if (partnerSettings.shouldTokenBeValidated() &&
				!partnerSettings.getIsTokenValidated() &&
				partnerSettings.getStoredToken().token != null
				)
			return true;
		return false;
	}

	@Override
	public void onBranchCampaignDetected(MceBranchCampaign campaign) {
		// A campaign without a token starts no validation.
		if(campaign == null)
			return;
		if(campaign.token == null)
			return;

		performValidateToken(campaign.token);
	}

	@Override
	public void onTokenValidated(String campaignName)
	{
		// Validation events reach every subscriber, so results for other campaigns are skipped by
		// name.
		if(!this.campaign.campaign.equals(campaignName))
			return;

		enableCampaign();
		sendView("/v4/PM/Token/ValidationCompleted");
	}

	@Override
	public void onTokenFailedToValidate(String campaignName)
	{
		if(!this.campaign.campaign.equals(campaignName))
			return;

		sendView("/v4/PM/Token/ValidationFailure");
	}

	public void performValidateToken(final String scannedToken)
	{
		toastDebug("performValidateTokenMce: " + scannedToken);

		// Set before posting, so if onDDLManagerInitialized fires in the meantime it sees a
		// validation in progress and skips its no-validation event.
		partnerSettings.setValidatingToken(true);
		storeToken(scannedToken);
		// Drops any pending run, so repeated calls queue only one validation.
		removeFromOnBackground(validateTokenRunnable);

		// Without loaded data the run is delayed three seconds. If data is still missing then, the
		// run returns and onDataLoaded retries it.
		if ( ! getManager(DataLoader.class).hasLoadDataInSession()){
			toastDebug("Data hasnt loaded yet, store the token for later use, waiting for onDataLoadedEvent");
			// delay in milliseconds before trying again
			postOnBackground(validateTokenRunnable, 3000);
		}   else    {
			toastDebug("Data is already loaded, safe to perform validate token");
			postOnBackground(validateTokenRunnable);
		}
	}

	private void storeToken(final String scannedToken)
	{
		TempLogger.l("storing token:"+scannedToken);
		final PartnerToken token = new PartnerToken(scannedToken);
		partnerSettings.setStoredToken(token);
		// Persisting the request lets performValidateTokenIfNeeded resume it after a restart,
		// until validation succeeds.
		partnerSettings.setShouldTokenBeValidated(true);
	}

	@Override
	public void onDDLManagerInitialized()
	{
		// A validation in progress will report its own result, so the no-validation event is
		// skipped.
		if(partnerSettings.isValidatingToken())
            return;

		dispatchEvent(OnPartnerTokenValidatedListener.class, new Processor<OnPartnerTokenValidatedListener>() {
			@Override
			public void process(OnPartnerTokenValidatedListener listener) {
				listener.onNoTokenValidationRun();
			}
		});
	}
}
