/*
 * Keeps a user's partner state in preferences and answers Partner queries from it. init creates
 * the preferences and then moves a legacy subscribe time into the stored JS_User's
 * activationStartDate. isCurrentPartner is true when either the legacy time or the activation date
 * is positive. getUser is the only reader of userPref; methods that change the user read it, set a
 * field and write it back. setPurchaseTime then tells PartnerStatusListener instances that the
 * status is Enabled.
 */
package com.renlatec.old.mypermissions.managers.partner.worldwide;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.partner.interfaces.Partner;
import com.renlatec.old.mypermissions.managers.partner.interfaces.PartnerStatusListener;
import com.renlatec.old.mypermissions.managers.productManager.ProductManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.JS_User;
import com.renlatec.old.mypermissions.ui.BaseManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class V4_WorldWideManager extends BaseManager implements Partner
{
    private PreferencesManager.PreferenceJson<JS_User> userPref;
    /**
     * Legacy epoch time of the subscription, where 0 means none; a positive value makes
     * isCurrentPartner true on its own.
     */
    private PreferencesManager.LongPreference userSubscribeTime;
    private PreferencesManager.StringPreference userSubscribeEmail;

    @Override
    protected void init()
    {
        userPref = getManager(V4_PreferencesManager.class).new PreferenceJson<>("KEY_WorldWideUser", JS_User.class, new JS_User());
        userSubscribeTime = getManager(V4_PreferencesManager.class).new LongPreference("KEY_userSubscribedTime", 0L);
        userSubscribeEmail = getManager(V4_PreferencesManager.class).new StringPreference("KEY_userSubscribedEmail", "");

        // Must run after the preferences above are created, since it reads both userSubscribeTime
        // and userPref.
        upgradeUserPrefFromOldVersion();
    }

    private void upgradeUserPrefFromOldVersion()
    {
        // We are here if this is either an old user (had WW partner) or not
        // see if WW partner and if yes set the activation date

        if (userSubscribeTime.get() == 0L)
            return;                             // not WW partner.

        JS_User user = getUser();
        // A user who already has a non-zero activation date returns here without the legacy time
        // being cleared, so isCurrentPartner keeps answering true through the legacy branch.
        if (user.activationStartDate != null && user.activationStartDate != 0L)     // activationStartDate has value
            return;

        // Copies the legacy time into the user and zeroes the legacy preference, so a later run
        // returns at the first check.
        user.activationStartDate = userSubscribeTime.get();
        userSubscribeTime.set(0L);
        userPref.set(user);
    }

    @Override
    public boolean isCurrentPartner()
    {
        boolean isPartnerFromPrevVersion = userSubscribeTime.get() > 0L;

        if (isPartnerFromPrevVersion)
            return true;                                            // Backward compatibility with previous version status

        return hasActivationDate();
    }

    private boolean hasActivationDate()
    {
        boolean activationDateExist = getUser().activationStartDate != null && getUser().activationStartDate > 0L;
        return activationDateExist;
    }

    @Override
    public String getActivationDate()
    {
        String activationDate = "";

        Long dateInMls = getUser().activationStartDate;
        // A null date yields an empty string; any other value, including 0, is formatted as
        // day.month.year in the default time zone.
        if (dateInMls != null)
            activationDate = new SimpleDateFormat("dd.MM.yyyy").format(dateInMls);

        return activationDate;
    }

    @Override
    public String getExtraSupportData()
    {
        // With no activation date this yields the bare prefix followed by an empty date.
        return "PurchaseDate:"+getActivationDate();
    }


    @Override
    public String applicationProductName()
    {
        return getManager(ProductManager.class).getApplicationProductName();
    }

    @Override
    public JS_User getUser()
    {
        // A null stored user is replaced by a fresh JS_User and persisted before being read back,
        // so hasActivationDate and the other readers dereference a stored default instead of the
        // null that was read.
        if (userPref.get() == null)
            userPref.set(new JS_User());

        return userPref.get();
    }

    @Override
    public String partnerCampaignName()
    {
        return "WorldWide";
    }

    @Override
    public Date gracePeriodExpiration()
    {
        // This partner reports no grace period: no expiration date here, and isInGracePeriod
        // always answers false.
        return null;
    }

    @Override
    public boolean isInGracePeriod()
    {
        return false;
    }

    @Override
    public void enableCampaign()
    {

    }

    @Override
    public void disableCampaign()
    {

    }

    @Override
    public void registerForCampaign()
    {

    }

    @Override
    public String getPlanString()
    {
        return getString(R.string.V4_Partner_Organic_AnnualSubscription);
    }

    @Override
    public void onPartnerStatusChanged(PartnerStatus newStatus)
    {

    }

    public void setPurchaseTime(long epochTimestamp)
    {
        JS_User user = getUser();
        // The write comes before the dispatch, so a listener that calls isCurrentPartner sees the
        // new date when it is positive.
        user.activationStartDate = epochTimestamp;
        userPref.set(user);

        // Each listener reached by dispatchEvent is told Enabled, whatever timestamp was passed,
        // including 0.
        dispatchEvent(PartnerStatusListener.class, new Processor<PartnerStatusListener>()
        {
            @Override
            public void process(PartnerStatusListener responseListener)
            {
                responseListener.onPartnerStatusChanged(PartnerStatus.Enabled);
            }
        });
    }
}
