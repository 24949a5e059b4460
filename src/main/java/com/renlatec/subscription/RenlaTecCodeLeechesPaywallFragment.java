/*
 * Shows a full-screen discount paywall that offers a single product. onCreateDialog logs an
 * analytics open event, inflates the layout and stores the root, paywall and progress views.
 * showProgress and showPaywall switch visibility between the paywall and progress views, and
 * showPaywall also sets up the close button, writes the discount into the badge and body text, and
 * adds a view for the first configured product.
 */
package com.renlatec.subscription;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlatec.R;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.ui.util.DialogUtils;
import com.renlatec.subscription.old.RenlaTecOldBasePaywallFragment;
import com.renlatec.utils.AppAnalyticsUtils;

import java.util.List;

public class RenlaTecCodeLeechesPaywallFragment extends RenlaTecOldBasePaywallFragment {

    private static final String TAG = "RenlaTecCodeLeechPaywallFragment";

    private static final String PAYWALL_TYPE = "codeLeechesPaywall";
    /**
     * Shown as it is in the circle badge and also formatted into the body text, so the two always
     * show the same figure.
     */
    private static final String DISCOUNT = "40%";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Logged each time the dialog is created, before any layout work.
        AnalyticsManager.getInstance().logEvent(AppAnalyticsUtils.PAYWALL_ANXIOUS_OPEN);

        LayoutInflater inflater = getLightThemedLayoutInflater();
        mRoot = inflater.inflate(R.layout.renlatec_paywall_code_leeches_layout, null);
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

        setupXButton();

        // Set 40%
        ((TextView) mRoot.findViewById(R.id.tvCircleDiscount)).setText(DISCOUNT);
        ((TextView) mRoot.findViewById(R.id.tvContent2)).
                setText(getString(R.string.renlatec_paywall_leeches_content2, DISCOUNT));

        // Load the product skus
        List<InAppProduct> products = getAvailablePaywallProducts(getPaywallConfig(PAYWALL_TYPE));

        // Setup product on paywall
        FrameLayout container = (FrameLayout) mRoot.findViewById(R.id.product);
        // Only the first product is shown, and the list must hold at least one entry, or get(0)
        // throws IndexOutOfBoundsException.
        container.addView(initProductView(products.get(0)));
    }
}
