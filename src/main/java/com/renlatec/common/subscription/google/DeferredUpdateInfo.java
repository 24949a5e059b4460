/*
 * Holds an order id and a pending product SKU and converts them to and from JSON with Gson.
 * fromString returns null for null or empty input.
 */
package com.renlatec.common.subscription.google;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

public class DeferredUpdateInfo {

    public String orderId;
    public String pendingProductSku;

    @Nullable
    public static DeferredUpdateInfo fromString(String serializedForm) {
        if (serializedForm == null || serializedForm.isEmpty()) {
            return null;
        }

        // Fields that are absent from the JSON are left null.
        return new Gson().fromJson(serializedForm, DeferredUpdateInfo.class);
    }


    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
