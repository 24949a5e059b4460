/*
 * Receives partner-status replies parsed into PartnerResponse, whose boxed fields stay null when
 * the reply omits them. The getters turn null into false, 0 or "", and merge folds several partial
 * replies, one per user-management endpoint, into one object.
 */
package com.renlatec.old.mypermissions.v4.managers.serverApi;

import com.renlatec.old.mypermissions.managers.httpManager.HttpResponseListener;

public abstract class PartnerResponseListener extends HttpResponseListener<PartnerResponseListener.PartnerResponse> {

    public PartnerResponseListener() {
        //noinspection unchecked
        super(PartnerResponse.class);
    }

    public static final class PartnerResponse {
        public Boolean isPaid;
        public Long graceUntilMillis;
        public Long expirationMillis;
        public Long purchaseMillis;
        public String plan;

        public boolean isPaid() {
            //noinspection ConstantConditions
            return isPaid != null && isPaid;
        }

        /**
         * A zero or negative timestamp counts as no grace, the same as a missing one.
         */
        public boolean hasGrace() {
            return graceUntilMillis != null && graceUntilMillis > 0;
        }

        public long getExpirationDate() {
            return expirationMillis == null ? 0 : expirationMillis;
        }

        public long getPurchaseDate() {
            return purchaseMillis == null ? 0 : purchaseMillis;
        }

        public String getPlan() {
            return plan == null ? "" : plan;
        }

        /**
         * Mutates and returns this. It copies only values that the other reply actually carries: a
         * non-null isPaid (false included), a positive grace, expiration or purchase time, and a
         * non-empty plan. For example, if this has plan "pro" and other.plan is null, "pro" is
         * kept.
         */
        public PartnerResponse merge(PartnerResponse other) {
            if (other.isPaid != null) this.isPaid = other.isPaid;
            if (other.hasGrace()) this.graceUntilMillis = other.graceUntilMillis;
            if (other.getExpirationDate() > 0) this.expirationMillis = other.expirationMillis;
            if (other.getPurchaseDate() > 0) this.purchaseMillis = other.purchaseMillis;
            if (other.getPlan().length() > 0) this.plan = other.plan;
            return this;
        }
    }
}
