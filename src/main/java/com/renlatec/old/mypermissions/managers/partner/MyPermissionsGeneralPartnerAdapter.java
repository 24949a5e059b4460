/*
 * Presents the general partner as a subscription provider. Every query fetches
 * GeneralPartnerManager from the application helper on demand and forwards to it, so the adapter
 * keeps no state of its own. The constructor wires the manager's status changes to onUpdated so
 * that subscribers of this provider refresh.
 */
package com.renlatec.old.mypermissions.managers.partner;

import com.renlatec.common.resource.StringModel;
import com.renlatec.common.subscription.model.SubscriptionPlan;
import com.renlatec.common.subscription.model.SubscriptionProvider;
import com.renlatec.old.mypermissions.core.MyPermissionsApplicationHelper;
import com.renlatec.old.mypermissions.managers.partner.general.GeneralPartnerManager;
import com.renlatec.old.mypermissions.managers.partner.interfaces.Partner;
import com.renlatec.old.mypermissions.managers.partner.interfaces.PartnerStatusListener;

public class MyPermissionsGeneralPartnerAdapter extends SubscriptionProvider {

    public MyPermissionsGeneralPartnerAdapter() {
        // Every status the manager reports, whatever its value, leads to the same onUpdated call.
        // The manager must already be registered with the application helper before this adapter
        // is built, because the lookup happens here.
        getGeneralPartnerManager().setExternalListener(new PartnerStatusListener() {
            @Override
            public void onPartnerStatusChanged(Partner.PartnerStatus newStatus) {
                MyPermissionsGeneralPartnerAdapter.this.onUpdated();
            }
        });
    }

    @Override
    public boolean isSubscribed() {
        return getGeneralPartnerManager().isCurrentPartner();
    }

    @Override
    public boolean isValidating() {
        return getGeneralPartnerManager().isValidatingToken();
    }

    @Override
    public String getAccountEmail() {
        return getGeneralPartnerManager().getUser().email;
    }

    @Override
    public String getActivationDate() {
        return getGeneralPartnerManager().getActivationDate();
    }

    @Override
    public String getExpiryDate() {
        return getGeneralPartnerManager().getExpiryDate();
    }

    @Override
    public StringModel getSubscriptionPlanName() {
        return new StringModel(getGeneralPartnerManager().getPlanString());
    }

    @Override
    public StringModel getProviderDescription() {
        return new StringModel("MyPermissions General Partner");
    }

    private GeneralPartnerManager getGeneralPartnerManager() {
        // Resolved on every call instead of cached, so each query sees whichever manager instance
        // the helper holds at that moment.
        return MyPermissionsApplicationHelper.getInstance().getManager(GeneralPartnerManager.class);
    }

    @Override
    public StringModel getDeferredPlanName() {
        return null;
    }

    @Override
    public SubscriptionPlan getPlan() {
        return null;
    }
}
