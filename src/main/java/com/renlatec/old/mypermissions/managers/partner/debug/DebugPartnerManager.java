/*
 * Implements a debug Partner whose state is split between a PartnerSettings named "DebugPartner"
 * and the DebugPartnerFeatures Campaign and Grace flags. init copies the stored campaign and grace
 * state into those flags. enableCampaign and disableCampaign update both sides and notify
 * PartnerStatusListener subscribers. isCurrentPartner starts a chain of ServerAPIManager checks
 * whenever the campaign flag is on but the stored status is not paid. Each request in that chain
 * carries a mock 200 response from PartnerMockResponses, and each reply is written back into the
 * settings.
 */
package com.renlatec.old.mypermissions.managers.partner.debug;

import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.util.TimeUtils;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.httpManager.MockHttpResponse;
import com.renlatec.old.mypermissions.managers.partner.PartnerSettings;
import com.renlatec.old.mypermissions.managers.partner.general.PartnerMockResponses;
import com.renlatec.old.mypermissions.managers.partner.interfaces.Partner;
import com.renlatec.old.mypermissions.managers.partner.interfaces.PartnerStatusListener;
import com.renlatec.old.mypermissions.managers.scriptExecuter.JS_User;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.ui.v0.DebugPartnerFeatures;
import com.renlatec.old.mypermissions.v4.managers.serverApi.PartnerResponseListener;
import com.renlatec.old.mypermissions.v4.managers.serverApi.ServerAPIManager;

import java.util.Date;

public class DebugPartnerManager extends BaseManager implements Partner {

    private PartnerSettings partnerSettings;
    private V4_PreferencesManager preferencesManager;

    @Override
    protected void init() {
        preferencesManager = getManager(V4_PreferencesManager.class);
        // The interval argument evaluates to 1*1000*60 = 60000 and is handed to the payment-status
        // preference.
        partnerSettings = new PartnerSettings("DebugPartner", preferencesManager, 1*1000*60);

        // The feature flags are seeded from the stored settings here so that they match what was
        // persisted before this instance was created.
        DebugPartnerFeatures.Campaign.setEnabled(partnerSettings.isCampaignEnabled());
        DebugPartnerFeatures.Grace.setEnabled(partnerSettings.getPartnerStatus().hasGrace());
    }

    @Override
    public String partnerCampaignName() {
        return "DebugPartner";
    }

    @Override
    public void registerForCampaign() {

    }

    @Override
    public boolean isCurrentPartner() {
        boolean debugPartnerEnabled = DebugPartnerFeatures.Campaign.isEnabled();
        // Only an enabled campaign without a paid status triggers a server check. The result below
        // reads whatever status is stored when checkPartnerPaymentStatus returns, so it reflects
        // this check only if the reply was handled by then.
        if (debugPartnerEnabled && !partnerSettings.getPartnerStatus().isPaid()) {
            checkPartnerPaymentStatus();
        }

        // Current means the campaign flag is on and the status is either paid or in grace. For
        // example, an enabled, unpaid status with grace counts as current, while a paid status
        // with the campaign flag off does not.
        return debugPartnerEnabled && (partnerSettings.getPartnerStatus().isPaid() || partnerSettings.getPartnerStatus().hasGrace());
    }

    private void checkPartnerPaymentStatus() {
        PartnerResponseListener listener = new PartnerResponseListener() {

            @Override
            public void onRequestCompleted(PartnerResponse response) {
                // The first reply replaces the stored status outright; later replies in the chain
                // are merged into it instead.
                partnerSettings.setPartnerStatus(response);

                PartnerResponseListener paymentListener = new PartnerResponseListener() {

                    @Override
                    public void onRequestCompleted(PartnerResponse response) {
                        mergePartnerResponse(response);

                        JS_User user = getUser();
                        // The purchase date from the merged status becomes the user's activation
                        // start, which getActivationDate formats.
                        user.activationStartDate = partnerSettings.getPartnerStatus().getPurchaseDate();
                        partnerSettings.setUser(user);
                    }
                };
                paymentListener.mockResponse = new MockHttpResponse<PartnerResponse>(200, PartnerMockResponses.get().getMockResponse());
                getManager(ServerAPIManager.class).checkPurchaseDate(paymentListener);

                // Tested against the status stored at this moment, so the grace request is sent
                // only when the campaign is on and payment still shows unpaid.
                if (partnerSettings.isCampaignEnabled() && !partnerSettings .getPartnerStatus().isPaid()) {
                    logInfo("Campaign is enabled checking grace period");
                    PartnerResponseListener graceResponseListener = new PartnerResponseListener() {

                        @Override
                        public void onRequestCompleted(PartnerResponse response) {
                            PartnerResponse newStatus = mergePartnerResponse(response);
                            partnerSettings.setPartnerStatus(newStatus);

                            DebugPartnerFeatures.Grace.setEnabled(partnerSettings.getPartnerStatus().hasGrace());
                            // Calls this manager's own handler directly rather than dispatching to
                            // listeners, unlike reportPartnerStatusChanged.
                            onPartnerStatusChanged(PartnerStatus.GraceUpdated);

                            // Losing grace while unpaid switches the persisted campaign off. The
                            // Campaign feature flag is left as it is.
                            if (!partnerSettings.getPartnerStatus().hasGrace()) {
                                partnerSettings.setCampaignEnabled(false);
                            }
                        }
                    };
                    graceResponseListener.mockResponse = new MockHttpResponse<>(200, PartnerMockResponses.get().getMockResponse());
                    ServerAPIManager serverAPIManager = getManager(ServerAPIManager.class);
                    serverAPIManager.checkPartnerGraceStatus(graceResponseListener);
                }
            }

            // Merges a reply into the stored status via PartnerResponse.merge, stores the result
            // and returns it, so callers can use it without another read.
            public PartnerResponse mergePartnerResponse(PartnerResponse response) {
                PartnerResponse orig = partnerSettings.getPartnerStatus();
                PartnerResponse newStatus = orig.merge(response);

                partnerSettings.setPartnerStatus(newStatus);
                return newStatus;
            }

        };
        listener.mockResponse = new MockHttpResponse<>(200, PartnerMockResponses.get().getMockResponse());
        getManager(ServerAPIManager.class).checkPartnerPaymentStatus(listener);
    }

    @Override
    public void enableCampaign() {
        partnerSettings.setCampaignEnabled(true);

        DebugPartnerFeatures.Campaign.setEnabled(true);

        JS_User user = getUser();
        // The activation start is stamped with the current time in milliseconds.
        user.activationStartDate = (new Date()).getTime();
        partnerSettings.setUser(user);

        reportPartnerStatusChanged(PartnerStatus.Enabled);
    }

    public void reportPartnerStatusChanged(final PartnerStatus status) {
        // Passes the status to PartnerStatusListener subscribers via dispatchEvent. The status
        // parameter is final so that the anonymous processor can capture it.
        dispatchEvent(PartnerStatusListener.class,
                new Processor<PartnerStatusListener>() {
                    @Override
                    public void process(PartnerStatusListener listener) {
                        listener.onPartnerStatusChanged(status);
                    }
                });
    }

    @Override
    public void disableCampaign() {
        partnerSettings.setCampaignEnabled(false);

        DebugPartnerFeatures.Campaign.setEnabled(false);
        DebugPartnerFeatures.Grace.setEnabled(false);

        // The user is replaced with a default one, so a later enable stamps a new activation start
        // on a fresh user.
        partnerSettings.resetUser();
        reportPartnerStatusChanged(PartnerStatus.Disabled);
    }

    @Override
    public String getActivationDate() {
        // Formats the stored activation start as two-digit day and month and a four-digit year,
        // separated by dots.
        String date = TimeUtils.getFormattedDate(getUser().activationStartDate, "dd.MM.yyyy");

        return date;
    }

    @Override
    public JS_User getUser() {
        return partnerSettings.getUser();
    }

    @Override
    public boolean isInGracePeriod() {
        // Goes through isCurrentPartner, so asking about grace can itself start the server check
        // chain.
        return isCurrentPartner() && DebugPartnerFeatures.Grace.isEnabled();
    }

    @Override
    public Date gracePeriodExpiration() {
        // The stored expiration is read as milliseconds since the epoch, as Date(long) expects.
        Date expirationDate = new Date(partnerSettings.getPartnerStatus().getExpirationDate());
        return expirationDate;
    }

    @Override
    public String getPlanString() {
        return partnerSettings.getPartnerStatus().getPlan();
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
        }
    }

    @Override
    public String applicationProductName() {
        return "DebugPartner";
    }

    @Override
    public String getExtraSupportData() {
        return "DebugPartner";
    }

}
