/*
 * Canned payment-status answers for exercising the partner flow: each constant builds a fresh
 * PartnerResponse for one case, paid without grace, unpaid with a day of grace, or unpaid with no
 * dates. get picks a constant at random through Tools, so consecutive calls can give different
 * cases.
 */
package com.renlatec.old.mypermissions.managers.partner.general;

import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.common.util.TimeUtils;
import com.renlatec.old.mypermissions.v4.managers.serverApi.PartnerResponseListener;

import java.util.Date;

public enum PartnerMockResponses {

    PaidUserNoGrace {
        @Override
        public PartnerResponseListener.PartnerResponse getMockResponse() {
            PartnerResponseListener.PartnerResponse response =  new PartnerResponseListener.PartnerResponse();
            response.plan = "Mock Plan";
            response.isPaid = true;
            response.purchaseMillis = new Date().getTime();
            // Purchase and expiration are both the current clock reading.
            response.expirationMillis = new Date().getTime();
            return response;
        }
    },
    UserWithGrace {

        @Override
        public PartnerResponseListener.PartnerResponse getMockResponse() {
            PartnerResponseListener.PartnerResponse response =  new PartnerResponseListener.PartnerResponse();
            response.plan = "Mock Plan";
            response.isPaid = false;
            response.purchaseMillis = new Date().getTime();
            response.expirationMillis = new Date().getTime();
            // Grace ends at the purchase time plus one day as computed by TimeUtils.dateWithDays.
            response.graceUntilMillis = TimeUtils.dateWithDays(response.purchaseMillis, 1);
            return response;
        }
    },
    NotPaidUser {
        @Override
        public PartnerResponseListener.PartnerResponse getMockResponse() {
            PartnerResponseListener.PartnerResponse response =  new PartnerResponseListener.PartnerResponse();
            response.plan = "Mock Plan";
            response.isPaid = false;
            // Null dates model a user with no purchase at all.
            response.purchaseMillis = null;
            response.expirationMillis = null;
            response.graceUntilMillis = null;
            return response;
        }
    };


    /**
     * Every constant overrides this, so no value returned by get yields null.
     */
    public PartnerResponseListener.PartnerResponse getMockResponse() {
        return null;
    }


    public static PartnerMockResponses get() {
        return Tools.getRandomEnumValue(PartnerMockResponses.class);
    }
}
