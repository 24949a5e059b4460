/*
 * A full-screen dialog for switching between subscription plans. It lists the "changePlanPaywall"
 * products with the active plan placed last, then builds the radio list and purchase-button
 * variant of the shared setup.
 */
package com.renlatec.subscription.old;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.renlatec.R;
import com.renlatec.common.subscription.google.GooglePlaySubscriptionProvider;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.ui.util.DialogUtils;

import java.util.Collections;
import java.util.List;

public class RenlaTecOldChangePlanPaywallFragment extends RenlaTecOldBasePaywallFragment {

    private static final String PAYWALL_TYPE = "changePlanPaywall";

    private static final String TAG = "RenlaTecPaywallDialogFragment";

    private List<InAppProduct> availableProducts;
    private InAppProduct currentProduct;

    /**
     * Assigns mRoot, mPaywall and mProgress, which showProgress and showPaywall use, so this must
     * run before either of them.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getLightThemedLayoutInflater();

        mRoot = inflater.inflate(R.layout.renlatec_change_plan_layout, null);
        mPaywall = mRoot.findViewById(R.id.layout_paywall);
        mProgress = mRoot.findViewById(R.id.progress_bar);
        return DialogUtils.setupFullScreenDialog(getActivity(), mRoot);
    }

    @Override
    protected void showProgress() {
        mPaywall.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showPaywall() {
        mPaywall.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        availableProducts = getAvailablePaywallProducts(getPaywallConfig(PAYWALL_TYPE));
        currentProduct = GooglePlaySubscriptionProvider.instance().getActiveProduct();
        // Move the active product to the end of the list, or append it if it is not offered
        boolean activeProductFound = false;
        // The loop does not stop after a match, so every entry equal to the active product is
        // swapped toward the last slot in turn.
        for (int i = 0; i < availableProducts.size(); i++) {
            if (availableProducts.get(i).equals(currentProduct)) {
                Collections.swap(availableProducts, i, availableProducts.size() -1);
                activeProductFound = true;
            }
        }
        if (!activeProductFound) {
            availableProducts.add(currentProduct);
        }
        // A null literal cannot be a primitive boolean, so this call resolves to the InAppProduct
        // overload and gets the radio list with the purchase button.
        oldPaywallCommonSetup(mRoot, availableProducts, null);
    }
}
