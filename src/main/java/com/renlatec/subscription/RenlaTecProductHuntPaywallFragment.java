/*
 * Shows a full-screen paywall for the Product Hunt campaign with three products and a list of
 * premium features. onCreateDialog inflates the layout and stores the root, paywall and progress
 * views, and showProgress and showPaywall switch visibility between the last two. showPaywall
 * first clears the campaign's trigger flag, then places the first three configured products into
 * the top, left and right slots, rebuilds the feature list and sets the legal text.
 */
package com.renlatec.subscription;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renlatec.R;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.ui.util.DialogUtils;
import com.renlatec.data.ProductHuntCampaign;
import com.renlatec.subscription.old.RenlaTecOldBasePaywallFragment;

import java.util.List;

public class RenlaTecProductHuntPaywallFragment extends RenlaTecOldBasePaywallFragment {

    private static final String TAG = "RenlaTecProductHuntPaywallFragment";

    /**
     * Config key that picks the products for this campaign.
     */
    private static final String PAYWALL_TYPE = "productHuntPaywall";


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getLightThemedLayoutInflater();
        mRoot = inflater.inflate(R.layout.renlatec_producthunt_paywall_layout, null);

        mPaywall = mRoot.findViewById(R.id.layout_paywall);
        mProgress = mRoot.findViewById(R.id.progress_bar);

        return DialogUtils.setupFullScreenDialog(getActivity(), mRoot);
    }

    protected void showProgress() {
        mPaywall.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    protected void showPaywall() {

        // Reset the trigger flag first
        ProductHuntCampaign.setPaywallTriggered(false);

        mPaywall.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);

        setupXButton();

        // Init the products
        FrameLayout topProductContainer = (FrameLayout) mRoot.findViewById(R.id.topProduct);
        FrameLayout leftProductContainer = (FrameLayout) mRoot.findViewById(R.id.leftProduct);
        FrameLayout rightProductContainer = (FrameLayout) mRoot.findViewById(R.id.rightProduct);

        // The list must hold at least three products: the top slot gets index 0, the left slot
        // index 1 and the right slot index 2. A shorter list makes get() throw
        // IndexOutOfBoundsException.
        List<InAppProduct> products = getAvailablePaywallProducts(getPaywallConfig(PAYWALL_TYPE));

        topProductContainer.addView(initProductViewIntroductory(products.get(0)));
        leftProductContainer.addView(initProductViewIntroductory(products.get(1)));
        rightProductContainer.addView(initProductViewIntroductory(products.get(2)));

        // Premium features
        LinearLayout premiumContainer = (LinearLayout) mRoot.findViewById(R.id.premiumProductContainer);
        // Cleared first so that only the three feature rows below are in the container, and
        // nothing left from the layout or an earlier call remains.
        premiumContainer.removeAllViews();

        // Each row is built from a title string, a description string and an icon: VPN, app lock
        // and social permissions, in that order.
        premiumContainer.addView(initPremiumFeatureView(R.string.renlatec_paywall_premium_vpn_title, R.string.renlatec_paywall_premium_vpn_desc, R.drawable.ic_renlatec_paywall_vpn));
        premiumContainer.addView(initPremiumFeatureView(R.string.renlatec_paywall_premium_applock_title, R.string.renlatec_paywall_premium_applock_desc, R.drawable.ic_renlatec_paywall_applock));
        premiumContainer.addView(initPremiumFeatureView(R.string.renlatec_paywall_premium_social_permissions_title, R.string.renlatec_paywall_premium_social_permissions_desc, R.drawable.ic_renlatec_paywall_permissions));

        // Legal text is set last, after the products and features are in place.
        setupLegalText();
    }
}
