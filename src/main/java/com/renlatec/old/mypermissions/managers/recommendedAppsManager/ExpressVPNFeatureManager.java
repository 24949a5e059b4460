/*
 * Decides whether to place one fixed recommended-app entry into an app list, and reacts to the
 * user viewing, clicking or dismissing it. applyFeature is gated by shouldApplyFeature, which
 * combines four things: the enabled flag, at least one logged-in service, at least one opened
 * app-details screen, and a persisted not-dismissed flag. Because isFeatureEnabled yields false,
 * shouldApplyFeature is false and applyFeature adds nothing. isFeaturedObject recognises the entry
 * everywhere by its fixed id.
 */
package com.renlatec.old.mypermissions.managers.recommendedAppsManager;

import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.eventCounter.EventCounterManager;
import com.renlatec.old.mypermissions.managers.partner.PartnerManager;
import com.renlatec.old.mypermissions.managers.storage.IDataModel;
import com.renlatec.old.mypermissions.ui.ActivityStackAction;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

import java.util.Objects;

public class ExpressVPNFeatureManager extends BaseManager implements FeatureManager<DB_App>, FeatureInteraction<DB_App>
{
    /**
     * Id that marks the injected entry; isFeaturedObject compares against it.
     */
    private static final String appID = "RecommendedExpressVPNApp";
    /**
     * Persisted as true once the user dismisses the entry. After that, shouldApplyFeature returns
     * false.
     */
    private PreferencesManager.BooleanPreference featureCancelledPref;
    private EventCounterManager eventCounterManager;

    @Override
    protected void init()
    {
        eventCounterManager = getManager(EventCounterManager.class);
        featureCancelledPref = getManager(V4_PreferencesManager.class).new BooleanPreference("expressVPNFeatureCancelled", false, V4_PreferencesManager.PreferencesType.Default);
    }

    @Override
    public boolean isFeatureEnabled()
    {
        boolean allowedPerConfig = ApplicationType.getType().allowShowExpressVPN;
        boolean isExpressVPNFeatureEnabled = true;

        PartnerManager partnerManager = getManager(PartnerManager.class);
        if (partnerManager.isPartner())
            Objects.requireNonNull(partnerManager.getCurrentPartner());

        isExpressVPNFeatureEnabled &= false;                   // the feature is always disabled

        logInfo("isExpressVPNFeatureEnabled:" + isExpressVPNFeatureEnabled);

        return isExpressVPNFeatureEnabled;
    }

    @Override
    public boolean isFeaturedObject(DB_App o)
    {
        // Null objects and null ids count as not featured instead of throwing.
        boolean result = (o != null && o.getAppId() != null && o.getAppId().equals(appID));
        logInfo("isFeaturedObject:" + result);
        return result;
    }

    public DB_App recommendedExpressVPMApp()
    {
        // A new DB_App is built on each call with the fixed id, so the entry is matched by id
        // through isFeaturedObject, not by instance.
        return new DB_App(appID, "ExpressVPN");
    }

    @Override
    public boolean shouldApplyFeature()
    {
        boolean isFeatureEnabled = isFeatureEnabled();
        boolean userHasLoggedInServices = getManager(V4_StorageManager.class).getLoggedInServices().length >= 1;
        boolean userIsInterested = eventCounterManager.appDetailsOpenedCount() > 0;
        boolean userDidNotCancelFeature = !featureCancelledPref.get();

        boolean shouldApplyFeature = isFeatureEnabled && userHasLoggedInServices && userIsInterested && userDidNotCancelFeature;

        logInfo("shouldApplyFeature:" + shouldApplyFeature);
        return shouldApplyFeature;
    }

    @Override
    public void applyFeature(IDataModel<DB_App> dataModel)
    {
        if (shouldApplyFeature())
        {
            // The entry is inserted at index 2 only when the model already holds at least two
            // items, so it follows two existing rows; for example, a count of 1 adds nothing.
            if (dataModel.getCount() >= 2)
            {
                logInfo("applyFeature, adding express vpn app to view");
                dataModel.addStaticItem(recommendedExpressVPMApp(), 2);
            }
        }
    }

    @Override
    public void unApplyFeature(IDataModel<DB_App> dataModel)
    {
        logInfo("unApplyFeature, removing express vpn app to view");
        // Removes index 2 without checking shouldApplyFeature or whether the entry was added.
        dataModel.removeStaticItem(2);
    }

    @Override
    public void onFeatureViewed(DB_App o)
    {
        // The count logged here is read before any increment below.
        logInfo("onFeatureViewed checking conditions, : " + eventCounterManager.expressVPNFeatureCount());

        // Only the featured entry increments the counter; other apps are ignored.
        if (isFeaturedObject(o))
            eventCounterManager.expressVPNFeatureViewed();
    }

    @Override
    public void onFeatureClicked(DB_App o)
    {
        logInfo("Feature clicked");
        if (isFeaturedObject(o))
        {
            logInfo("sending click event");
            // The link is opened inside an ActivityStackAction, which supplies the activity that
            // openLink needs.
            postActivityAction(new ActivityStackAction()
            {
                @Override
                public void execute(BaseActivity activity)
                {
                    logInfo("opening in browser");
                    getManager(V4_RuntimeManager.class).openLink(activity, "https://www.linkev.com/?a_aid=YOUR_AFFILIATE_ID&data1=Android&data2=DirectBanner");
                }
            });
        }
    }

    @Override
    public void onFeatureCancelled(DB_App o)
    {
        logInfo("feature cancelled");
        if (isFeaturedObject(o))
        {
            logInfo("sending cancel event");
            featureCancelledPref.set(true);
        }
    }
}
