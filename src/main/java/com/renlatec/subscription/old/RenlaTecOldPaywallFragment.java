/*
 * A full-screen dialog for the default paywall. Once products load, it sets the title direction, a
 * trial banner and sticker, and the premium plan rows, then builds the tap-to-buy product list
 * from the "defaultPaywall" products.
 */
package com.renlatec.subscription.old;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlatec.R;
import com.renlatec.common.locale.manager.RenlaTecLocaleManager;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.ui.util.DialogUtils;
import com.renlatec.common.util.RenlaTecUiUtils;

import java.util.List;

public class RenlaTecOldPaywallFragment extends RenlaTecOldBasePaywallFragment {

    private static final String PAYWALL_TYPE = "defaultPaywall";

    private static final String TAG = RenlaTecOldPaywallFragment.class.getSimpleName();

    /**
     * The day count shown in the banner title; it is a constant, not read from any product.
     */
    private static final int TRIAL_BANNER_DAYS = 7;


    /**
     * Inflates the layout and assigns the fields that showProgress and showPaywall toggle, so the
     * dialog must be created before either is called.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getLightThemedLayoutInflater();

        mRoot = inflater.inflate(R.layout.renlatec_old_paywall_layout, null);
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

        TextView paywallTitle = mRoot.findViewById(R.id.paywallTitle);
        // In right-to-left locales the title is passed to rotatesTextView with its current
        // rotation, so it displays correctly in that direction.
        if (RenlaTecLocaleManager.getInstance().isLayoutDirectionRTL()) {
            RenlaTecUiUtils.rotatesTextView(paywallTitle, paywallTitle.getRotation(), true);
        }

        TextView tvBannerTitle = mRoot.findViewById(R.id.tvBannerTitle);
        tvBannerTitle.setText(getString(R.string.renlatec_paywall_trial_banner_title, TRIAL_BANNER_DAYS));

        setPaywallSticker(mRoot, getString(R.string.renlatec_paywall_premium_plan_trial_sticker),
                getString(R.string.renlatec_paywall_premium_plan_trial_sticker_resize_string));
        loadPremiumPlans(mRoot, R.drawable.ic_renlatec_paywall_v);
        List<InAppProduct> availableProducts = getAvailablePaywallProducts(getPaywallConfig(PAYWALL_TYPE));

        // Passing false selects the boolean overload, which builds the tap-to-buy list without the
        // first-year description on rows.
        oldPaywallCommonSetup(mRoot, availableProducts, false);
    }
}
