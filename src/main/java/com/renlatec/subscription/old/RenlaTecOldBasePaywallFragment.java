/*
 * Builds the shared UI for the older paywall dialogs: product lists, premium-plan rows, a sticker
 * and per-product frames, all priced through the GooglePlaySubscriptionProvider singleton.
 * Subclasses call one of the two oldPaywallCommonSetup overloads from showPaywall. The boolean
 * overload shows a list where tapping a row buys that product. The InAppProduct overload shows a
 * radio list plus a purchase button, and fills a container with feature rows. Each item-building
 * helper walks the product list in order, so adapter positions index straight back into the same
 * list. The only instance state is productLayout, which initProductView overwrites on every call.
 */
package com.renlatec.subscription.old;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.R;
import com.renlatec.common.subscription.google.GooglePlaySubscriptionProvider;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.subscription.ui.RenlaTecBasePaywallFragment;
import com.renlatec.common.subscription.utils.PeriodInfo;
import com.renlatec.common.ui.adapters.RenlaTecOldPaywallProductAdapter;
import com.renlatec.common.ui.adapters.RenlaTecOldPaywallProductRadioAdapter;
import com.renlatec.common.util.StringUtils;
import com.renlatec.myapplock.model.ApplockPaidFeatureParams;
import com.renlatec.myvault.models.VaultPaidFeatureParams;

import java.util.ArrayList;
import java.util.List;

public abstract class RenlaTecOldBasePaywallFragment extends RenlaTecBasePaywallFragment {

    private static final int PLAN_DESCRIPTION_HIGHLIGHTED_STRINGS_COLOR = R.color.renlatec_red;

    private static final float STICKER_TEXT_PROPORTION = 1.5f;

    private static final String TAG = RenlaTecOldBasePaywallFragment.class.getSimpleName();
    /**
     * Holds the frame from the most recent initProductView call; each call replaces it, so it
     * refers to only one product at a time.
     */
    private View productLayout;

    /**
     * Sets up the tap-to-buy variant. The row index passed to the click callback is used directly
     * on availableProducts, which works because initProductList builds one item per product in the
     * same order.
     */
    protected void oldPaywallCommonSetup(View root, List<InAppProduct> availableProducts, boolean trial) {
        setupXButton();
        List<RenlaTecOldPaywallProductAdapter.Item> products = initProductList(availableProducts, trial);
        RecyclerView rvProducts = root.findViewById(R.id.rvProducts);
        rvProducts.setLayoutManager(new LinearLayoutManager(getContext()));
        RenlaTecOldPaywallProductAdapter productAdapter = new RenlaTecOldPaywallProductAdapter(products,
                (pos) -> {
                    InAppProduct product = availableProducts.get(pos);
                    InAppProduct activeProduct = GooglePlaySubscriptionProvider.instance().getActiveProduct();
                    // Compares by reference, so the toast appears only when this is the very
                    // instance the provider reports as active; any other product goes to
                    // purchaseSubscription.
                    if (product == activeProduct) {
                        Toast.makeText(getContext(), R.string.renlatec_change_plan_currently_active_plan, Toast.LENGTH_SHORT).show();
                    } else {
                        purchaseSubscription(product);
                    }
                });
        // The first row is marked as primary, so the list should be ordered with the product to
        // promote at position 0.
        productAdapter.setPrimaryItemIndex(0);
        rvProducts.setAdapter(productAdapter);

        View btnRedeemCode = root.findViewById(R.id.btnRedeemCode);
        // The redeem button is optional in the layout; it is wired only when the inflated view
        // contains it.
        if (btnRedeemCode != null) {
            btnRedeemCode.setOnClickListener(v -> showRedeemCode());
        }

        setupLegalText();
    }

    /**
     * Maps each product to one adapter item in list order; an empty list yields an empty list.
     */
    protected List<RenlaTecOldPaywallProductAdapter.Item> initProductList(List<InAppProduct> products, boolean trial) {
        List<RenlaTecOldPaywallProductAdapter.Item> items = new ArrayList<>();
        for (InAppProduct product : products) {
            RenlaTecOldPaywallProductAdapter.Item freeTrialItem = initProductItem(product, trial);
            items.add(freeTrialItem);
        }
        return items;
    }

    /**
     * Builds a row title as plan title, a space, the price, then the currency symbol with no
     * space. For example, "Yearly", "29.99" and "$" give "Yearly 29.99$". When trial is set, the
     * fixed first-year description is added; otherwise desc stays unset.
     */
    protected RenlaTecOldPaywallProductAdapter.Item initProductItem(InAppProduct product, boolean trial) {
        RenlaTecOldPaywallProductAdapter.Item freeTrialItem = new RenlaTecOldPaywallProductAdapter.Item();
        String productTitle = product.getPaywallPlanTitle().loadString(getContext()).toString();
        boolean isPerMonth = false;
        // Passes the product's own intro-price flag, so a product with an introductory offer shows
        // that price rather than the regular one. The last argument is false, per isPerMonth.
        String productPriceMonthly = GooglePlaySubscriptionProvider.instance().getDisplayPriceForProduct(product, product.hasIntroPrice(), false, isPerMonth);
        String currencySymbol = GooglePlaySubscriptionProvider.instance().getCurrencySymbolForProduct(product);
        freeTrialItem.setTitle(productTitle + " " + productPriceMonthly + currencySymbol);
        if (trial) {
            freeTrialItem.setDesc(getString(R.string.renlatec_paywall_product_desc_for_the_first_year));
        }
        return freeTrialItem;
    }

    /**
     * Fills six fixed plan views with a title, a description and the same sticker image. Each
     * description is turned into a span by StringUtils.getHighlightedStringSpan with the red
     * colour resource, using each plan's own highlight strings.
     */
    protected void loadPremiumPlans(View root, int stickerImageId) {
        View browserPlan = root.findViewById(R.id.browserPlan);
        SpannableString descBrowser = StringUtils.getHighlightedStringSpan(getContext(),
                PLAN_DESCRIPTION_HIGHLIGHTED_STRINGS_COLOR,
                getString(R.string.renlatec_paywall_premium_feature_browser_plan), null);
        loadPlan(browserPlan, getString(R.string.renlatec_paywall_premium_feature_browser),
                descBrowser, stickerImageId);

        View cleanupSocialPermissionsPlan = root.findViewById(R.id.cleanupSocialPermissionsPlan);
        SpannableString descSocialPermissions = StringUtils.getHighlightedStringSpan(getContext(),
                PLAN_DESCRIPTION_HIGHLIGHTED_STRINGS_COLOR,
                getString(R.string.renlatec_paywall_premium_feature_social_permissions_plan),
                getString(R.string.renlatec_paywall_premium_feature_social_permissions_highlighted_strings));
        loadPlan(cleanupSocialPermissionsPlan, getString(R.string.renlatec_paywall_premium_feature_social_permissions),
                descSocialPermissions, stickerImageId);

        View applockPlan = root.findViewById(R.id.applockPlan);
        // The applock limit is formatted as a plain decimal with "%d" and inserted into its plan
        // text before highlighting. The two vault plans below do the same with the photo and
        // contact limits.
        String applocLimited = getString(R.string.renlatec_paywall_premium_feature_applock_plan,
                String.format("%d", ApplockPaidFeatureParams.getMaxApps()));
        SpannableString descAppLimited = StringUtils.getHighlightedStringSpan(getContext(),
                PLAN_DESCRIPTION_HIGHLIGHTED_STRINGS_COLOR, applocLimited,
                getString(R.string.renlatec_paywall_premium_feature_limited_highlighted_strings));
        loadPlan(applockPlan, getString(R.string.renlatec_paywall_premium_feature_Applock),
                descAppLimited, stickerImageId);

        View vpnPlan = root.findViewById(R.id.vpnPlan);
        SpannableString descVpn = StringUtils.getHighlightedStringSpan(getContext(),
                PLAN_DESCRIPTION_HIGHLIGHTED_STRINGS_COLOR,
                getString(R.string.renlatec_paywall_premium_feature_vpn_plan),
                getString(R.string.renlatec_paywall_premium_feature_vpn_highlighted_strings));
        loadPlan(vpnPlan, getString(R.string.renlatec_paywall_premium_feature_vpn),
                descVpn, stickerImageId);

        View vaultImagesPlan = root.findViewById(R.id.hidePhotosPlan);
        String hidePhotosLimited = getString(R.string.renlatec_paywall_premium_feature_limited_plan,
                String.format("%d", VaultPaidFeatureParams.getMaxPhotos()));
        SpannableString descHideImages = StringUtils.getHighlightedStringSpan(getContext(),
                PLAN_DESCRIPTION_HIGHLIGHTED_STRINGS_COLOR, hidePhotosLimited,
                getString(R.string.renlatec_paywall_premium_feature_limited_highlighted_strings));
        loadPlan(vaultImagesPlan, getString(R.string.renlatec_paywall_premium_feature_hide_photos),
                descHideImages, stickerImageId);

        View vaultContactsPlan = root.findViewById(R.id.hideContactsFilesNotesPlan);
        String hidePhotosContactsLimited = getString(R.string.renlatec_paywall_premium_feature_limited_plan,
                String.format("%d", VaultPaidFeatureParams.getMaxContacts()));
        SpannableString descHideContacts= StringUtils.getHighlightedStringSpan(getContext(),
                PLAN_DESCRIPTION_HIGHLIGHTED_STRINGS_COLOR, hidePhotosContactsLimited,
                getString(R.string.renlatec_paywall_premium_feature_limited_highlighted_strings));
        loadPlan(vaultContactsPlan, getString(R.string.renlatec_paywall_premium_feature_vault),
                descHideContacts, stickerImageId);
    }

    /**
     * Overwrites only what it is given. An empty title or description, or a sticker id of 0,
     * leaves that child as the layout defines it. Missing child views inside the plan are skipped.
     */
    private void loadPlan(View plan, String title, SpannableString description, int stickerImageId) {
        if (!TextUtils.isEmpty(title)) {
            TextView planTitle = plan.findViewById(R.id.planTitle);
            if (planTitle != null) {
                planTitle.setText(title);
            }
        }

        if (!TextUtils.isEmpty(description)) {
            TextView planDesc = plan.findViewById(R.id.planDesc);
            if (planDesc != null) {
                planDesc.setText(description);
            }
        }

        if (stickerImageId != 0) {
            ImageView premiumImg = plan.findViewById(R.id.premiumImg);
            if (premiumImg != null) {
                premiumImg.setImageResource(stickerImageId);
            }
        }
    }

    /**
     * Enlarges the part of stickerText matched by resizeString by STICKER_TEXT_PROPORTION (1.5x)
     * and puts the span in the root's R.id.text view. A null root makes it do nothing.
     */
    protected void setPaywallSticker(View root, String stickerText, String resizeString) {
        if (root != null) {
            SpannableString sticker = StringUtils.resizeTextSpan(stickerText, resizeString, STICKER_TEXT_PROPORTION);
            TextView stickerTextView = root.findViewById(R.id.text);
            if (stickerText != null) {
                stickerTextView.setText(sticker);
            }
        }
    }

    /**
     * Sets up the radio variant. Selecting a row does nothing by itself. The choice is read from
     * the adapter only when the purchase button is clicked.
     */
    protected void oldPaywallCommonSetup(View root, List<InAppProduct> products, InAppProduct currentActiveProduct) {
        setupXButton();
        List<RenlaTecOldPaywallProductRadioAdapter.Item> productList = initProductRadioList(products, currentActiveProduct);
        RecyclerView rvProducts = root.findViewById(R.id.rvProducts);
        rvProducts.setLayoutManager(new LinearLayoutManager(getContext()));
        RenlaTecOldPaywallProductRadioAdapter productAdapter = new RenlaTecOldPaywallProductRadioAdapter(productList,
                (pos) -> {
                });
        // Preselects the first row, so clicking purchase without touching the list buys
        // products.get(0).
        productAdapter.setCurrentSelection(0);
        rvProducts.setAdapter(productAdapter);

        Button btnPurchase = root.findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's selection index maps straight into products, because
                // initProductRadioList built the items from that list in order.
                InAppProduct product = products.get(productAdapter.getCurrentSelection());
                InAppProduct activeProduct = GooglePlaySubscriptionProvider.instance().getActiveProduct();
                if (product == activeProduct) {
                    Toast.makeText(getContext(), R.string.renlatec_change_plan_currently_active_plan, Toast.LENGTH_SHORT).show();
                } else {
                    purchaseSubscription(product);
                }
            }
        });

        View btnRedeemCode = root.findViewById(R.id.btnRedeemCode);
        if (btnRedeemCode != null) {
            btnRedeemCode.setOnClickListener(v -> showRedeemCode());
        }

        LinearLayout premiumProductContainer = root.findViewById(R.id.premiumProductContainer);
        if (premiumProductContainer != null) {
            // Clears the container before adding rows, so calling this setup again does not stack
            // duplicate feature rows.
            premiumProductContainer.removeAllViews();
            // Adds three rows in a fixed order: VPN, applock, then social permissions. The
            // vaultPlanView variable holds the applock row.
            View vpnPlanView = initPremiumFeatureView(R.string.renlatec_paywall_premium_vpn_title,
                    R.string.renlatec_paywall_premium_vpn_desc, R.drawable.ic_renlatec_paywall_vpn);
            premiumProductContainer.addView(vpnPlanView);
            View vaultPlanView = initPremiumFeatureView(R.string.renlatec_paywall_premium_applock_title,
                    R.string.renlatec_paywall_premium_applock_desc, R.drawable.ic_renlatec_paywall_applock);
            premiumProductContainer.addView(vaultPlanView);
            View planSocialPermission = initPremiumFeatureView(R.string.renlatec_paywall_premium_social_permissions_title,
                    R.string.renlatec_paywall_premium_social_permissions_desc, R.drawable.ic_renlatec_paywall_permissions);
            premiumProductContainer.addView(planSocialPermission);
        }

        setupLegalText();
    }

    /**
     * Inflates one feature row from resource ids. Because no parent is given to inflate, any
     * layout_* attributes on the row's root are not applied, and the container's addView supplies
     * default layout params.
     */
    protected View initPremiumFeatureView(int title, int desc, int imageId) {
        View planView = LayoutInflater.from(getContext()).inflate(R.layout.renlatec_paywall_premium_feature, null);
        TextView featureTitle = planView.findViewById(R.id.featureTitle);
        TextView featureDesc = planView.findViewById(R.id.featureDesc);
        ImageView featureImg = planView.findViewById(R.id.featureImg);
        featureTitle.setText(title);
        featureDesc.setText(desc);
        featureImg.setImageResource(imageId);
        return planView;
    }

    /**
     * Builds a product card showing the full price, a per-month price for plans longer than a
     * month, and trial lines for trial products. Its button buys the product directly.
     */
    protected View initProductView(InAppProduct product) {
        productLayout = LayoutInflater.from(getContext()).inflate(R.layout.renlatec_old_paywall_product_frame, null);
        PeriodInfo info = product.getSubscriptionPeriodInfo();
        TextView productTitle = productLayout.findViewById(R.id.productTitle);
        product.getPaywallPlanTitle().applyTo(productTitle);

        TextView mostValable = productLayout.findViewById(R.id.mostValuable);
        if (product.isMostValuable()) {
            mostValable.setVisibility(View.VISIBLE);
        } else {
            mostValable.setVisibility(View.GONE);
        }
        String rawPrice = GooglePlaySubscriptionProvider.instance().getPriceForProduct(product, false);

        TextView productPrice= productLayout.findViewById(R.id.productPrice);
        productPrice.setText(rawPrice);

        // Only an exact one-month period counts as monthly. A 3-month or yearly plan gets the
        // per-month line. A monthly plan leaves productMonthlyPrice as the layout defines it.
        boolean isMonthly = (info.quantifierType == PeriodInfo.QuantifierType.MONTH && info.numOfQuantifiers == 1);
        if (!isMonthly) {
            String productPriceMonthly = GooglePlaySubscriptionProvider.instance().getDisplayPriceForProduct(product, false, true, true);
            TextView productMonthlyPrice = productLayout.findViewById(R.id.productMonthlyPrice);
            productMonthlyPrice.setText(getString(R.string.renlatec_paywall_product_desc, productPriceMonthly));
        }
        LinearLayout freeTrailContainer = productLayout.findViewById(R.id.freeTrailContainer);
        // The trial container and the trial-monthly line are shown only for trial products. Their
        // texts are set either way, so they stay correct if visibility is changed later.
        freeTrailContainer.setVisibility(product.isTrialProduct() ? View.VISIBLE : View.GONE);
        TextView freeTrail = productLayout.findViewById(R.id.freeTrail);
        freeTrail.setText(getString(R.string.renlatec_paywall_trial_days, product.getTrialDays()));
        TextView freeTrailMonthly = productLayout.findViewById(R.id.freeTrailMonthly);
        freeTrailMonthly.setVisibility(product.isTrialProduct() ? View.VISIBLE : View.GONE);
        // Combines the regular price (intro price not used) with the product's period suffix in
        // the "try free" line.
        freeTrailMonthly.setText(getString(R.string.renlatec_paywall_try_free_desc, rawPrice, product.getPriceSuffixString().loadString(getContext())));

        TextView btnProductSubscribe = productLayout.findViewById(R.id.purchaseButton);
        btnProductSubscribe.setOnClickListener(v -> purchaseSubscription(product));
        return productLayout;
    }

    /**
     * Builds the introductory-price card. Both the full and per-month prices are requested with
     * the intro flag set, and the trial container is always hidden.
     */
    protected View initProductViewIntroductory(InAppProduct product) {
        View introductoryLayout = LayoutInflater.from(getContext()).inflate(R.layout.renlatec_paywall_product_introductory, null);
        String productPriceMonthly = GooglePlaySubscriptionProvider.instance().getDisplayPriceForProduct(product, true, true, true);
        String rawPrice = GooglePlaySubscriptionProvider.instance().getPriceForProduct(product, true);
        TextView productTitle = introductoryLayout.findViewById(R.id.productTitle);
        product.getPaywallPlanTitle().applyTo(productTitle);

        TextView mostValable = introductoryLayout.findViewById(R.id.mostValuable);
        if (product.isMostValuable()) {
            mostValable.setVisibility(View.VISIBLE);
        } else {
            mostValable.setVisibility(View.GONE);
        }
        TextView productPrice= introductoryLayout.findViewById(R.id.productPrice);
        productPrice.setText(rawPrice);

        TextView productMonthlyPrice = introductoryLayout.findViewById(R.id.productMonthlyPrice);
        // The first-year text is always shown. The most-valuable product gets its per-month line
        // first, followed by a newline.
        productMonthlyPrice.setText((product.isMostValuable()? getString(R.string.renlatec_paywall_product_desc, productPriceMonthly) + "\n" : "") + getString(R.string.renlatec_paywall_product_desc_for_the_first_year));

        LinearLayout freeTrailContainer = introductoryLayout.findViewById(R.id.freeTrailContainer);
        freeTrailContainer.setVisibility(View.GONE);

        LinearLayout btnProductSubscribe = introductoryLayout.findViewById(R.id.purchaseButton);
        btnProductSubscribe.setOnClickListener(v -> purchaseSubscription(product));

        TextView startButtonTitle = introductoryLayout.findViewById(R.id.purchaseButtonTitle);
        startButtonTitle.setText(R.string.paywall_start_lowercase);

        // Widens the purchase button's side margins for the most-valuable card. The cast needs the
        // button's parent to give it margin-type layout params.
        if (product.isMostValuable()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btnProductSubscribe.getLayoutParams();
            int margins = getResources().getDimensionPixelSize(R.dimen.renlatec_scalable_size_52dp);
            params.rightMargin = params.leftMargin = margins;
            btnProductSubscribe.setLayoutParams(params);
        }
        return introductoryLayout;
    }

    /**
     * Maps products to radio items in list order, passing the same active product to each item so
     * savings are computed against it.
     */
    protected List<RenlaTecOldPaywallProductRadioAdapter.Item> initProductRadioList(List<InAppProduct> products, InAppProduct currentActiveProduct) {
        List<RenlaTecOldPaywallProductRadioAdapter.Item> items = new ArrayList<>();
        for (InAppProduct product : products) {
            RenlaTecOldPaywallProductRadioAdapter.Item freeTrialItem = initProductRadioItem(product, currentActiveProduct);
            items.add(freeTrialItem);
        }
        return items;
    }

    /**
     * Builds the description from parts. It starts empty, adds the saving text plus a trailing
     * space when the discount is nonzero, then adds the first-year text when there is an intro
     * price. For example, with a discount of 20 and an intro price, desc is the saving text, a
     * space, then the first-year text. The price amount and currency symbol are stored separately
     * for the adapter to place.
     */
    protected RenlaTecOldPaywallProductRadioAdapter.Item initProductRadioItem(InAppProduct product, InAppProduct currentActiveProduct) {
        RenlaTecOldPaywallProductRadioAdapter.Item freeTrialItem = new RenlaTecOldPaywallProductRadioAdapter.Item();
        String productTitle = product.getPaywallPlanTitle().loadString(getContext()).toString();
        freeTrialItem.title = productTitle;
        freeTrialItem.desc = "";
        int discount = GooglePlaySubscriptionProvider.instance().getSavingPercentForProduct(product, currentActiveProduct, false);
        String productPriceMonthly = GooglePlaySubscriptionProvider.instance().getDisplayPriceForProduct(product, product.hasIntroPrice(), true, true);
        if (discount != 0) {
            freeTrialItem.desc = freeTrialItem.desc + getString(R.string.renlatec_paywall_product_desc_saving, productPriceMonthly, discount) + " ";
        }
        if (product.hasIntroPrice()) {
            freeTrialItem.desc = freeTrialItem.desc + getString(R.string.renlatec_paywall_product_desc_for_the_first_year);
        }
        freeTrialItem.priceAmount = GooglePlaySubscriptionProvider.instance().getDisplayPriceForProduct(product, product.hasIntroPrice(), false, false);
        freeTrialItem.priceCurrency = GooglePlaySubscriptionProvider.instance().getCurrencySymbolForProduct(product);
        return freeTrialItem;
    }

}
