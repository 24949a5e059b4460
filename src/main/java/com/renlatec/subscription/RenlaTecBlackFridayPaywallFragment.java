/*
 * Builds a full-screen promotional paywall dialog whose title depends on a promotion chosen by the
 * caller. create stores the promotion's enum name in the fragment arguments, and onCreateDialog
 * turns it back into the enum, inflates the layout and keeps the root, paywall and progress views
 * in inherited fields. showProgress and showPaywall switch visibility between those two views.
 * showPaywall also fills the sticker, the highlighted title, both trial banners and the product
 * list, so onCreateDialog must have run first.
 */
package com.renlatec.subscription;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlatec.R;
import com.renlatec.common.locale.manager.RenlaTecLocaleManager;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.subscription.network.responses.PaywallPromotionTypes;
import com.renlatec.common.ui.util.DialogUtils;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.StringUtils;
import com.renlatec.subscription.old.RenlaTecOldBasePaywallFragment;

import java.util.List;

public class RenlaTecBlackFridayPaywallFragment extends RenlaTecOldBasePaywallFragment {

    private static final String TAG = "RenlaTecBlackFridayPaywallFragment";

    /**
     * Config key passed to getPaywallConfig to pick the product set; the Holidays paywall uses the
     * same key, so both offer the same products.
     */
    private static final String PAYWALL_TYPE = "50PercentDiscount2020Paywall";

    /**
     * Day count formatted into both the large and the small trial banner titles.
     */
    private static final int TRIAL_BANNER_DAYS = 6;

    /**
     * Bundle key under which create stores the promotion's enum name for onCreateDialog to read.
     */
    private static final String ARG_PROMOTION_NAME = "ARG_PROMOTION_NAME";

    /**
     * Null until onCreateDialog restores it from the arguments; showPaywall switches on it.
     */
    private PaywallPromotionTypes promotionName;

    /**
     * Use this factory rather than the bare constructor: without ARG_PROMOTION_NAME,
     * onCreateDialog gets no string to pass to valueOf and fails with an exception. The constant's
     * name is stored, so BLACK_FRIDAY is saved as "BLACK_FRIDAY" and valueOf maps it back to the
     * same constant.
     */
    public static RenlaTecBlackFridayPaywallFragment create(PaywallPromotionTypes promotionName) {
        RenlaTecBlackFridayPaywallFragment paywallFragment = new RenlaTecBlackFridayPaywallFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROMOTION_NAME, promotionName.name());
        paywallFragment.setArguments(args);
        return paywallFragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getLightThemedLayoutInflater();
        // Read from the arguments Bundle because that is where a fragment's creation parameters
        // survive when Android re-creates it through the no-argument constructor.
        promotionName = PaywallPromotionTypes.valueOf(getArguments().getString(ARG_PROMOTION_NAME));
        // Inflated with a null parent because the view becomes the dialog's content inside
        // setupFullScreenDialog.
        mRoot = inflater.inflate(R.layout.renlatec_paywall_blackfriday2020_layout, null);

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

        setPaywallSticker(mRoot, getString(R.string.renlatec_paywall_black_friday_sticker), getString(R.string.renlatec_paywall_black_friday_sticker_resize_string));

        SpannableString titleString = null;
        // BLACK_FRIDAY gets a title with one pink highlight, while CYBER_MONDAY gets a pink
        // highlight on one substring set and then a blue highlight on a second set. Any other
        // promotion throws IllegalArgumentException, so a new promotion constant needs its own
        // case here before this paywall can show it.
        switch (promotionName) {
            case BLACK_FRIDAY:
                titleString = StringUtils.getHighlightedStringSpan(
                        getContext(),
                        R.color.app_paywall_pink,
                        getString(R.string.renlatec_paywall_black_friday_title),
                        getString(R.string.renlatec_paywall_black_friday_title_highlighted_strings));
                break;
            case CYBER_MONDAY:
                titleString = StringUtils.getHighlightedStringSpan(getContext(),
                        R.color.app_paywall_pink,
                    getString(R.string.renlatec_paywall_cyber_monday_title),
                    getString(R.string.renlatec_paywall_cyber_monday_title_highlighted_strings_cyber));
                // Any return value is ignored, so the blue highlight reaches the screen only
                // through changes this call makes to titleString itself.
                StringUtils.updateHighlightedStringSpan(getContext(),
                        titleString,
                        R.color.renlatec_blue_4,
                        getString(R.string.renlatec_paywall_cyber_monday_title),
                        getString(R.string.renlatec_paywall_cyber_monday_title_highlighted_strings_monday));
                break;
            default:
                throw new IllegalArgumentException();
        }
        TextView title = mRoot.findViewById(R.id.paywallTitle);
        title.setText(titleString);

        TextView bannerTitle = mRoot.findViewById(R.id.tvBannerTitle);
        // The same text goes into both banners; with TRIAL_BANNER_DAYS set to 6, the format
        // argument is 6 in each.
        bannerTitle.setText(getString(R.string.renlatec_paywall_trial_banner_title, TRIAL_BANNER_DAYS));

        TextView smallBannerTitle = mRoot.findViewById(R.id.tvSmallBannerTitle);
        smallBannerTitle.setText(getString(R.string.renlatec_paywall_trial_banner_title, TRIAL_BANNER_DAYS));

        // In right-to-left layouts, the title and the small banner are passed to rotatesTextView
        // along with their current rotation; the large banner title is left as it is.
        if (RenlaTecLocaleManager.getInstance().isLayoutDirectionRTL()) {
            RenlaTecUiUtils.rotatesTextView(title, title.getRotation(), true);
            RenlaTecUiUtils.rotatesTextView(smallBannerTitle, smallBannerTitle.getRotation(), true);
        }

        loadPremiumPlans(mRoot, R.drawable.ic_renlatec_paywall_v);

        // Products come from the config selected by PAYWALL_TYPE and are passed, together with the
        // root view and true, to the shared setup.
        List<InAppProduct> products = getAvailablePaywallProducts(getPaywallConfig(PAYWALL_TYPE));

        oldPaywallCommonSetup(mRoot, products, true);
    }
}
