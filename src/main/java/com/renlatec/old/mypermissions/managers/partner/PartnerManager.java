/*
 * Combines the four partner managers into one Partner facade. init fills a list in a fixed order
 * and then asks each partner to register for its campaign. After that, most queries find the
 * current partner by scanning the list for the first one whose isCurrentPartner is true, and
 * delegate to it. When no partner matches, they fall back to "", null or false. The list is
 * assigned only in init, so queries made before init would dereference a null list.
 */
package com.renlatec.old.mypermissions.managers.partner;

import com.renlatec.common.mypermissions.core.interfaces.ApplicationLifeCycleListener;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.branchManager.DDLManager;
import com.renlatec.old.mypermissions.managers.partner.debug.DebugPartnerManager;
import com.renlatec.old.mypermissions.managers.partner.general.GeneralPartnerManager;
import com.renlatec.old.mypermissions.managers.partner.interfaces.Partner;
import com.renlatec.old.mypermissions.managers.partner.mce.McePartnerManager;
import com.renlatec.old.mypermissions.managers.partner.worldwide.V4_WorldWideManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.JS_User;
import com.renlatec.old.mypermissions.ui.BaseManager;


import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PartnerManager extends BaseManager implements ApplicationLifeCycleListener, DDLManager.OnDDLManagerInitializedListener, Partner {

    /**
     * Order matters: when several partners report themselves current, the earlier one in this list
     * wins.
     */
    private List<Partner> partners;

    public PartnerManager() {

    }

    @Override
    public boolean isCurrentPartner() {
        return getCurrentPartner() != null;
    }

    @Override
    public void registerForCampaign() {
        for (Partner partner: partners) {
            partner.registerForCampaign();
        }
    }

    @Override
    public void enableCampaign() {

    }

    @Override
    public void disableCampaign() {

    }

    @Override
    public JS_User getUser() {
        // getCurrentPartner is evaluated twice here, rescanning the list and calling
        // isCurrentPartner on each partner again. A partner whose check has side effects runs them
        // each time.
        if (getCurrentPartner() == null) return null;
        return getCurrentPartner().getUser();
    }

    @Override
    public boolean isInGracePeriod() {
        // Short-circuits, so with no current partner the second scan is skipped and the result is
        // false.
        return isPartner() && getCurrentPartner().isInGracePeriod();
    }

    @Override
    public Date gracePeriodExpiration() {
        if (!isPartner()) return null;
        return getCurrentPartner().gracePeriodExpiration();
    }

    @Override
    public String getPlanString() {
        // With no current partner the plan is the empty string, not null.
        return getCurrentPartner() == null ? "" : getCurrentPartner().getPlanString();
    }

    public Partner getCurrentPartner() {
        // Returns the first current partner in list order, or null when none is current.
        for (Partner partner : partners) {
            if (partner.isCurrentPartner()) return partner;
        }

        return null;
    }

    @Override
    public void onPartnerStatusChanged(PartnerStatus newStatus) {
        switch (newStatus) {
            case Disabled:
                break;
            case Enabled:
                break;
            case Activated:
                break;
            case Deactivated:
                break;
            case TokenValidated:
                break;
            case TokenRejected:
                break;
            case GraceUpdated:
                break;
            case UserChanged:
                break;
            case Renevaled:
                break;
            default:
                break;
        }
    }

    // Initialization
    @Override
    protected void init() {
        // Each partner is fetched from the manager registry. registerForCampaign below must run
        // after the list is complete so that all four partners receive it.
        partners = new ArrayList<>();
        partners.add(getManager(GeneralPartnerManager.class));
        partners.add(getManager(McePartnerManager.class));
        partners.add(getManager(DebugPartnerManager.class));
        partners.add(getManager(V4_WorldWideManager.class));

        // The Branch SDK reads the Play install referrer itself; it has no referrer receiver to
        // register here.

        registerForCampaign();

        scheduleGracePeriodUpdate();
    }

    @Override
    public void onApplicationCreated() {

    }

    @Override
    public String getActivationDate() {
        if (getCurrentPartner() == null) return "";
        return getCurrentPartner().getActivationDate();
    }

    public interface OnPartnerTokenValidatedListener {
        void onTokenValidated(String partnerTokenName);
        void onTokenFailedToValidate(String partnerTokenName);
        void onNoTokenValidationRun();
    }

    public void performContactSupport() {
        // With no current partner both values are empty strings, so support is still contacted,
        // just without partner details.
        String productName = applicationProductName();
        String licenseId = getExtraSupportData();

        getManager(V4_RuntimeManager.class).contactCustomerSupport(productName, licenseId);
    }

    @Override
    public String getExtraSupportData() {
        if (getCurrentPartner() == null) return "";
        return getCurrentPartner().getExtraSupportData();
    }

    @Override
    public String applicationProductName() {
        if (getCurrentPartner() == null) return "";
        return getCurrentPartner().applicationProductName();
    }

    @Override
    public void onDDLManagerInitialized() {
    }

    public boolean isPartner() {
        return getCurrentPartner() != null;
    }

    @Override
    public String partnerCampaignName() {
        return null;
    }

    private void scheduleGracePeriodUpdate() {
    }
}
