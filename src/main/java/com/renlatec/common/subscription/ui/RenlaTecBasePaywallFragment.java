/*
 * Abstract base for a full-screen subscription paywall dialog. newPaywallCommonSetup inflates the
 * given layout and wires the shared controls, logs a paywall-open event, and returns the dialog.
 * It must run first, because mRoot, mBtnPurchase and the progress and paywall views are assigned
 * there. initNewPaywallPlansUi then turns a PaywallConfig into one tab per subscription plan,
 * matching configured plans with Google Play products by plan id. Checking a tab swaps the
 * animation, feature list and product list. Picking a product stores it in
 * mCurrentSelectedProduct, which the purchase button passes to purchaseSubscription, and updates
 * the explanation text.
 */
package com.renlatec.common.subscription.ui;

import android.app.Dialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.android.billingclient.api.BillingFlowParams;
import com.renlatec.common.R;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.analytics.util.AnalyticsConstants;
import com.renlatec.common.config.DynamicStrings;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.subscription.google.GooglePlaySubscriptionProvider;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionSetup;
import com.renlatec.common.subscription.model.PaywallConfig;
import com.renlatec.common.subscription.model.PaywallFeatureUI;
import com.renlatec.common.subscription.model.PaywallPlanUI;
import com.renlatec.common.subscription.model.SubscriptionPlan;
import com.renlatec.common.ui.adapters.BaseRadioAdapter;
import com.renlatec.common.ui.adapters.RenlaTecPaywallProductRadioAdapter;
import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.common.ui.util.DialogUtils;
import com.renlatec.common.ui.views.RenlaTecPaywallTabPanel;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RenlaTecBasePaywallFragment extends BasePaywallDialogFragment {

    private static final String COMPARE_PLANS_DIALOG_TAG = "COMPARE_PLANS_DIALOG_TAG";
    private static final String TAG = "RenlaTecBasePaywallFragment";

    protected View mProgress;
    protected View mPaywall;
    protected TextView mBtnPurchase;
    protected View mRoot;
    /**
     * Keyed by the generated view id that is also the tab's radio button id, so the checked-change
     * listener can map checkedId straight back to its plan.
     */
    private Map<Integer, PaywallPlanUI> mPaywallPlans = new HashMap<>();
    /**
     * Set only through onProductSelected; the purchase button reads it at click time, so it
     * reflects whichever product was picked last.
     */
    protected InAppProduct mCurrentSelectedProduct;
    /**
     * True until the first tab check has been handled, so the first tab's animation jumps to its
     * last frame instead of playing; later tab switches play it.
     */
    private Boolean mTabsZeroState;
    protected TextView mTvPurchaseExplanation;

    /**
     * Wraps the fragment's context in R.style.RenlaTecAppTheme, so the inflated paywall takes that
     * theme's attributes whatever theme the host activity uses.
     */
    protected LayoutInflater getLightThemedLayoutInflater() {
        return ThemeUtils.getThemedLayoutInflater(requireContext(), R.style.RenlaTecAppTheme);
    }

    @Override
    protected void showProgress() {
        MPRLog.d(TAG, "showProgress() called");
        mProgress.setVisibility(View.VISIBLE);
        mPaywall.setVisibility(View.GONE);
    }

    @Override
    protected void showPaywall() {
        MPRLog.d(TAG, "showPaywall() called");
        mProgress.setVisibility(View.GONE);
        mPaywall.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: setupTopLevelViews must come first because every later step looks up views
     * under mRoot.
     */
    protected Dialog newPaywallCommonSetup(LayoutInflater themedLayoutInflater, int layoutId) {
        setupTopLevelViews(themedLayoutInflater, layoutId);
        setupXButton();
        setupLegalText();
        setupRedeemCode();
        setupPurchaseButton();
        setupComparePlans();
        reportOpened();

        mTvPurchaseExplanation = mRoot.findViewById(R.id.tvPurchaseBtnExplanation);

        // The inflated root becomes the content of a full-screen dialog rather than being attached
        // to a parent.
        return DialogUtils.setupFullScreenDialog(getActivity(), mRoot);
    }

    protected void reportOpened() {
        AnalyticsManager.getInstance().logEvent(AnalyticsConstants.PAYWALL_OPEN);
    }

    protected void setupTopLevelViews(LayoutInflater themedLayoutInflater, int layoutId) {
        // Inflated with a null parent because the view is handed to the dialog as its content, not
        // added to an existing view group.
        mRoot = themedLayoutInflater.inflate(layoutId, null);
        mProgress = mRoot.findViewById(R.id.progress_bar);
        mPaywall = mRoot.findViewById(R.id.paywall);
    }

    protected void setupComparePlans() {
        View comparePlans = mRoot.findViewById(R.id.comparePlans);
        // The compare-plans control is optional; layouts without it simply get no listener.
        if (comparePlans != null) {
            comparePlans.setOnClickListener(
                    view -> RenlaTecUiUtils.showDialogWithTransition(getActivity(),
                            new RenlaTecComparePlansFragment(), COMPARE_PLANS_DIALOG_TAG));
        }
    }

    protected void setupRedeemCode() {
        View btnRedeemCode = mRoot.findViewById(R.id.btnRedeemCode);
        // The redeem button is wired only when a redeem-code factory has been registered;
        // otherwise it is hidden, and a layout without the button is tolerated in both cases.
        if (RenlaTecSubscriptionGlobalDialogs.redeemCodeFactory != null) {
            if (btnRedeemCode != null) {
                btnRedeemCode.setOnClickListener(view -> showRedeemCode());
            }
        } else if (btnRedeemCode != null) {
            btnRedeemCode.setVisibility(View.GONE);
        }
    }

    protected void setupLegalText() {
        TextView tvLegal = (TextView) mRoot.findViewById(R.id.tvTermsAndConditions);

        String termsAndConditions = getString(R.string.renlatec_paywall_terms_and_conditions);
        String privacyPolicy = getString(R.string.renlatec_paywall_privacy_policy);
        // The format string gets the privacy policy and terms phrases as arguments; each phrase is
        // then found by indexOf so it can be made clickable.
        String allTexts = getString(R.string.renlatec_paywall_legal_text, privacyPolicy, termsAndConditions);

        SpannableString legalText = new SpannableString(allTexts);
        int privacyIndex = allTexts.indexOf(privacyPolicy);
        ClickableSpan privacyTermsSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                RenlaTecSubscriptionSetup.showPrivacyPolicyScreen();
            }
        };

        // The span covers exactly the privacy policy phrase; for example, with the phrase at index
        // 30 and 14 characters long, it spans 30 to 44.
        legalText.setSpan(privacyTermsSpan, privacyIndex, privacyIndex + privacyPolicy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int termsIndex = allTexts.indexOf(termsAndConditions);

        ClickableSpan termsAndConditionsSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                RenlaTecSubscriptionSetup.showTermsAndConditionsScreen();
            }
        };

        legalText.setSpan(termsAndConditionsSpan, termsIndex, termsIndex + termsAndConditions.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed so that taps reach the ClickableSpans; without it the text
        // would show but the links would not respond.
        tvLegal.setMovementMethod(LinkMovementMethod.getInstance());
        tvLegal.setText(legalText, TextView.BufferType.SPANNABLE);

    }

    protected void setupXButton() {
        mRoot.findViewById(R.id.xBtn).setOnClickListener(view -> dismiss());
    }

    protected void setupPurchaseButton() {
        mBtnPurchase = mRoot.findViewById(R.id.purchaseBtn);
        // The lambda reads mCurrentSelectedProduct when clicked, not when it is wired, so it picks
        // up later selections.
        mBtnPurchase.setOnClickListener(view -> purchaseSubscription(mCurrentSelectedProduct));
    }

    protected void initNewPaywallPlansUi(final PaywallConfig paywallConfig) {
        List<PaywallPlanUI> paywallPlans = getPaywallPlanUIParts(paywallConfig);
        // The currently owned subscription, read once and captured by the tab listener, so every
        // tab switch compares against the same snapshot.
        final InAppProduct activeProduct = GooglePlaySubscriptionProvider.instance().getActiveProduct();

        String selectedPlan;
        // An owned subscription overrides the config default, so a subscriber sees the tab for the
        // plan they already hold.
        if (activeProduct != null) {
            selectedPlan = activeProduct.getPlan().getId();
        } else {
            selectedPlan = paywallConfig.getSelectedPlan();
        }

        // Reset before any tab is checked, so the first check made by the loop below counts as the
        // zero state.
        mTabsZeroState = true;

        final RenlaTecPaywallTabPanel paywallTabPanel = mRoot.findViewById(R.id.planTabs);

        final LottieAnimationView lottieAnimationView = mRoot.findViewById(R.id.lottieAnimationView);
        final RecyclerView rvFeatures = mRoot.findViewById(R.id.featureList);
        rvFeatures.setLayoutManager(new LinearLayoutManager(AppContext.get()));

        final RecyclerView rvProducts = mRoot.findViewById(R.id.productList);
        // The product list is optional in the layout; when absent, initPlanProducts still builds
        // its adapter and selection, only nothing is displayed.
        if (rvProducts != null) {
            rvProducts.setLayoutManager(new LinearLayoutManager(AppContext.get()));
        }
        // Installed before the tabs are added, so the programmatic setChecked in the loop below
        // fires it and fills the initial features and products.
        paywallTabPanel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                MPRLog.d(TAG, "onCheckedChanged() called with: group = [" + radioGroup + "], checkedId = [" + checkedId + "]");
                // The lookup succeeds because each plan is put into mPaywallPlans before its radio
                // button is checked.
                PaywallPlanUI paywallPlanUi = mPaywallPlans.get(checkedId);
                if (lottieAnimationView != null) {
                    playLottieAnimation(lottieAnimationView,
                            paywallPlanUi.lottieFileName, mTabsZeroState);
                }
                initPlanFeatures(rvFeatures, paywallPlanUi);
                initPlanProducts(rvProducts, paywallPlanUi, activeProduct);

                mTabsZeroState = false;
            }
        });

        // Tabs appear in the order of the config's plan ids. If no plan id equals selectedPlan, no
        // tab is checked and the listener never runs, so no features or products are shown.
        for (PaywallPlanUI paywallPlanUI : paywallPlans) {
            paywallTabPanel.addTab(paywallPlanUI.tabText, paywallPlanUI.id);
            mPaywallPlans.put(paywallPlanUI.id, paywallPlanUI);

            if (paywallPlanUI.subscriptionPlan.getId().equals(selectedPlan)) {
                RadioButton rb = paywallTabPanel.findViewById(paywallPlanUI.id);
                rb.setChecked(true);
            }
        }
    }

    private void playLottieAnimation(LottieAnimationView lottieAnimationView, String animation, boolean goToEnd) {
        MPRLog.d(TAG, "playLottieAnimation() called with: lottieAnimationView = [" + lottieAnimationView
                + "], animation = [" + animation + "], jumpToEndFrame = [" + goToEnd + "]");

        // Plans other than premium and unlimited have no animation file, and TextUtils.isEmpty
        // covers both null and empty names, so the view keeps whatever it showed before.
        if (TextUtils.isEmpty(animation)) {
            return;
        }

        // The composition is loaded from assets asynchronously; the view is only updated in the
        // success listener, and failures are just printed.
        LottieCompositionFactory.fromAsset(AppContext.get(), animation)
                .addListener(compositionResult -> {
                    lottieAnimationView.setComposition(compositionResult);
                    if (goToEnd) {
                        // Jumps straight to the final frame so the first tab shows its finished
                        // state without animating.
                        lottieAnimationView.setFrame((int) lottieAnimationView.getMaxFrame());
                    } else {
                        lottieAnimationView.playAnimation();
                    }
                })
                .addFailureListener(Throwable::printStackTrace);
    }

    protected void initPlanFeatures(RecyclerView rvFeatures, PaywallPlanUI planUi) {
        rvFeatures.setAdapter(new PaywallFeatureAdapter(planUi.featureList, getFeatureRowLayoutId()));
    }

    protected int getFeatureRowLayoutId() {
        return R.layout.renlatec_new_paywall_feature_row;
    }

    protected void initPlanProducts(final RecyclerView rvProducts, PaywallPlanUI planUi, final InAppProduct activeProduct) {
        // The ProductItem list was built by getPaywallPlanProducts, in the order the products came
        // from the provider.
        List<RenlaTecPaywallProductRadioAdapter.ProductItem> productItems = planUi.productList;

        final RenlaTecPaywallProductRadioAdapter adapter =
                new RenlaTecPaywallProductRadioAdapter(productItems);
        if (rvProducts != null) {
            rvProducts.setAdapter(adapter);
        }
        // The listener is attached before setCurrentSelection below, so the initial selection can
        // go through onProductSelected like a user tap.
        adapter.setListener(new BaseRadioAdapter.RadioListener() {
            @Override
            public void onSelectionChanged(Object selection) {
                onProductSelected((InAppProduct) selection, activeProduct);
            }
        });

        RenlaTecPaywallProductRadioAdapter.ProductItem preSelectedProduct = null;

        for (RenlaTecPaywallProductRadioAdapter.ProductItem productItem : productItems) {
            // getId holds the InAppProduct itself, so this matches the product the user already
            // owns; it stays selected but disabled.
            if (productItem.getId().equals(activeProduct)) {
                preSelectedProduct = productItem;

                // Can't select currently active product
                adapter.setItemEnabled(productItem, false);
            }
        }

        // A user with no subscription gets the last product in the list preselected. An empty list
        // would make get(-1) throw here. A subscriber whose owned product belongs to another plan
        // gets no preselection.
        if (preSelectedProduct == null && activeProduct == null) {
            preSelectedProduct = productItems.get(productItems.size() - 1);
        }

        adapter.setCurrentSelection(preSelectedProduct != null ? (InAppProduct) preSelectedProduct.getId() : null);
    }

    protected void onProductSelected(InAppProduct selectedProduct, InAppProduct activeProduct) {
        MPRLog.d(TAG, "onProductSelected() called with: selectedProduct = [" + selectedProduct + "], activeProduct = [" + activeProduct + "]");

        this.mCurrentSelectedProduct = selectedProduct;

        GooglePlaySubscriptionProvider provider = GooglePlaySubscriptionProvider.instance();

        // Buying the product already owned is blocked by disabling the button; any other choice
        // enables it.
        boolean isSelectedProdActive = mCurrentSelectedProduct.equals(activeProduct);
        mBtnPurchase.setEnabled(!isSelectedProdActive);

        String explanation;
        // The explanation has three cases: no subscription shows the trial text, the owned product
        // shows nothing, and a plan change shows when it takes effect.
        if (activeProduct == null) {
            explanation = getString(R.string.renlatec_paywall_trial_explanation);
        } else if (isSelectedProdActive) {
            explanation = "";
        } else {
            // The provider decides the proration mode for moving from the owned product to the
            // selected one; only DEFERRED means the change waits for the next billing date.
            int updateMode = provider.getProrationModeForSubscriptionChange(mCurrentSelectedProduct, activeProduct);

            if (updateMode == BillingFlowParams.ProrationMode.DEFERRED) {
                explanation = getString(R.string.renlatec_change_plan_explanation_start_next_billing);
            } else {
                explanation = getString(R.string.renlatec_change_plan_explanation_start_immediately);
            }
        }
        // The explanation view is optional and only assigned at the end of newPaywallCommonSetup.
        if (mTvPurchaseExplanation != null) {
            mTvPurchaseExplanation.setText(explanation);
        }

        // Diagnostic only; whether the product was bought before does not change what is shown.
        MPRLog.d(TAG, ": onProductSelected: product was purchased before: "
                + provider.wasProductPurchasedBefore(mCurrentSelectedProduct));
    }

    protected PaywallConfig getPaywallConfig(String paywallType) {
        // Looks up the paywall definition by type in the global subscription config.
        return RenlaTecSubscriptionSetup.getSubscriptionConfig().getPaywall(paywallType);
    }

    protected List<InAppProduct> getAvailablePaywallProducts(PaywallConfig paywallConfig) {
        // Resolves the config's SKU list to products known to the Google Play provider; these are
        // later grouped by plan in getPaywallPlanProducts.
        return GooglePlaySubscriptionProvider.instance().getProductsFromSkuList(paywallConfig.getProductIds());
    }

    protected List<SubscriptionPlan> getAvailablePaywallSubscriptionPlans(PaywallConfig paywallConfig) {
        List<String> planIds = paywallConfig.getPlanIds();
        List<SubscriptionPlan> plans = new ArrayList<>();

        // Plan order follows the config's planIds, and that order becomes the tab order.
        for (String planId : planIds) {
            plans.add(RenlaTecSubscriptionSetup.getSubscriptionConfig().getPlan(planId));
        }

        return plans;
    }

    protected List<PaywallPlanUI> getPaywallPlanUIParts(PaywallConfig paywallType) {
        MPRLog.d(TAG, "getPaywallPlanUIParts() called with: paywallType = [" + paywallType + "]");
        List<InAppProduct> allPaywallProducts = getAvailablePaywallProducts(paywallType);
        List<SubscriptionPlan> availablePaywallSubscriptionPlans = getAvailablePaywallSubscriptionPlans(paywallType);

        MPRLog.d(TAG, TAG + ": getPaywallPlanUIParts: products=" + allPaywallProducts);
        MPRLog.d(TAG, TAG + ": getPaywallPlanUIParts: plans=" + availablePaywallSubscriptionPlans);


        List<PaywallPlanUI> planUiList = new ArrayList<>();
        for (SubscriptionPlan filteredPlan : availablePaywallSubscriptionPlans) {
            PaywallPlanUI paywallUiPlan = new PaywallPlanUI();
            paywallUiPlan.subscriptionPlan = filteredPlan;
            // A fresh view id per plan serves as both the tab's radio button id and the key in
            // mPaywallPlans.
            paywallUiPlan.id = View.generateViewId();
            // The tab label is the plan's title StringModel, loaded and converted to a plain
            // string.
            paywallUiPlan.tabText = filteredPlan.getTitle().loadString().toString();

            // Only the premium and unlimited plan ids get an animation; for any other id
            // lottieFileName stays unset and no animation is played.
            if (filteredPlan.getId().equals("premium")) {
                paywallUiPlan.lottieFileName = "paywall_premium_animation.json";
            } else if (filteredPlan.getId().equals("unlimited")) {
                paywallUiPlan.lottieFileName = "paywall_unlimited_animation.json";
            }

            // getPaywallPlanFeatures throws for plan ids other than premium and unlimited, so any
            // other plan in the config aborts the whole build.
            paywallUiPlan.featureList = getPaywallPlanFeatures(filteredPlan);
            // The plan's base monthly SKU is resolved to a product so that the other products can
            // show their saving relative to it.
            paywallUiPlan.productList = getPaywallPlanProducts(filteredPlan, allPaywallProducts,
                    GooglePlaySubscriptionProvider.instance().getProductFromSku(filteredPlan.getPlanBaseMonthlyProduct()));
            planUiList.add(paywallUiPlan);
        }

        MPRLog.d(TAG, TAG + ": getPaywallPlanUIParts: planUiList=" + planUiList);

        return planUiList;
    }

    protected List<RenlaTecPaywallProductRadioAdapter.ProductItem> getPaywallPlanProducts(SubscriptionPlan filteredPlan,
                                                                                                       List<InAppProduct> allPaywallProducts,
                                                                                                       InAppProduct baseMonthlyProduct) {
        List<RenlaTecPaywallProductRadioAdapter.ProductItem> products = new ArrayList<>();

        // Products keep the order of allPaywallProducts, and only those whose plan id equals this
        // plan's id are kept.
        for (InAppProduct product : allPaywallProducts) {
            if (product.getPlan().getId().equals(filteredPlan.getId())) {
                RenlaTecPaywallProductRadioAdapter.ProductItem pwProduct = new RenlaTecPaywallProductRadioAdapter.ProductItem();
                pwProduct.setId(product);
                pwProduct.setTitle(product.getPaywallPlanTitle());

                String price = GooglePlaySubscriptionProvider.instance().getDisplayPriceForProduct(product, false, true, true);
                // Only multi-month products get a description line; for example, a twelve-month
                // product gets the description string filled with its formatted price, while a
                // one-month product gets none.
                if (product.getSubscriptionPeriodInfo().monthsCount() > 1) {
                    pwProduct.setDescription(new StringModel(R.string.renlatec_paywall_product_desc, price));
                }
                pwProduct.setPriceText(new StringModel(GooglePlaySubscriptionProvider.instance().getDisplayPriceForProduct(product, false, false, true)));
                // The base monthly product is the reference for savings, so it shows no savings
                // label; every other product shows its saving percent relative to it.
                if (product.equals(baseMonthlyProduct)) {
                    pwProduct.setSavingsText(null);
                } else {
                    int saving = GooglePlaySubscriptionProvider.instance().getSavingPercentForProduct(
                            product, baseMonthlyProduct, false);
                    pwProduct.setSavingsText(new StringModel(R.string.renlatec_paywall_product_saving_label, saving));
                }

                products.add(pwProduct);
            }
        }

        return products;
    }

    protected List<PaywallFeatureUI> getPaywallPlanFeatures(SubscriptionPlan filteredPlan) {
        List<PaywallFeatureUI> features = new ArrayList<>();

        DynamicStrings dynamicStrings = filteredPlan.getDynamicStrings();
        String keyPrefix;

        // Feature keys are built from a plan-specific prefix; for example, the second premium
        // feature is read from "feature_premium_title2" and "feature_premium_desc2".
        if (filteredPlan.getId().equals("premium")) {
            keyPrefix = "feature_premium_";
        } else if (filteredPlan.getId().equals("unlimited")) {
            keyPrefix = "feature_unlimited_";
        } else {
            // Only premium and unlimited have feature keys; any other plan id is treated as a
            // configuration error.
            throw new RuntimeException("Unknown plan ID");
        }

        final int featuresCount = 4;

        // Up to four slots are checked, and a missing title skips only that slot; for example,
        // titles 1 and 3 alone yield two features, in slot order.
        for (int i = 1; i <= featuresCount; i++) {
            StringBuilder fTitle = new StringBuilder(keyPrefix);
            fTitle.append("title");
            fTitle.append(i);

            String featureTitle = dynamicStrings.getString(fTitle.toString());

            // A feature counts as present when it has a title; its description may still be null.
            if (featureTitle != null) { //Then the feature exists
                StringBuilder fDesc = new StringBuilder(keyPrefix).append("desc").append(i);
                String featureDesc = dynamicStrings.getString(fDesc.toString());

                features.add(new PaywallFeatureUI(dynamicStrings.getString(fTitle.toString()), featureDesc));
            }
        }

        return features;
    }
}
