package com.renlatec.common.subscription.google;

import com.android.billingclient.api.Purchase;

/**
 * Class to perform validation of purchases.
 * Currently it makes a simple approval.
 */
public class PurchaseValidator {

    /**
     * Perform validation of the purchase.
     * This should be called only after a successful completion of the purchase flow from the Google Play library.
     *
     * @param purchase purchase subscription object returned from the Google Play library.
     * @param listener listener for receiving a callback when the validation is done.
     */
    public void validate(Purchase purchase, OnPurchaseValidatedListener listener) {

        listener.onPurchaseValidated(true);
    }

    /**
     * Listener interface.
     */
    public static interface OnPurchaseValidatedListener {
        public void onPurchaseValidated(boolean isPurchaseValid);
    }
}
