/*
 * Shows a full-screen holiday paywall that follows the same flow as the Black Friday one, but with
 * a fixed title. onCreateDialog inflates the layout and stores the root, paywall and progress
 * views, and showProgress and showPaywall switch visibility between the last two. showPaywall
 * fills in the sticker, title and trial banners, applies holiday-specific colours and images, then
 * loads the products and runs the shared setup.
 */
package com.renlatec.subscription;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatec.R;
import com.renlatec.common.locale.manager.RenlaTecLocaleManager;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.ui.util.DialogUtils;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.subscription.old.RenlaTecOldBasePaywallFragment;

import java.util.List;

public class RenlaTecHolidaysPaywallFragment extends RenlaTecOldBasePaywallFragment {

    private static final String TAG = "RenlaTecHolidaysPaywallFragment";

    /**
     * Same config key as the Black Friday paywall, so this paywall lists the same products.
     */
    private static final String PAYWALL_TYPE = "50PercentDiscount2020Paywall";
    private static final int TRIAL_BANNER_DAYS = 6;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getLightThemedLayoutInflater();
        mRoot = inflater.inflate(R.layout.renlatec_paywall_holidays2020_layout, null);

        mPaywall = mRoot.findViewById(R.id.layout_paywall);
        mProgress = mRoot.findViewById(R.id.progress_bar);

        return DialogUtils.setupFullScreenDialog(getActivity(), mRoot);
    }

    protected void showProgress() {
        mPaywall.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    protected void showPaywall() {
        mPaywall.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);

        // Reuses the Black Friday sticker strings, so both paywalls show the same sticker text.
        setPaywallSticker(mRoot, getString(R.string.renlatec_paywall_black_friday_sticker), getString(R.string.renlatec_paywall_black_friday_sticker_resize_string));

        TextView title = mRoot.findViewById(R.id.paywallTitle);
        title.setText(R.string.renlatec_paywall_holidays_title);

        TextView bannerTitle = mRoot.findViewById(R.id.tvBannerTitle);
        bannerTitle.setText(getString(R.string.renlatec_paywall_trial_banner_title, TRIAL_BANNER_DAYS));

        // Only the large banner is recoloured green; the small banner keeps the colour set in the
        // layout.
        bannerTitle.setTextColor(getResources().getColor(R.color.app_paywall_green));

        TextView smallBannerTitle = mRoot.findViewById(R.id.tvSmallBannerTitle);
        smallBannerTitle.setText(getString(R.string.renlatec_paywall_trial_banner_title, TRIAL_BANNER_DAYS));

        // In right-to-left layouts, the title and the small banner are rotated starting from their
        // current rotation, while the green large banner is left as it is.
        if (RenlaTecLocaleManager.getInstance().isLayoutDirectionRTL()) {
            RenlaTecUiUtils.rotatesTextView(title, title.getRotation(), true);
            RenlaTecUiUtils.rotatesTextView(smallBannerTitle, smallBannerTitle.getRotation(), true);
        }

        // Same call the Black Friday paywall makes, but passes a holiday-specific drawable.
        loadPremiumPlans(mRoot, R.drawable.ic_renlatec_paywall_holidays_v);

        ((ImageView)mRoot.findViewById(R.id.logo)).setImageResource(R.drawable.ic_renlatec_paywall_santa_hat);

        List<InAppProduct> products = getAvailablePaywallProducts(getPaywallConfig(PAYWALL_TYPE));

        // The third argument is true, as in the Black Friday paywall.
        oldPaywallCommonSetup(mRoot, products, true);
    }
}
