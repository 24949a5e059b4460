/*
 * Shows a full-screen Ramadan paywall. onCreateDialog inflates the layout and stores the root,
 * paywall and progress views, and showProgress and showPaywall switch visibility between the last
 * two. showPaywall fills a single trial banner and its image, then passes the configured products
 * to the shared setup.
 */
package com.renlatec.subscription;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatec.R;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.ui.util.DialogUtils;
import com.renlatec.subscription.old.RenlaTecOldBasePaywallFragment;

import java.util.List;

public class RenlaTecRamadan2020PaywallFragment extends RenlaTecOldBasePaywallFragment {

    private static final String TAG = "RenlaTecRamadanPaywallDialogFragment";
    private static final String PAYWALL_TYPE = "ramadan2020Paywall";

    /**
     * Day count formatted into the trial banner title.
     */
    private static final int TRIAL_BANNER_DAYS = 6;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getLightThemedLayoutInflater();
        mRoot = inflater.inflate(R.layout.renlatec_ramadan_2020_paywall_layout, null);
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

        // Unlike the other seasonal paywalls, this one fills only the large banner; it sets no
        // small banner, sticker or right-to-left rotation.
        TextView bannerTitle = mRoot.findViewById(R.id.tvBannerTitle);
        bannerTitle.setText(getString(R.string.renlatec_paywall_trial_banner_title, TRIAL_BANNER_DAYS));

        ((ImageView)mRoot.findViewById(R.id.ivBanner)).setImageResource(R.drawable.paywall_trial_banner_shadowed);

        List<InAppProduct> products = getAvailablePaywallProducts(getPaywallConfig(PAYWALL_TYPE));

        // The third argument is null here, whereas the Black Friday and Holidays paywalls pass
        // true.
        oldPaywallCommonSetup(mRoot, products, null);
    }
}
